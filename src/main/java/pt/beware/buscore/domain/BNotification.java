/*
 * ORMLite entity for the bnotification table. The caller supplies the id, since it is not
 * generated. The date is in milliseconds. New notifications start unseen and active.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification for the user; date is in milliseconds.
 */
@DatabaseTable(tableName = "bnotification")
public class BNotification {

    /**
     * A plain primary key, not a generated one, so each notification needs a unique id from its
     * source.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String message;
    @DatabaseField
    private long date;
    @DatabaseField
    private boolean seen;
    /**
     * Defaults to true, so both constructors start active; seen defaults to false.
     */
    @DatabaseField
    private boolean active = true;

    public BNotification() {
    }

    public BNotification(int id, String title, String message, long date) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.date = date;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public void setSeen(boolean seen) { this.seen = seen; }

    public void setActive(boolean active) { this.active = active; }
}
