/*
 * Maps an ORMLite row with the version numbers of stops, schedules, categories and contacts.
 * VersionsUpdate.setServerVersions copies these four numbers into its server fields, where the
 * downloaded versions are compared against them.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The data versions the server announces for an operator.
 */
@DatabaseTable(tableName = "Versions")
public class Versions {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int stopsVersion;
    @DatabaseField
    private int schedulesVersion;
    @DatabaseField
    private int categoriesVersion;
    @DatabaseField
    private int contactsVersion;

    public Versions() {
    }

    public int getStopsVersion() { return stopsVersion; }

    public int getSchedulesVersion() { return schedulesVersion; }

    public int getCategoriesVersion() { return categoriesVersion; }

    public int getContactsVersion() { return contactsVersion; }
}
