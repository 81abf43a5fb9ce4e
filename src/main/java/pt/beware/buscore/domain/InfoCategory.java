package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pt.beware.buscore.data.SPManager;

/**
 * An information category; its menus are the contents, one per language.
 */
@DatabaseTable(tableName = "InfoCategory")
public class InfoCategory {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String title;
    @ForeignCollectionField(eager = true)
    private Collection<InfoCategoryContent> menus;

    public InfoCategory() {
    }

    public String getTitle() { return title; }

    public Collection<InfoCategoryContent> getMenus() { return menus; }

    /**
     * The menus to show: those in the app's language, and those with no language.
     */
    public List<InfoCategoryContent> getDisplayMenus() {
        List<InfoCategoryContent> display = new ArrayList<>();
        if (menus == null) return display;
        String lang = SPManager.getLanguage();
        for (InfoCategoryContent content : menus) {
            if (content.getLang() == null || content.getLang().isEmpty() || content.getLang().equalsIgnoreCase(lang))
                display.add(content);
        }
        return display;
    }
}
