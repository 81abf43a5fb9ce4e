package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import pt.beware.buscore.data.VersionsManager;

/**
 * A CIC: one network of the operator, with its own database. The server sends the server*
 * versions; the plain versions are what this device downloaded, kept in the CIC list that
 * VersionsManager stores.
 */
@DatabaseTable(tableName = "CIC")
public class CIC {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String descriptionEN;

    @DatabaseField
    private int cicsVersion;
    @DatabaseField
    private int stopsVersion;
    @DatabaseField
    private int schedulesVersion;
    @DatabaseField
    private int categoriesVersion;
    @DatabaseField
    private int contactsVersion;

    @DatabaseField
    private int serverStopsVersion;
    @DatabaseField
    private int serverSchedulesVersion;
    @DatabaseField
    private int serverCategoriesVersion;
    @DatabaseField
    private int serverContactsVersion;

    @DatabaseField
    private boolean toDelete;

    public CIC() {
    }

    public CIC(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Marks the CIC downloaded: the stored CIC of the same id takes its server versions as its
     * own and the list is saved. Returns that stored CIC, or cic itself when the list lacks it.
     */
    public static CIC setUpdated(CIC cic) {
        List<CIC> cics = VersionsManager.getCICs();
        CIC updated = cic;
        for (CIC c : cics) {
            if (c.getId() == cic.getId()) updated = c;
        }
        updated.stopsVersion = updated.serverStopsVersion;
        updated.schedulesVersion = updated.serverSchedulesVersion;
        updated.categoriesVersion = updated.serverCategoriesVersion;
        updated.contactsVersion = updated.serverContactsVersion;
        VersionsManager.saveCICs(cics);
        return updated;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getDescriptionEN() { return descriptionEN; }

    public void setToDelete(boolean toDelete) { this.toDelete = toDelete; }

    public void setCICsVersion(int version) { this.cicsVersion = version; }

    public int getStopsVersion() { return stopsVersion; }

    public void setStopsVersion(int version) { this.stopsVersion = version; }

    public int getSchedulesVersion() { return schedulesVersion; }

    public void setSchedulesVersion(int version) { this.schedulesVersion = version; }

    public int getCategoriesVersion() { return categoriesVersion; }

    public void setCategoriesVersion(int version) { this.categoriesVersion = version; }

    public int getContactsVersion() { return contactsVersion; }

    public void setContactsVersion(int version) { this.contactsVersion = version; }

    public int getServerStopsVersion() { return serverStopsVersion; }

    public int getServerSchedulesVersion() { return serverSchedulesVersion; }

    public int getServerCategoriesVersion() { return serverCategoriesVersion; }

    public int getServerContactsVersion() { return serverContactsVersion; }
}
