package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.GooglePlay;
import pt.beware.buscore.misc.MyINFOClusterItem;
import pt.beware.buscore.utils.Utils;

/**
 * Map of the stops that the activity holds to show, numbered origin or destination pins through
 * a ClusterManager and StopClusterRenderer. Clicking a stop's info window chooses it as the
 * origin or destination and goes back to the search screen.
 */
public class MapFragment extends SupportMapFragment implements OnMapReadyCallback
{
    private static final String IS_ORIGIN = "is_origin";

    private MainActivity activity;

    /**
     * from names the caller; the only one is the search list, which a choice goes back past.
     */
    public static MapFragment newInstance(boolean isOrigin, String from)
    {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_ORIGIN, isOrigin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        activity = (MainActivity) getActivity();
        getMapAsync(this);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.showActionBarWithTitle(getString(R.string.title_search_map), -1, R.color.white, false);
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        if (!GooglePlay.isAvailable(activity))
        {
            GooglePlay.displayGooglePlayInstallerDialog(activity);
            return;
        }
        map.getUiSettings().setMapToolbarEnabled(false);
        boolean isOrigin = requireArguments().getBoolean(IS_ORIGIN);

        ClusterManager<MyINFOClusterItem> clusterManager = new ClusterManager<>(activity, map);
        clusterManager.setRenderer(new StopClusterRenderer(activity, map, clusterManager));
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterItemInfoWindowClickListener(item -> chooseStop(activity, isOrigin, item.getStop()));

        List<Stop> stops = activity.getStopsToShowInMap();
        if (stops == null || stops.isEmpty()) return;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int order = 1;
        for (Stop stop : stops)
        {
            LatLng position = new LatLng(stop.getLatitude(), stop.getLongitude());
            clusterManager.addItem(new MyINFOClusterItem(position, stop.getDisplayName(), null,
                    isOrigin ? R.drawable.map_pin_origin : R.drawable.map_pin_destination, order++, stop));
            bounds.include(position);
        }
        clusterManager.cluster();
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.dpToPx(80)));
    }

    /**
     * Sets the stop as the origin or destination and goes back past this screen and the search
     * list to the search screen.
     */
    static void chooseStop(MainActivity activity, boolean isOrigin, Stop stop)
    {
        if (isOrigin) activity.setOrigin(stop);
        else activity.setDestination(stop);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.popBackStack();
        fragmentManager.popBackStack();
    }
}
