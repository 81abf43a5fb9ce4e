/*
 * Keeps two lists: allItems, the full set that filtering searches, and the adapter's own displayed
 * list, which show() replaces all at once. getFilter creates one Filter on first use. Its
 * performFiltering runs off the main thread and reads allItems, and its publishResults calls show
 * on the main thread. setItems resets both lists.
 */
package pt.beware.buscore.misc;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ArrayAdapter whose filter keeps the items whose text (toString) contains the typed text,
 * ignoring case and accents: "sao joao" finds "São João". Filtering with "" shows every item again.
 */
public class HRArrayAdapter<T> extends ArrayAdapter<T>
{
    /**
     * Volatile because a filter pass reads it off the main thread while setItems may swap it. It
     * is only ever replaced, never changed in place, so a pass sees one whole list.
     */
    private volatile List<T> allItems;
    private Filter filter;

    public HRArrayAdapter(Context context, int resource, List<T> items)
    {
        // Copied so that clear and addAll on the displayed list never touch the caller's list or
        // allItems.
        super(context, resource, new ArrayList<>(items));
        this.allItems = new ArrayList<>(items);
    }

    /**
     * Replaces every item and shows them all.
     */
    public void setItems(List<T> items)
    {
        allItems = new ArrayList<>(items);
        show(items);
    }

    private void show(List<T> items)
    {
        // With change notifications off, clear and addAll don't each redraw. The single
        // notifyDataSetChanged at the end redraws once and turns notify-on-change back on.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    String text = normalize(constraint);
                    List<T> matches = new ArrayList<>();
                    for (T item : allItems)
                    {
                        // An empty constraint keeps every item. For example, "SAO jo" normalizes
                        // to "sao jo", which is contained in "sao joao", the form "São João"
                        // takes.
                        if (text.isEmpty() || normalize(String.valueOf(item)).contains(text)) matches.add(item);
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    show((List<T>) results.values);
                }
            };
        }
        return filter;
    }

    private static String normalize(CharSequence text)
    {
        if (text == null) return "";
        // NFD splits "ã" into "a" plus a combining tilde, and \p{M} removes such marks.
        // Locale.ROOT keeps lower-casing free of locale rules. trim makes " porto " match "porto".
        String decomposed = Normalizer.normalize(text.toString().trim(), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
