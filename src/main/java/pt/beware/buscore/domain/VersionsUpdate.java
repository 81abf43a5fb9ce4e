/*
 * Keeps one ORMLite row that pairs the downloaded version and the server version for stops,
 * schedules, categories and contacts. setServerVersions copies a Versions into the four server
 * fields, and the local setters record what has been downloaded. save hands the whole row to the
 * Data singleton to store. Each is*Updated method compares one pair, and isUpdated is true only
 * when all four are.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.buscore.data.Data;

/**
 * The single row (id 1) that pairs the versions downloaded to this device with the versions the
 * server last announced (lowered to the local one where that run's download failed). A kind of
 * data is up to date when its version reaches the server's.
 */
@DatabaseTable(tableName = "VersionsUpdate")
public class VersionsUpdate {

    /**
     * Every instance carries key 1, so each stored copy has the same primary key.
     */
    @DatabaseField(id = true)
    private int id = 1;

    @DatabaseField
    private int stopsVersion;
    @DatabaseField
    private int schedulesVersion;
    @DatabaseField
    private int categoriesVersion;
    @DatabaseField
    private int contactsVersion;

    /**
     * These are the server side of each pair. While a server field is still 0, its check passes
     * for any local version of 0 or more.
     */
    @DatabaseField
    private int serverStopsVersion;
    @DatabaseField
    private int serverSchedulesVersion;
    @DatabaseField
    private int serverCategoriesVersion;
    @DatabaseField
    private int serverContactsVersion;

    public VersionsUpdate() {
    }

    /**
     * The setters change only this object in memory until this call passes it to Data.
     */
    public void save() {
        Data.getInstance().saveVersionsUpdate(this);
    }

    /**
     * Overwrites all four server numbers at once and leaves the local versions alone. A newer
     * server number therefore turns that check false until a setter raises the local version.
     */
    public void setServerVersions(Versions versions) {
        serverStopsVersion = versions.getStopsVersion();
        serverSchedulesVersion = versions.getSchedulesVersion();
        serverCategoriesVersion = versions.getCategoriesVersion();
        serverContactsVersion = versions.getContactsVersion();
    }

    /**
     * Short-circuits on the first kind that is behind, in the order stops, schedules, categories,
     * contacts.
     */
    public boolean isUpdated() {
        return isStopsUpdated() && isSchedulesUpdated() && isCategoriesUpdated() && isContactsUpdated();
    }

    /**
     * The comparison is >=, so a local version above the server's also counts as up to date; for
     * example, local 5 against server 4 gives true.
     */
    public boolean isStopsUpdated() { return stopsVersion >= serverStopsVersion; }

    public boolean isSchedulesUpdated() { return schedulesVersion >= serverSchedulesVersion; }

    public boolean isCategoriesUpdated() { return categoriesVersion >= serverCategoriesVersion; }

    public boolean isContactsUpdated() { return contactsVersion >= serverContactsVersion; }

    public void setStopsVersion(int version) { this.stopsVersion = version; }

    public void setSchedulesVersion(int version) { this.schedulesVersion = version; }

    public void setCategoriesVersion(int version) { this.categoriesVersion = version; }

    public void setContactsVersion(int version) { this.contactsVersion = version; }

    public int getCategoriesVersion() { return categoriesVersion; }

    public int getContactsVersion() { return contactsVersion; }

    public int getServerStopsVersion() { return serverStopsVersion; }

    public int getServerSchedulesVersion() { return serverSchedulesVersion; }

    public int getServerCategoriesVersion() { return serverCategoriesVersion; }

    /**
     * Setting this to the local categories version makes isCategoriesUpdated, and that part of
     * isUpdated, true.
     */
    public void setServerCategoriesVersion(int version) { this.serverCategoriesVersion = version; }

    public int getServerContactsVersion() { return serverContactsVersion; }

    public void setServerContactsVersion(int version) { this.serverContactsVersion = version; }
}
