package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A contact block (e.g. a ticket office) with its items.
 */
@DatabaseTable(tableName = "MyINFOContact")
public class MyINFOContact {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    @ForeignCollectionField(eager = true)
    private Collection<MyINFOContactItem> items;

    public MyINFOContact() {
    }

    public String getTitle() { return title; }

    /**
     * The items as given, for saving them with this contact.
     */
    public Collection<MyINFOContactItem> getItems() { return items; }

    /**
     * The items grouped by type, each group in stored order; a type without items is absent.
     */
    public HashMap<MyINFOContactItem.CONTACT_TYPE, ArrayList<MyINFOContactItem>> getContacts() {
        HashMap<MyINFOContactItem.CONTACT_TYPE, ArrayList<MyINFOContactItem>> contacts = new HashMap<>();
        if (items == null) return contacts;
        for (MyINFOContactItem item : items) {
            if (item.getContactType() == null) continue;
            ArrayList<MyINFOContactItem> group = contacts.get(item.getContactType());
            if (group == null) {
                group = new ArrayList<>();
                contacts.put(item.getContactType(), group);
            }
            group.add(item);
        }
        return contacts;
    }
}
