/*
 * Builds the favorites screen in onCreateView. It reads the current CIC from SPManager, asks
 * FavoritesManager for that CIC's favorites, and passes them to an ArrayAdapter whose rows show
 * the line code and the resolved origin and destination names. Stop names come from the all-stops
 * map in SharedObjects, so a favorite whose stop is not in that map shows an empty name. onResume
 * sets the action bar title each time the screen becomes active.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.FavoritesManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.SharedObjects;

/**
 * Lists the stored favorites of the current CIC (those kept without one when there is none),
 * each with its line and its origin and destination stops, or the no-favorites panel.
 */
public class FavoriteListFragment extends Fragment
{
    public static FavoriteListFragment getInstance()
    {
        return new FavoriteListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        CIC cic = SPManager.getCurrentCIC();
        // With no current CIC, -1 is passed, which is the CIC id kept on favorites that belong to
        // none.
        List<Favorite> favorites = FavoritesManager.getFavoritesOfCIC(cic == null ? -1 : cic.getId());

        ListView list = fragmentView.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<Favorite>(inflater.getContext(), R.layout.item_favorite_row, favorites)
        {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {
                // Reuses the recycled row when one is given. Each call rewrites all three text
                // views, so no text from a previous favorite is left behind.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.item_favorite_row, parent, false);
                Favorite favorite = getItem(position);
                ((TextView) row.findViewById(R.id.row_line_code)).setText(favorite.getCompanyId());
                ((TextView) row.findViewById(R.id.row_origin)).setText(
                        stopName(favorite.getStopOrigId(), favorite.getBusStopOrigId()));
                ((TextView) row.findViewById(R.id.row_destination)).setText(
                        stopName(favorite.getStopDestId(), favorite.getBusStopDestId()));
                return row;
            }
        });
        // The empty panel depends only on the list read at creation and is visible only when that
        // list has no favorites.
        fragmentView.findViewById(R.id.container_no_favorites).setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity) requireActivity()).showActionBarWithTitle(getString(R.string.title_favorites),
                -1, R.color.white, false);
    }

    /**
     * The name of the stop, else of the bus stop; missing ids are -1.
     */
    private static String stopName(int stopId, int busStopId)
    {
        // Any stopId above 0 is used; otherwise the bus stop id is looked up. For example, stopId
        // -1 with busStopId 42 looks up 42, and a stopId of 0 also falls through to the bus stop
        // id.
        Stop stop = SharedObjects.getInstance().getAllStopsMap().get(stopId > 0 ? stopId : busStopId);
        // An id that is not in the map, including -1, gives an empty string rather than null.
        return stop == null ? "" : stop.getDisplayName();
    }
}
