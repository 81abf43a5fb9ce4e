/*
 * Maps an ORMLite row of the Concelho table. The municipality id is the primary key, distritoId
 * links it to a Distrito, and toString returns the name that list adapters show.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A municipality (concelho) of a Distrito.
 */
@DatabaseTable(tableName = "Concelho")
public class Concelho {

    @DatabaseField(id = true)
    private int concelhoId;
    /**
     * FilterODFragment compares this value with Distrito.getId() to narrow the concelho list to
     * one distrito.
     */
    @DatabaseField
    private int distritoId;
    @DatabaseField
    private String name;

    public Concelho() {
    }

    public int getConcelhoId() { return concelhoId; }

    public int getDistritoId() { return distritoId; }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
