/*
 * Map tab nested in LineFragment. It creates a MapView in code, waits for the GoogleMap, and then
 * draws one numbered marker per stop from the parent's getLineStops, moving the camera to fit
 * them. Lifecycle callbacks are forwarded to the MapView. Marker info windows carry a directions
 * button and a next-stops button; the second finds this stop's StopLine for the current line and
 * direction, then either starts a schedule search in the parent or opens NextStopsFragment.
 * loadPoints runs first from a one-shot camera listener set in onMapReady, and later from
 * LineFragment when the direction changes.
 */
package pt.beware.buscore.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.misc.GooglePlay;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.MapWrapperLayout;
import pt.beware.buscore.utils.OnInfoWindowElemTouchListener;
import pt.beware.buscore.utils.Utils;

public class LineMap extends Fragment implements OnMapReadyCallback {
    /**
     * Lets LineFragment reach the live map tab. Pointing at this tab also means onCreateView
     * already built its view.
     */
    public static WeakReference<LineMap> instance;

    private View fragmentView;
    private MainActivity activity;

    /**
     * The hosting LineFragment, or null when the tab is not nested; with null, onMapReady does
     * nothing.
     */
    private LineFragment parentFragment;

    /**
     * Stays null until onMapReady runs with Google Play services available.
     */
    private GoogleMap map;
    private MapView mapView;

    private MapWrapperLayout mapWrapperLayout;

    /**
     * Options added by the last loadPoints call; the list is reset on each call and used to decide
     * whether to move the camera.
     */
    private List<MarkerOptions> markers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view avoids creating and attaching a second MapView.
        if (instance != null && instance.get() == this)
            return this.fragmentView;

        this.fragmentView = inflater.inflate(R.layout.fragment_line_map, null);
        // Without an activity this returns null before any map is created.
        this.activity = (MainActivity) getActivity();

        // return null if activity is null
        if (this.activity == null)
            return null;

        // create and attach the mapView to the fragment
        RelativeLayout container_map = this.fragmentView.findViewById(R.id.map_container);
        // The map is created before the parent check, so even the bare view gets onMapReady, which
        // then returns early.
        this.createAndAttachMapView(container_map, savedInstanceState);

        // return the bare view if parentFragment is null
        this.parentFragment = (LineFragment) this.getParentFragment();
        // Without a parent, instance stays unset, so LineFragment cannot reach this tab.
        if (this.parentFragment == null)
            return this.fragmentView;

        this.markers = new ArrayList<>();

        instance = new WeakReference<>(this);
        // get mapWrapperLayout
        mapWrapperLayout = fragmentView.findViewById(R.id.map_wrapper_layout);

