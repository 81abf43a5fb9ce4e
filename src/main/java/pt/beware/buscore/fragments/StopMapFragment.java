/*
 * Shows one bus stop on a map with a titled marker and animates the camera onto it. onCreateView
 * takes the stop from the fragment arguments, then requests the map asynchronously. onMapReady
 * later stores the map, places the marker and calls centerCamera, so centerCamera relies on both
 * map and stop being set first. If Google Play services are unavailable when the map is ready, an
 * installer dialog is shown and the map is left untouched.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.GooglePlay;

public class StopMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    private GoogleMap map;

    private Stop stop;

    private MarkerOptions marker;

    private static float density = 1.0f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Without arguments the stop stays null, and the map then shows no marker.
        if (getArguments() != null) {

            // get the stop to set in maps
            List<Stop> arrayStop = getArguments().getParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST);

            // The first entry of the stop list wins. "stop" is read only when the list is missing or
            // empty.
            if (arrayStop != null && arrayStop.size() > 0)
                stop = arrayStop.get(0);

            if (stop == null)
                stop = getArguments().getParcelable("stop");
        }

        // set map is ready callback
        getMapAsync(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void centerCamera() {
       if(GooglePlay.isAvailable(getActivity())) {
           // Zooms three levels below the map's maximum: a maximum of 21 gives 18, so the view
           // stays close without reaching the tightest level.
           float zoom = map.getMaxZoomLevel() - 3;

           CameraPosition camera = new CameraPosition.Builder()
                   .target(new LatLng(stop.getLatitude(), stop.getLongitude()))
                   .zoom(zoom)
                   .tilt(30f)
                   .build();
           map.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
       }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        if(GooglePlay.isAvailable(getActivity())) {
            // Stored in the field because centerCamera reads it from there rather than taking the
            // map as a parameter.
            this.map = map;

            // Hides the map toolbar that would otherwise appear when a marker is tapped.
            this.map.getUiSettings().setMapToolbarEnabled(false);

            // Without a stop, no marker is added and the camera stays where it is.
            if (stop != null) {
                marker = new MarkerOptions()
                        .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                        .title(stop.getStopName());

                this.map.addMarker(marker);

                centerCamera();
            }

        }
        else
        {
            GooglePlay.displayGooglePlayInstallerDialog(getActivity());
        }
    }
}
