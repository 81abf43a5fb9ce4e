/*
 * Stores small app settings in one private SharedPreferences file whose name comes from the app
 * name. The settings are the chosen language, first-run and tutorial flags, a registration id, the
 * current CIC id, favorites as JSON, and the last known location. The current CIC is kept only as
 * an id and is turned back into a CIC through VersionsManager's saved list. Values of types
 * SharedPreferences lacks, such as lists and doubles, are stored as strings and parsed on read.
 */
package pt.beware.buscore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.profiles.Config;

/**
 * Static access to the app's SharedPreferences file. Every named accessor calls init() first
 * because the generic setParameter and getParameter methods read APP_PREFS, which is null until
 * then.
 */
public class SPManager
{
    /**
     * Null until init(); the generic methods pass it as the preferences file name.
     */
    private static String APP_PREFS;
    private static String PREFS_NAME;

    private static final String LANGUAGE = "APP_LANG";
    private static final String FIRST_TIME = "first_time";
    private static final String FAVORITES_SHARED_PREFS = "favorites_shared_prefs";
    private static final String STORE_REG_ID = "store_reg_id";
    private static final String CURRENT_CIC_PREF = "current_cic";
    private static final String FAVORITE_DATA = "favorite_data";
    private static final String LOCATION_LAT = "location_lat";
    private static final String LOCATION_LON = "location_lon";
    private static final String LOCATION_PROVIDER = "location_provider";
    private static final String USER_DATA = "user_data";
    private static final String DONE_TUTORIAL = "done_tutorial";

    /**
     * Read when no CIC has been stored. getCurrentCIC then looks up id -1 and gets null unless a
     * stored CIC has that id.
     */
    private static final int DEFAULT_CURRENT_CIC = -1;
    private static final String DEFAULT_LANG = BusCore.getInstance().getResources().getString(R.string.flavor_lang);
    private static final boolean DEFAULT_FIRST_TIME = true;

    private static String getPrefsName ()
    {
        // Computed once and cached; an app name "Bus" yields "BUS_PREFS".
        if (PREFS_NAME == null) PREFS_NAME = BusCore.getInstance()
                .getString(R.string.app_name)
                .toUpperCase() + "_PREFS";
        return PREFS_NAME;
    }

    private static void init ()
    {
        APP_PREFS = getPrefsName();
    }

    public static CIC getCurrentCIC ()
    {
        init();
        // The stored value is only an id, so a CIC missing from VersionsManager's saved list reads
        // as null.
        return VersionsManager.getCIC(getParameter(BusCore.getInstance(), CURRENT_CIC_PREF, DEFAULT_CURRENT_CIC));
    }

    /**
     * Both saveCurrentCIC overloads write the same int key, so either form is read back by
     * getCurrentCIC.
     */
    public static void saveCurrentCIC (int cicId)
    {
        init();
        setParameter(BusCore.getInstance(), CURRENT_CIC_PREF, cicId);
    }

    public static String getLanguage ()
    {
        init();
        // getISO3Country gives a three-letter code. For example, "PRT" matches the "prt" test
        // below and gives "pt", while "GBR" gives "en".
        String countryCode = Locale.getDefault().getISO3Country();
        String defaultLang = "pt";
        // Single-language profiles and an empty country code keep "pt" as the default.
        if (Config.getProfile().isMultiLanguage())
        {
            if (!countryCode.equals(""))
            {
                if (countryCode.toLowerCase().startsWith("pt") || countryCode.toLowerCase().startsWith("prt"))
                {
                    defaultLang = "pt";
                }
                else
                {
                    defaultLang = "en";
                }
            }
        }

        // A language saved by setLanguage overrides the locale-derived default.
        return getStringParameter(BusCore.getInstance(), LANGUAGE, defaultLang);
    }

    public static void setLanguage (String lang)
    {
        init();
        setParameter(BusCore.getInstance(), LANGUAGE, lang);
    }

    public static void saveCurrentCIC (CIC cic)
    {
        init();
        // Only the id is written; no other field of cic is kept here.
        setParameter(BusCore.getInstance(), CURRENT_CIC_PREF, cic.getId());
    }

