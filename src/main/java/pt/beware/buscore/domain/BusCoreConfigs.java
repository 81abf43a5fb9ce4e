/*
 * ORMLite entity for the app's single settings row, fixed to id 1. save goes through
 * Data.saveBusCoreConfigs, which creates the row or updates it if it already exists.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

import pt.beware.buscore.data.Data;

/**
 * The app's stored settings row.
 */
@DatabaseTable(tableName = "BusCoreConfigs")
public class BusCoreConfigs {

    public static final int BUS_CORE_CONFIGS_ID = 1;

    @DatabaseField(id = true)
    private int id = BUS_CORE_CONFIGS_ID;
    @DatabaseField
    private long lastUpdateDate;
    @DatabaseField
    private boolean updated;

    public BusCoreConfigs() {
    }

    /**
     * Stores the date as epoch milliseconds; a null date throws NullPointerException.
     */
    public void setLastUpdateDate(Calendar date) { this.lastUpdateDate = date.getTimeInMillis(); }

    public void setUpdated(boolean updated) { this.updated = updated; }

    public void save() {
        Data.getInstance().saveBusCoreConfigs(this);
    }
}
