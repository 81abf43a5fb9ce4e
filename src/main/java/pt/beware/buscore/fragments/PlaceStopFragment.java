/*
 * The address, direction and near stops come in through the constructor and stay in final fields
 * rather than fragment arguments. The stops fill a plain one-line list whose rows show each stop's
 * toString. A tapped row hands that stop to MapFragment.chooseStop, which sets the origin or
 * destination and pops two back-stack entries.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Stop;

/**
 * Shows a chosen address and the stops near it; choosing one sets it as the origin or destination
 * and goes back to the search screen, as MapFragment does.
 */
public class PlaceStopFragment extends Fragment
{
    private final Place place;
    private final boolean isOrigin;
    private final List<Stop> stops;

    public PlaceStopFragment(Place place, boolean isOrigin, List<Stop> stops)
    {
        this.place = place;
        this.isOrigin = isOrigin;
        this.stops = stops;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_place_stop, container, false);
        // Captured once, here, and used later by the click listener.
        MainActivity activity = (MainActivity) getActivity();
        ((TextView) fragmentView.findViewById(R.id.tv_place)).setText(place.getName());
        ListView list = fragmentView.findViewById(R.id.near_stops);
        // The adapter is given the same list, so a row's position is the index into stops used
        // below.
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, stops));
        // chooseStop pops two back-stack entries, so where this returns depends on this screen
        // sitting two entries above the search screen.
        list.setOnItemClickListener((parent, view, position, id) ->
                MapFragment.chooseStop(activity, isOrigin, stops.get(position)));
        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity) requireActivity()).showActionBarWithTitle(getString(R.string.title_search_map),
                -1, R.color.white, false);
    }
}
