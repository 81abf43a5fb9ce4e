/*
 * Maps an ORMLite row of the Freguesia table, keyed by freguesiaId. concelhoId links each parish
 * to its Concelho, and toString returns the name that list rows display.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A parish (freguesia) of a Concelho.
 */
@DatabaseTable(tableName = "Freguesia")
public class Freguesia {

    @DatabaseField(id = true)
    private int freguesiaId;
    @DatabaseField
    private int concelhoId;
    @DatabaseField
    private String name;

    public Freguesia() {
    }

    public int getFreguesiaId() { return freguesiaId; }

    public int getConcelhoId() { return concelhoId; }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
