/*
 * Maps an ORMLite row for one item of a MyINFOContact. The foreign contact column links the item
 * into its parent's eager items collection, and contactType picks the group the item joins there.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One entry of a contact: title is what is shown, value what is dialled, mailed or opened.
 */
@DatabaseTable(tableName = "MyINFOContactItem")
public class MyINFOContactItem {

    /**
     * Each constant becomes one group key in MyINFOContact.getContacts. An item whose type is null
     * is left out of every group.
     */
    public enum CONTACT_TYPE { ADDRESS, PHONE, EMAIL, FAX, OTHER, COORDINATES, LINK }

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(foreign = true)
    private MyINFOContact contact;
    @DatabaseField
    private String title;
    @DatabaseField
    private String value;
    @DatabaseField
    private CONTACT_TYPE contactType;

    public MyINFOContactItem() {
    }

    public void setContact(MyINFOContact contact) { this.contact = contact; }

    public String getTitle() { return title; }

    public String getValue() { return value; }

    public CONTACT_TYPE getContactType() { return contactType; }
}
