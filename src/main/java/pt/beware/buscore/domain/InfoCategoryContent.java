/*
 * Maps an ORMLite row holding one language's title and text for an InfoCategory. The foreign
 * category column ties the row to its parent, whose eager menus collection loads these rows.
 */
package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The text of an information category in one language ("pt", "en"; empty for all).
 */
@DatabaseTable(tableName = "InfoCategoryContent")
public class InfoCategoryContent {

    @DatabaseField(id = true)
    private int id;
    /**
     * Only the parent's id is stored in this column, and the parent's foreign collection finds the
     * row through it.
     */
    @DatabaseField(foreign = true)
    private InfoCategory category;
    /**
     * InfoCategory.getDisplayMenus shows this row when the value is null, empty, or equal to the
     * app language ignoring case.
     */
    @DatabaseField
    private String lang;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;

    public InfoCategoryContent() {
    }

    public void setCategory(InfoCategory category) { this.category = category; }

    public String getLang() { return lang; }

    public String getTitle() { return title; }

    public String getContent() { return content; }
}