        return this.fragmentView;
    }

    /**
     * MapView needs onCreate before getMapAsync. Index 0 places it first among the container's
     * children, and a failure in MapsInitializer is only logged.
     */
    private void createAndAttachMapView(ViewGroup container, Bundle savedInstanceState) {
        Utils.print("Getting mapView");

        this.mapView = new MapView(this.getActivity(), new GoogleMapOptions());
        this.mapView.onCreate(savedInstanceState);
        this.mapView.getMapAsync(this);

        // and attach it to the layout as its first child
        container.addView(this.mapView, 0);

        try {
            MapsInitializer.initialize(this.getActivity());
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage(), ex);
        }
    }

    /**
     * Needs onMapReady to have set map, since it calls clear on it first.
     */
    public void loadPoints() {
        this.map.clear();

        List<Stop> stops = this.parentFragment.getLineStops();
        this.markers = new ArrayList<>();

        if (stops != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // i counts every stop, including stops without coordinates, so labels follow list
            // order. With 5 stops, stop 1 gets the origin pin, stop 5 the destination pin and
            // stops 2–4 circles. If stop 1 is at 0,0, no origin pin is drawn and the first marker
            // reads 2.
            int i = 1;
            for (Stop stop : stops) {
                // Latitude and longitude both 0 means no position, and the stop is skipped.
                if (stop.getLatitude() != 0 || stop.getLongitude() != 0) {
                    int iconResource;

                    if (i == 1)
                        iconResource = R.drawable.map_pin_origin;
                    else if (i == stops.size())
                        iconResource = R.drawable.map_pin_destination;
                    else
                        iconResource = R.drawable.item_circle;

                    // The marker bitmap is drawn with the stop number i on the pin.
                    Bitmap markerBitmap = Utils.drawBitmapMarker(activity, iconResource, i);

                    if (map != null) {
                        // The snippet carries the stop id as text; getInfoWindow parses it back to
                        // find the stop.
                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                                .title(i + " - " + stop.getStopName())
                                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                                .snippet(String.valueOf(stop.getId()));

                        this.markers.add(options);
                        this.map.addMarker(options);

                        builder.include(options.getPosition());
                    }
                }

                i++;
            }

            // LatLngBounds.Builder.build throws when no point was included, so the camera moves
            // only when at least one marker was added.
            if (this.markers.size() > 0) {
                // Padding of 80 dp around the bounds, converted with dpToPx.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), this.dpToPx(80));
                this.map.animateCamera(cameraUpdate);
            }
        } else {
            Utils.print("No circulation. (null)");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        instance = null;
    }

    @Override
    public void onDestroyView() {
        if (this.fragmentView != null && this.fragmentView.getParent() instanceof ViewGroup)
            ((ViewGroup) this.fragmentView.getParent()).removeAllViews();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    /**
     * Scales by the screen's physical horizontal dpi over 160. For example, xdpi 320 gives 2.0, so
     * 80 dp becomes 160 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The bare view of a tab without its LineFragment has no line to draw.
        if (this.parentFragment == null)
            return;

        // in case there isn't a google maps API installed -> notify the user with a dialog
        if (GooglePlay.isAvailable(this.getActivity())) {
            Utils.print("Getting map");
            this.map = googleMap;

            // remove the google maps icon
            this.map.getUiSettings().setMapToolbarEnabled(false);

            // remove mapZoomControls and add my location button
            this.map.setOnCameraChangeListener(cameraPosition -> {
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(true);

                loadPoints();
                map.setOnCameraChangeListener(null);
            });

            // manage infoWindow touch
            this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(final Marker marker) {
                    // Looks the stop up in Data by the id stored in the snippet.
                    final Stop stop = Data.getInstance().getStop(Integer.parseInt(marker.getSnippet()));
                    final OperatorZone zone = Data.getInstance().getOperatorZoneByID(stop.getZoneId());

                    View v = activity.getLayoutInflater().inflate(R.layout.info_window, null);

                    TextView tvTitle = v.findViewById(R.id.title);
                    TextView tvSnippet = v.findViewById(R.id.subtitle);

                    tvTitle.setText(marker.getTitle());

                    // The zone line shows only when the profile asks for it and the zone was
                    // found; otherwise it is hidden.
                    if (Config.getProfile().showOperatorZoneInMap() && zone != null)
                        tvSnippet.setText(zone.getName());
                    else
                        tvSnippet.setVisibility(View.GONE);

                    ConstraintLayout button_container = v.findViewById(R.id.container_buttons);
                    ImageButton directionsButton = v.findViewById(R.id.directionBtn);
                    ImageButton nextStopsButton = v.findViewById(R.id.nextStopsBtn);

                    // Each listener gets its button and the marker and calls onClickConfirmed with
                    // that marker.
                    directionsButton.setOnTouchListener(new OnInfoWindowElemTouchListener(directionsButton, marker) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            // open Google Maps with directions
                            Utils.showMapDirections(activity, marker.getPosition());
                        }
                    });

                    nextStopsButton.setOnTouchListener(new OnInfoWindowElemTouchListener(nextStopsButton, marker) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            marker.hideInfoWindow();
                            nextStopsClick(stop);
                        }
                    });

                    // show the buttons
                    button_container.setVisibility(View.VISIBLE);

                    // Gives mapWrapperLayout the marker and its window view so the buttons inside
                    // can receive touches.
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, v);

                    return v;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Never used, because getInfoWindow always returns a view.
                    return null;
                }
            });

            mapWrapperLayout.init(map, Utils.dpToPx(40));
        } else {
            // display the install dialog if it hasn't been shown yet
            if (!this.parentFragment.hasShownWarning()) {
                // The flag lives in the parent, so the dialog appears at most once per
                // LineFragment even when the map tab is recreated.
                GooglePlay.displayGooglePlayInstallerDialog(this.getActivity());
                this.parentFragment.setShownWarning(true);
            }
        }
    }

    /**
     * Finds the tapped stop's StopLine for this line and the current direction; if there is none,
     * the tap does nothing.
     */
    private void nextStopsClick(final Stop stop) {
        List<Stop> allStops = parentFragment.getLineStops();
        Line thisLine = parentFragment.getLine();

        // get the stopLine of the tapped stop for this line and trip
        Collection<StopLine> stopLines = stop.getStopLineCollection();
        StopLine matchingStopLine = null;
        for (StopLine stopLine : stopLines) {
            if (stopLine.getLine().getId() == thisLine.getId() && stopLine.isReturn() == parentFragment.isReturn()) {
                matchingStopLine = stopLine;
                break;
            }
        }

        // launch the search with the selected stops or open the other fragment
        if (matchingStopLine != null) {
            // On the going trip, an orderPath equal to the stop count marks the last stop (for
            // example, 10 of 10), which only shows a toast. The return trip has no such check.
            if (!parentFragment.isReturn() && matchingStopLine.getOrderPath() == allStops.size()) {
                activity.showAlertToast(getString(R.string.line_spine_last_stop));
            } else {
                if (parentFragment.isFromSearch()) {
                    // set origin and destination zone
                    // to browse the rest of stops
                    parentFragment.setOriginZone(stop);
                    // The destination zone always comes from the last stop of the current list.
                    parentFragment.setDestinationZone(allStops.get(allStops.size() - 1));

                    parentFragment.startGetSchedulesTask();
                } else {
                    parentFragment.goToNextStopsFragment(stop);
                }
            }
        }
    }
}
