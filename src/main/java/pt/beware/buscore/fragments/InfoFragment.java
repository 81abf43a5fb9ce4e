/*
 * Lists information topics as tappable rows built from the categories held by Data, and opens
 * InfoItemFragment for the tapped topic. getInstance lazily caches a single fragment in a static
 * field. Each view creation also stores a weak reference in instance, which other code can use to
 * call refreshMenus. refreshMenus reloads the categories and showMenus rebuilds every row.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.InfoCategory;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.utils.Utils;

public class InfoFragment extends Fragment
{
    /**
     * Returned by every getInstance call once created, so the same fragment object is reused
     * across visits.
     */
    private static InfoFragment currentInstance;
    /**
     * Set on each onCreateView; being weak, it does not keep the fragment alive.
     */
    public static WeakReference<InfoFragment> instance;

    private View fragmentView;
    private MainActivity activity;
    @BindView(R.id.layout) LinearLayout layout;
    private LayoutInflater inflater;
    private List<InfoCategory> infoCategories;

    public static InfoFragment getInstance()
    {
        if (currentInstance == null) currentInstance = new InfoFragment();
        return currentInstance;
    }

    public InfoFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.fragment_info, container, false);
        ButterKnife.bind(this, fragmentView);

        activity = (MainActivity) getActivity();
        if (activity == null) return fragmentView;
        activity.showActionBarWithTitle(activity.getResources().getString(R.string.title_informations),
                -1, R.color.white, false);

        // Kept so showMenus can inflate rows on later refreshes, outside onCreateView.
        this.inflater = inflater;
        instance = new WeakReference<>(this);

        refreshMenus();
        return fragmentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        fragmentView = null;
    }

    // Setup

    public void refreshMenus()
    {
        // Skips the refresh when the fragment is not attached.
        if(isDetached() || !isAdded()) return;
        infoCategories = Data.getInstance().getInfoCategories();
        showMenus();
    }

    public void showMenus()
    {
        // Clears first so a repeated refresh does not duplicate rows; with null categories the
        // list is left empty.
        layout.removeAllViews();
        if(infoCategories == null)
        {
            Utils.print("INFORMATIONS ARE NULL!!!!!");
            return;
        }
        Utils.print("Got informations with " + infoCategories.size() + " main categories");
        for(InfoCategory category : infoCategories)
        {
            // Categories with null menus are skipped; rows come from getDisplayMenus, not from
            // getMenus.
            if(category.getMenus() == null) continue;
            Utils.print("Got informations with " + category.getMenus().size() + " secondary categories");
            List<InfoCategoryContent> displayMenus = category.getDisplayMenus();
            for(InfoCategoryContent content : displayMenus)
            {
                View item = inflater.inflate(R.layout.item_info_row, layout, false);
                final TextView text = item.findViewById(R.id.text);

                // Each row carries the title of the content it opens.
                text.setText(content.getTitle());
                item.setOnClickListener(v ->
                {
                    // The tapped content is placed in SharedObjects before the transaction, since
                    // InfoItemFragment.getInstance takes no argument.
                    SharedObjects.getInstance().setInfoCategoryContent(content);
                    InfoItemFragment fragment = InfoItemFragment.getInstance();
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter,
                        R.anim.right_out).replace(R.id.main_fragment_container, fragment, "INFORMATION_ITEM_FRAGMENT")
                        .addToBackStack(null).commit();
                });

                // The cast holds because inflating with layout as parent yields LinearLayout
                // params; the 10 top margin is in pixels.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
                params.topMargin = 10;
                item.setLayoutParams(params);
                layout.addView(item);
            }
        }
    }
}
