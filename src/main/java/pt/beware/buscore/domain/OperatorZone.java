package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A fare zone of the operator. Stops point at their zone through its id.
 */
@DatabaseTable(tableName = "OperatorZone")
public class OperatorZone {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;

    public OperatorZone() {
    }

    public OperatorZone(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