    public static boolean isFirstTime ()
    {
        init();
        // True until setFirstTime(false) has been written.
        return getParameter(BusCore.getInstance(), FIRST_TIME, DEFAULT_FIRST_TIME);
    }

    public static void setFirstTime (boolean value)
    {
        init();
        setParameter(BusCore.getInstance(), FIRST_TIME, value);
    }

    public static void setStoreRegistrationID (String id)
    {
        init();
        setParameter(BusCore.getInstance(), STORE_REG_ID, id);
    }

    public static String getStoreRegistrationID ()
    {
        init();
        return getStringParameter(BusCore.getInstance(), STORE_REG_ID, null);
    }

    public static void setFavoritesData (List<Favorite> favoriteData)
    {
        // Serialized as a JSON array of Favorite, which getFavoritesData reads back.
        Gson gson = new Gson();
        String json = gson.toJson(favoriteData);
        init();
        setParameter(BusCore.getInstance(), FAVORITE_DATA, json);
    }

    public static List<Favorite> getFavoritesData ()
    {
        init();
        String json = getStringParameter(BusCore.getInstance(), FAVORITE_DATA, null);
        // Null means nothing was ever stored, which is distinct from an empty list.
        if (json == null) return null;
        Favorite[] favoriteItems = new Gson().fromJson(json, Favorite[].class);
        // Copied into an ArrayList so callers can add and remove items; Arrays.asList alone is
        // fixed-size.
        return new ArrayList<>(Arrays.asList(favoriteItems));
    }

    public static Location getCurrentLocation ()
    {
        init();
        String lat = getStringParameter(BusCore.getInstance(), LOCATION_LAT, null);
        String lon = getStringParameter(BusCore.getInstance(), LOCATION_LON, null);
        // Both coordinates are needed; if either is missing, the location reads as null.
        if (lat == null || lon == null)
        {
            return null;
        }
        String provider = getStringParameter(BusCore.getInstance(), LOCATION_PROVIDER, null);
        Location location = new Location(provider);
        // Coordinates are stored as strings because SharedPreferences has no double type.
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lon));
        return location;
    }

    public static void setCurrentLocation (Location location)
    {
        // A null location leaves the stored one unchanged.
        if (location != null)
        {
            init();
            setParameter(BusCore.getInstance(), LOCATION_LAT, String.valueOf(location.getLatitude()));
            setParameter(BusCore.getInstance(), LOCATION_LON, String.valueOf(location.getLongitude()));
            setParameter(BusCore.getInstance(), LOCATION_PROVIDER, location.getProvider());
        }
    }

    public static boolean hasFavoritesInSharedPrefs ()
    {
        init();
        return getParameter(BusCore.getInstance(), FAVORITES_SHARED_PREFS, false);
    }

    public static void setFavoritesInSharedPrefs (boolean value)
    {
        init();
        setParameter(BusCore.getInstance(), FAVORITES_SHARED_PREFS, value);
    }

    public static void setDoneTutorial (boolean done)
    {
        init();
        setParameter(BusCore.getInstance(), DONE_TUTORIAL, done);
    }

    public static boolean getDoneTutorial ()
    {
        init();
        return getParameter(BusCore.getInstance(), DONE_TUTORIAL, false);
    }

    //region GENERIC METHODS
    private static SharedPreferences getSharedPreferences (Context context)
    {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }

    public static void setParameter (Context context, String parameter,
                                     int value)
    {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(parameter, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static void setParameter (Context context, String parameter,
                                     String value)
    {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(parameter, value);
        editor.apply();
    }

    public static void setParameter (Context context, String parameter,
                                     boolean value)
    {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(parameter, value);
        editor.apply();
    }

    public static int getParameter (Context context, String parameter,
                                    int defaultValue)
    {
        SharedPreferences settings = getSharedPreferences(context);
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return settings.getInt(parameter, defaultValue);
    }

    public static boolean getParameter (Context context, String parameter,
                                        boolean defaultValue)
    {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getBoolean(parameter, defaultValue);
    }

    public static String getStringParameter (Context context,
                                             String parameter,
                                             String defaultValue)
    {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getString(parameter, defaultValue);
    }

    //endregion
}
