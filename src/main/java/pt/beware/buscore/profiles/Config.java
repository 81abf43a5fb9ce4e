/*
 * Serves the flavor's feature flags, language and operator id from one shared Config object. The
 * object is built on the first getProfile call from the resources of the BusCore instance, so that
 * instance must exist by then. Each value is copied into a final field when the object is built,
 * and every getter only returns its field, so later changes to the resources are not seen.
 */
package pt.beware.buscore.profiles;

import android.content.res.Resources;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.R;

/**
 * The flavor's switches, read once from its resources (values/flavor.xml).
 */
public class Config {

    /**
     * Null until the first getProfile call; every later call returns this same object.
     */
    private static Config profile;

    private final boolean hasCICs;
    private final boolean generateDB;
    private final boolean hasPreloadedDB;
    private final boolean multiLanguage;
    private final boolean notificationsEnabled;
    private final boolean hasAddressSearch;
    private final boolean hasODFilter;
    private final boolean showZoneInSpine;
    private final boolean showOperatorZoneInMap;
    private final String lang;
    private final int operatorID;

    /**
     * Every id read here must be defined for the flavor, or Resources throws NotFoundException
     * while the profile is built.
     */
    private Config(Resources res) {
        hasCICs = res.getBoolean(R.bool.has_cics);
        generateDB = res.getBoolean(R.bool.flavor_generate_db);
        hasPreloadedDB = res.getBoolean(R.bool.has_preloaded_db);
        multiLanguage = res.getBoolean(R.bool.multiple_languages);
        notificationsEnabled = res.getBoolean(R.bool.notifications_enabled);
        hasAddressSearch = res.getBoolean(R.bool.has_address_search);
        hasODFilter = res.getBoolean(R.bool.has_od_filter);
        showZoneInSpine = res.getBoolean(R.bool.show_zone_in_line_spine);
        showOperatorZoneInMap = res.getBoolean(R.bool.show_operator_zone_in_map);
        lang = res.getString(R.string.flavor_lang);
        operatorID = res.getInteger(R.integer.flavor_operator_id);
    }

    public static Config getProfile() {
        if (profile == null) profile = new Config(BusCore.getInstance().getResources());
        return profile;
    }

    public boolean hasCICs() { return hasCICs; }

    public boolean generateDB() { return generateDB; }

    public boolean hasPreloadedDB() { return hasPreloadedDB; }

    public boolean isMultiLanguage() { return multiLanguage; }

    public boolean notificationsEnabled() { return notificationsEnabled; }

    public boolean hasAddressSearch() { return hasAddressSearch; }

    public boolean hasODFilter() { return hasODFilter; }

    public boolean showZoneInSpine() { return showZoneInSpine; }

    public boolean showOperatorZoneInMap() { return showOperatorZoneInMap; }

    public String getLang() { return lang; }

    public int getOperatorID() { return operatorID; }
}
