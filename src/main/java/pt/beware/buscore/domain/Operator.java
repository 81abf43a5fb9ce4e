/*
 * Maps an ORMLite Operator row whose key is a generated id, separate from the stored operatorId
 * and operatorName fields.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Operator")
public class Operator {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int operatorId;
    @DatabaseField
    private String operatorName;

    public Operator() {
    }
}
