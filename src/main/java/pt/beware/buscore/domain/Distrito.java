/*
 * Maps an ORMLite row of the Distrito table, keyed by id. toString gives the name, so array
 * adapters show it directly.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Distrito")
public class Distrito {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;

    public Distrito() {
    }

    public int getId() { return id; }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
