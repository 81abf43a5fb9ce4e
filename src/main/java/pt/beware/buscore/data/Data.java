package pt.beware.buscore.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.BusCoreConfigs;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.InfoCategory;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.MyINFOContactItem;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.profiles.Config;

/**
 * The app's access to its stored data: one DatabaseHelper at a time, over the current CIC's
 * database when the profile has CICs, else over the main database.
 */
public class Data {

    private static Data instance;

    private final Context context;
    private final DatabaseHelper helper;

    private Data(Context context, DatabaseHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    /**
     * Points Data at the database of cic (the main database without CICs or without a cic),
     * closing the one it used before.
     */
    public static synchronized void init(CIC cic) {
        Context context = BusCore.getInstance();
        DatabaseHelper helper = Config.getProfile().hasCICs() && cic != null
                ? new DatabaseHelper(context, cic) : new DatabaseHelper(context);
        if (instance != null) instance.helper.close();
        instance = new Data(context, helper);
    }

    /**
     * Starts on the stored current CIC the first time (and again for a new Application).
     */
    public static synchronized Data getInstance() {
        if (instance == null || instance.context != BusCore.getInstance()) init(SPManager.getCurrentCIC());
        return instance;
    }

    // Network

    /**
     * Never null.
     */
    public List<Stop> getAllStops() {
        List<Stop> stops = helper.getAllStops();
        return stops == null ? new ArrayList<>() : stops;
    }

    public Stop getStop(int id) { return helper.getStop(id); }

    /**
     * Ordered by name with the Portuguese collator.
     */
    public List<OperatorZone> getAllOperatorZones() { return helper.getAllZones(); }

    public OperatorZone getOperatorZoneByID(int id) { return helper.getOperatorZoneByID(id); }

    /**
     * Both variants of every line, ordered by the digits of CompanyId.
     */
    public List<Line> getAllLines() { return helper.getAllLines(); }

    /**
     * One line per service.
     */
    public List<Line> getAllDistinctLines() { return helper.getAllDistinctLines(); }

    public Line getLineByCode(String companyId) { return helper.getLineByCode(companyId); }

    public List<StopLine> getAllStopLines() { return helper.getAllStopLines(); }

    public List<Distrito> getAllDistritos() { return helper.getAllDistritos(); }

    public List<Concelho> getAllConcelhos() { return helper.getAllConcelhos(); }

    public List<Freguesia> getAllFreguesias() { return helper.getAllFreguesias(); }

    public void saveOperatorZones(List<OperatorZone> zones) { helper.saveBulkOperatorZones(zones); }

    public void saveDistritos(List<Distrito> distritos) { helper.saveBulkDistritos(distritos); }

    public void saveConcelhos(List<Concelho> concelhos) { helper.saveBulkConcelhos(concelhos); }

    public void saveFreguesias(List<Freguesia> freguesias) { helper.saveBulkFreguesias(freguesias); }

    public void saveStops(List<Stop> stops) { helper.saveBulkStops(stops); }

    /**
     * Saves the lines, then the stop-lines each one carries, tied to it. The stops must be saved.
     */
    public void saveLines(List<Line> lines) {
        helper.saveBulkLines(lines);
        List<StopLine> stopLines = new ArrayList<>();
        for (Line line : lines) {
            if (line.getStopLines() == null) continue;
            for (StopLine stopLine : line.getStopLines()) {
                stopLine.setLine(line);
                stopLines.add(stopLine);
            }
        }
        helper.saveBulkStopLines(stopLines);
    }

    /**
     * Empties zones, stops, lines, stop-lines, areas and contacts.
     */
    public void deleteAllNetworkData() { helper.deleteAllNetworkData(); }

    // Contacts and information

    public List<MyINFOContact> getAllContacts() { return helper.getAllContacts(); }

    /**
     * Replaces all the contacts with these and the items each one carries.
     */
    public void saveContacts(List<MyINFOContact> contacts) {
        helper.deleteAllContacts();
        helper.saveBulkContacts(contacts);
        List<MyINFOContactItem> items = new ArrayList<>();
        for (MyINFOContact contact : contacts) {
            if (contact.getItems() == null) continue;
            for (MyINFOContactItem item : contact.getItems()) {
                item.setContact(contact);
                items.add(item);
            }
        }
        helper.saveBulkContactItems(items);
    }

    public List<InfoCategory> getInfoCategories() { return helper.getInfoCategories(); }

    /**
     * Creates or updates the categories and the contents each one carries.
     */
    public void saveInfoCategories(List<InfoCategory> categories) {
        for (InfoCategory category : categories) {
            helper.createInfoCategory(category);
            if (category.getMenus() == null) continue;
            for (InfoCategoryContent content : category.getMenus()) {
                content.setCategory(category);
                helper.createInfoCategoryContent(content);
            }
        }
    }

    // Versions and settings

    /**
     * The stored versions, or a new row with every version 0.
     */
    public VersionsUpdate getVersionsUpdate() { return helper.getVersionsUpdate(); }

    public void saveVersionsUpdate(VersionsUpdate versionsUpdate) { helper.saveVersionsUpdate(versionsUpdate); }

    public void saveBusCoreConfigs(BusCoreConfigs configs) {
        try {
            helper.createBusCoreConfigs(configs);
        } catch (RuntimeException e) {
            // The row is already there
            helper.updateBusCoreConfigs(configs);
        }
    }

    // Notifications

    public List<BNotification> getUnseenNotifications() { return helper.getUnseenNotifications(); }

    public void createNotification(BNotification notification) { helper.createNotification(notification); }

    // Favorites

    /**
     * Deletes the favorites of the CIC whose stops or line are not in the current data, and
     * returns them.
     */
    public List<Favorite> checkAndDeleteFavorites(int cicId) {
        List<Favorite> removed = new ArrayList<>();
        for (Favorite favorite : FavoritesManager.getFavoritesOfCIC(cicId)) {
            if (!stopExists(favorite.getStopOrigId()) || !stopExists(favorite.getStopDestId())
                    || !stopExists(favorite.getBusStopOrigId()) || !stopExists(favorite.getBusStopDestId())
                    || (favorite.getCompanyId() != null && !favorite.getCompanyId().isEmpty()
                        && helper.getLineByCode(favorite.getCompanyId()) == null)) {
                removed.add(favorite);
            }
        }
        if (!removed.isEmpty()) FavoritesManager.deleteFavorites(removed);
        return removed;
    }

    /**
     * Ids of 0 or less stand for "none" and count as present.
     */
    private boolean stopExists(int id) {
        return id <= 0 || helper.getStop(id) != null;
    }
}
