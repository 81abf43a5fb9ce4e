/*
 * Runs a search screen where the user picks a line, an origin stop or a destination stop from
 * lists owned by MainActivity, or finds stops near the device or near a typed address. The static
 * comingFrom value, copied from the COMING_FROM argument in onCreate, chooses the hint, the header
 * and which activity adapter gets attached in onCreateView. Typed text goes through one of two
 * TextWatchers: zoneOrLineTextWatcher filters the activity adapter, and addressTextWatcher,
 * swapped in by switchToAddressMode, sends Places autocomplete queries into PlacesAdapter.
 * Location updates run from onResume to onPause and keep currentLocation fresh. The near-me button
 * and the autocomplete origin both read it.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.HRArrayAdapter;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class SearchListFragment extends Fragment {

    /**
     * Set in onCreateView from getActivity(). Every later call that reaches the activity's
     * adapters, dialogs and fragment manager goes through this reference.
     */
    private MainActivity activity;
    /**
     * Static, so it holds whichever instance newInstance created last, shared across all
     * instances.
     */
    private static SearchListFragment fragment;
    @BindView(R.id.search_img)
    ImageView imageSearch;
    @BindView(R.id.places_row)
    LinearLayout placesRow;
    @BindView(R.id.listview_search_title)
    TextView lvsearchTitle;
    @BindView(R.id.list_container)
    RelativeLayout containerList;
    @BindView(R.id.listview_search)
    ListView listviewSearch;
    @BindView(R.id.listview_places)
    ListView listViewPlaces;
    @BindView(R.id.container_searchlist)
    RelativeLayout containerSearch;
    @BindView(R.id.container_no_results)
    LinearLayout containerNoResults;
    @BindView(R.id.fab_near_me)
    FloatingActionButton fabNearMe;
    @BindView(R.id.btn_filter)
    Button filterButton;

    private EditText searchText;
    private ImageView searchClear;
    private View fragmentView;
    private FusedLocationProviderClient locationClient;
    private Location currentLocation;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the near-me permission
     * request.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;
    private static final String COMING_FROM = "COMING_FROM";
    private PlacesAdapter placesAdapter;
    /**
     * True while addressTextWatcher, not zoneOrLineTextWatcher, is attached to searchText and the
     * places list is the one shown.
     */
    private boolean inAddressMode = false;

    /**
     * One autocomplete session token is shared by all prediction queries until a place fetch
     * finishes. Both fetch callbacks set it back to null, so the next query starts a new session.
     */
    private AutocompleteSessionToken token;

    private static int DISTANCE = 2000; //dist for near me button
    private static int PLACES_DISTANCE = 500; //dist for near place selected

    /**
     * Static, so every instance shares the mode set by the last onCreate that had arguments. An
     * instance created with a null comingFrom keeps the previous value.
     */
    private static String comingFrom = "";
    public static String fromDestination = "destination";
    public static String fromLine = "line";
    public static String fromOrigin = "origin";

    private final static String TAG = "SearchListFragment";

    /**
     * Stores the new instance in the static field. Arguments are attached only for a non-null
     * comingFrom.
     */
    public static SearchListFragment newInstance(String comingFrom) {
        fragment = new SearchListFragment();
        if(comingFrom!=null) {
            Bundle bundle = new Bundle();
            bundle.putString(COMING_FROM, comingFrom);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Copies the mode into the static field before onCreateView branches on it.
            comingFrom = getArguments().getString(COMING_FROM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view kept from an earlier call, so the binding, listeners and adapter setup
        // below run once per fragment instance until onDestroy clears fragmentView.
        if(fragmentView !=null) return fragmentView;
        fragmentView = inflater.inflate(R.layout.fragment_search_list, container, false);
        ButterKnife.bind(this, fragmentView);
        // Without an activity there is nothing to search, so no view is returned. The bound view
        // stays cached anyway.
        if((activity = (MainActivity) getActivity())==null) return null;
        searchText = fragmentView.findViewById(R.id.search_text);

        // Each mode styles the header, schedules its own activity adapter and routes taps to its
        // own selection handler. A value matching none of the three leaves the list without an
        // adapter or click listener.
        if(comingFrom.equals(fromLine)){
            setupLineView();
            setupLineAdapter();
            listviewSearch.setOnItemClickListener((parent, view, position, id) -> {
                Utils.print("listviewSearch - onItemClick - position = " + position);
                lineSelectedAction(parent,position);
            });
        }else if(comingFrom.equals(fromOrigin)){
            setupODView();
            setupOriginAdapter();
            listviewSearch.setOnItemClickListener((parent, view, position, id) -> {
                Utils.print("listviewSearch - onItemClick - position = " + position);
                originSelectedAction(parent,position);
            });
        }else if(comingFrom.equals(fromDestination)){
            setupODView();
            setupDestinationAdapter();
            listviewSearch.setOnItemClickListener((parent, view, position, id) -> {
                Utils.print("listviewSearch - onItemClick - position = " + position);
                destinationSelectedAction(parent,position);
            });
        }
        fabNearMe.setOnClickListener(view -> nearMeAction());
        filterButton.setOnClickListener(view -> filterAction());
        // Zone-or-line filtering is the starting text mode. switchToAddressMode later swaps it for
        // addressTextWatcher.
        searchText.addTextChangedListener(zoneOrLineTextWatcher);

        searchText.requestFocus();
        searchText.setText("");

        // Clearing the text also hides the address row. The watcher then sees empty text and
        // restores the mode's default view.
        searchClear = fragmentView.findViewById(R.id.search_clear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlacesTv();
                searchText.setText("");
            }
        });
        searchClear.setVisibility(View.INVISIBLE);

        // The address row exists only for profiles with address search. A tap switches searchText
        // over to Places queries.
        if(Config.getProfile().hasAddressSearch()) {
            placesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePlacesTv();
                    switchToAddressMode();
                }
            });
        }

        Utils.hideKeyboard(activity);

        return fragmentView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates start only when permission is already granted. Otherwise nearMeAction asks for
        // it on demand.
        if(Utils.hasLocationPermission(activity))
            startLocationUpdates();
        // The kept view comes back with the buttons that were tapped to leave it disabled.
        fabNearMe.setClickable(true);
        filterButton.setClickable(true);

        View.OnClickListener btnAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView actionBarIcon = getActivity().findViewById(R.id.action_bar_icon);
                actionBarIcon.setVisibility(View.GONE);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                QRCodeScannerFragment qrcodeFragment;
                if(comingFrom.equals(fromOrigin))
                    qrcodeFragment = QRCodeScannerFragment.newInstance(true, activity.getOriginList());
                else
                    qrcodeFragment = QRCodeScannerFragment.newInstance(false, activity.getDestinationList());
                FragmentTransaction fT = fragmentManager.beginTransaction();
                fT.setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out)
                        .replace(R.id.main_fragment_container, qrcodeFragment, "QRCODE_SCANNER_FRAGMENT")
                        .addToBackStack(null)
                        .commit();
            }
        };
        // Resets the shared action bar to the search title each time the screen comes back, for
        // example after returning from the map or the filter screen.
        activity.createCustomActionBarWithBtnAction(Utils.getStringByResId(R.string.title_search), -1, R.color.white, false, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts them again.
        if (locationClient != null) locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onDestroyView() {
        // Runs for every view teardown, including when this screen is replaced and its view is
        // kept for the trip back.
        super.onDestroyView();
        Utils.hideKeyboard(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the cache makes the next onCreateView inflate and bind a fresh view.
        fragmentView = null;
        // Detaches the activity-owned adapters from this fragment's lists, because those adapters
        // outlive the fragment.
        listviewSearch.setAdapter(null);
        listViewPlaces.setAdapter(null);
        if (searchText!=null) {
            // Both watchers are removed before the text is cleared, so clearing it starts no
            // filtering or Places query.
            searchText.removeTextChangedListener(zoneOrLineTextWatcher);
            searchText.removeTextChangedListener(addressTextWatcher);
            searchText.setText("");
        }
        // Resets the shared origin or destination adapter to an empty filter, so the next screen
        // using it sees every stop again.
        if(comingFrom.equals(fromOrigin)) {
            activity.getOriginAdapter().getFilter().filter("");
        } else if(comingFrom.equals(fromDestination)) {
            activity.getDestinationAdapter().getFilter().filter("");
        }
    }

    /**
     * Line mode has no near-me or filter actions, so both buttons are hidden. The header reads
     * "all lines".
     */
    private void setupLineView() {
        searchText.setHint(R.string.search_line_hint);
        lvsearchTitle.setVisibility(View.VISIBLE);
        lvsearchTitle.setText(Utils.getStringByResId(R.string.all_lines));
        containerSearch.setVisibility(View.VISIBLE);
        lvsearchTitle.setVisibility(View.VISIBLE);
        fabNearMe.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
    }

    /**
     * Counts the non-null area filters for the current direction and shows the count on the
     * button. With two filters set the label becomes the filters text plus " (2)". With none it is
     * the plain text.
     */
    private void setupODView() {
        if(comingFrom.equals(fromOrigin)){
            searchText.setHint(R.string.search_origin_hint);
            int selectedFilters = 0;
            if (activity.getOriginDistrito() != null) selectedFilters++;
            if (activity.getOriginConcelho() != null) selectedFilters++;
            if (activity.getOriginFreguesia() != null) selectedFilters++;
            String txt = getText(R.string.filters) + (selectedFilters!=0 ? " ("+selectedFilters+")" : "");
            filterButton.setText(txt);
        }else{
            searchText.setHint(R.string.search_destination_hint);
            int selectedFilters = 0;
            if (activity.getDestinationDistrito() != null) selectedFilters++;
            if (activity.getDestinationConcelho() != null) selectedFilters++;
            if (activity.getDestinationFreguesia() != null) selectedFilters++;
            String txt = getText(R.string.filters) + (selectedFilters!=0 ? " ("+selectedFilters+")" : "");
            filterButton.setText(txt);
        }
        containerSearch.setVisibility(View.VISIBLE);
        lvsearchTitle.setVisibility(View.VISIBLE);
        lvsearchTitle.setText(Utils.getStringByResId(R.string.all_stops));
        fabNearMe.setVisibility(View.VISIBLE);
        // The filter button appears only for profiles with the OD filter.
        if(Config.getProfile().hasODFilter()) filterButton.setVisibility(View.VISIBLE);
        else filterButton.setVisibility(View.GONE);
    }

    /**
     * Attaches the activity's line adapter after 400 ms on the main thread. The null checks run
     * again when the delay ends, because the view or adapter may be gone by then. With no adapter
     * at call time the screen closes at once.
     */
    private void setupLineAdapter() {
        if(activity.getLineAdapter() != null){
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (listviewSearch != null && activity.getLineAdapter() != null)
                    listviewSearch.setAdapter(activity.getLineAdapter());
            }, 400);
        }else
            goBack();
    }

    /**
     * Same delayed attach as setupLineAdapter, for the origin adapter.
     */
    public void setupOriginAdapter() {
        if(activity.getOriginAdapter() != null){
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (listviewSearch != null && activity.getOriginAdapter() != null)
                    listviewSearch.setAdapter(activity.getOriginAdapter());
            }, 400);
        }else
            goBack();
    }

    /**
     * Same delayed attach as setupLineAdapter, for the destination adapter.
     */
    private void setupDestinationAdapter() {
        if(activity.getDestinationAdapter() != null){
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (listviewSearch != null && activity.getDestinationAdapter() != null)
                    listviewSearch.setAdapter(activity.getDestinationAdapter());
            }, 400);
        }else
            goBack();
    }

    /**
     * Filters the active mode's activity adapter on each edit. The filter listener receives the
     * number of matches, and that count drives either the no-results panel or the address row. Any
     * exception is printed and swallowed, so one bad edit doesn't crash the screen.
     */
    TextWatcher zoneOrLineTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Looked up again if the field is not set yet, because this watcher can fire
                // before searchClear is assigned in onCreateView.
                if(searchClear==null)
                    searchClear = fragmentView.findViewById(R.id.search_clear);

                if(s.length() > 0)
                    searchClear.setVisibility(View.VISIBLE);
                else
                    searchClear.setVisibility(View.INVISIBLE);

                // When text is present, the header and the near-me button are hidden. When the
                // text is emptied, the mode's setup view below brings them back.
                if (s.toString().length() >0) {
                    lvsearchTitle.setVisibility(View.GONE);
                    containerSearch.setVisibility(View.VISIBLE);
                    fabNearMe.setVisibility(View.GONE);
                    if(comingFrom.equals(fromLine)){
                        activity.getLineAdapter().getFilter().filter(s, i -> {
                            if(i>0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    }else if(comingFrom.equals(fromOrigin)){
                        activity.getOriginAdapter().getFilter().filter(s, i -> {
                            // With address search on, the match count only decides whether to
                            // offer the address row, and the no-results panel is left as it is.
                            // For example, two matching stops show the row, and ten hide it.
                            if(Config.getProfile().hasAddressSearch()) {
                                shouldShowPlacesTv(i);
                            }
                            else {
                                if(i>0) {
                                    hideNoResults();
                                } else {
                                    showNoResults();
                                }
                            }
                        });
                    }else if(comingFrom.equals(fromDestination)){
                        activity.getDestinationAdapter().getFilter().filter(s, i -> {
                            if(Config.getProfile().hasAddressSearch()) {
                                shouldShowPlacesTv(i);
                            }
                            else {
                                if(i>0) {
                                    hideNoResults();
                                } else {
                                    showNoResults();
                                }
                            }
                        });
                    }
                }else{
                    // Empty text restores the mode's default header and buttons, then clears the
                    // filter so the full list returns.
                    if(comingFrom.equals(fromLine)){
                        setupLineView();
                        activity.getLineAdapter().getFilter().filter(s, i -> {
                            if(i>0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    }else if(comingFrom.equals(fromOrigin)){
                        setupODView();
                        activity.getOriginAdapter().getFilter().filter(s, i -> {
                            if(i>0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    }else if(comingFrom.equals(fromDestination)){
                        setupODView();
                        activity.getDestinationAdapter().getFilter().filter(s, i -> {
                            if(i>0) {
                                hideNoResults();
                            } else {
                                showNoResults();
                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Shows the processing dialog on the main thread, then does the line hand-off on a new worker
     * thread. The tapped Line is read before the thread starts.
     */
    private void lineSelectedAction(AdapterView<?> parent, int position){
        activity.showProcessingDialog();
        Line item = (Line) parent.getItemAtPosition(position);
        Thread thread = new Thread(() -> {
            // Looper.prepare attaches a Looper to this worker thread, which Android requires
            // before a Handler can be created on it without an explicit looper.
            Looper.prepare();
            setLine(item);
            activity.dismissProcessingDialog();
            Utils.hideKeyboard(activity);
            goBack();
        });
        thread.start();
    }

    /**
     * Hands the raw list item to the activity unchanged. The activity decides what the item is.
     */
    private void originSelectedAction(AdapterView<?> parent, int position){
        setOrigin(parent.getItemAtPosition(position));
        Utils.hideKeyboard(activity);
        goBack();
    }

    private void destinationSelectedAction(AdapterView<?> parent, int position){
        setDestination(parent.getItemAtPosition(position));
        Utils.hideKeyboard(activity);
        goBack();
    }

    private void setLine(Line item) {
        Utils.print("setLine: " + item.getCompanyId());
        activity.setLine(item);
    }

    private void setOrigin(Object item){
        activity.setOrigin(item);
    }

    private void setDestination(Object item){
        activity.setDestination(item);
    }


    /**
     * Pops the transaction that opened this screen, returning to whatever screen pushed it.
     * popBackStack only queues the pop.
     */
    private void goBack(){
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Disables the button against repeat taps, then takes one of four paths. Missing permission
     * triggers a request. With providers off, an alert shows and the button is re-enabled. With a
     * known location, nearby stops are computed and shown. With no fix yet, the method retries
     * after a second while the button stays disabled.
     */
    private void nearMeAction(){
        fabNearMe.setClickable(false);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!Utils.hasLocationPermission(getContext())) {
            Utils.requestLocationPermission(this, REQUEST_CODE_LOCATION_PERMISSION);
        } else if (lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            if(currentLocation != null) {
                activity.showProcessingDialog(R.string.searching_next_stops);
                // Stores the fix and sets a flag through SPManager before the search, so the
                // screen opened from the result can read them.
                SPManager.setCurrentLocation(currentLocation);
                SPManager.setParameter(activity, "ShowFromUserLocation", true);
                // With a line already chosen in the activity, only that line's stops within
                // DISTANCE (2000) are searched. Otherwise every stop within DISTANCE is searched.
                List<Stop> stopList = activity.getLine() !=null ?
                        SharedObjects.getInstance().getNearestStopsFromLineByDistance(DISTANCE, currentLocation, activity.getLine().getId()) :
                        SharedObjects.getInstance().getNearestStopsByDistance(DISTANCE, currentLocation);
                nearStopsMap(stopList);
            }else{
                activity.showInfoToast(getString(R.string.loading_near_stops), 700);
                Handler handler = new Handler();
                // The wait ends once this screen is replaced or gone; onResume enables the button again.
                handler.postDelayed(() -> { if (isAdded()) nearMeAction(); },1000);
            }
        }else{
            activity.showAlertToast(getString(R.string.location_disabled));
            fabNearMe.setClickable(true);
        }
    }

    /**
     * Disables the button against double taps and replaces this screen with the filter screen for
     * the same mode. The transaction is put on the back stack, so Back returns here with the kept
     * view.
     */
    private void filterAction(){
        filterButton.setClickable(false);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FilterODFragment filterODFragment = FilterODFragment.newInstance(comingFrom);
        FragmentTransaction fT = fragmentManager.beginTransaction();
        fT.setCustomAnimations(R.anim.right_enter,R.anim.left_out, R.anim.left_enter, R.anim.right_out)
                .replace(R.id.main_fragment_container, filterODFragment, "FILTER_OD_FRAGMENT")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Asks for high-accuracy updates every 50 ms. The last known location seeds currentLocation at
     * once, and each update then overwrites it.
     */
    private void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(50);
        locationRequest.setFastestInterval(50);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        locationClient.getLastLocation()
                .addOnSuccessListener(activity, this::setCurrentLocation);
        // A null looper means the callbacks run on the calling thread, here the main thread, so
        // currentLocation is written only from that thread.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private void setCurrentLocation(Location location) {
        this.currentLocation = location;
    }

    /**
     * Keeps only the newest fix from each batch. onPause removes this callback.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            currentLocation = locationResult.getLastLocation();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // On a grant, the near-me search starts again right away. The button is re-enabled
            // after that check for this request code, whether or not permission was granted.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                nearMeAction();
            }
            fabNearMe.setClickable(true);
        }
    }

    /**
     * Receives the stops found near the device and decides what happens next. Without internet an
     * alert shows and the method returns early. An empty or null list gives a "none nearby" toast.
     * Otherwise the list is stored on the activity and the map opens.
     */
    private void nearStopsMap(List<Stop> nearStops){
        activity.dismissProcessingDialog();
        if(!Utils.isInternetAvailable()) {
            activity.showAlertToast(getResources().getString(R.string.main_search_no_internet), Toast.LENGTH_SHORT);
            fabNearMe.setClickable(true);
            return;
        }else if(nearStops==null || nearStops.size()==0){
            activity.showInfoToast(getResources().getString(R.string.no_stops_nearby),Toast.LENGTH_SHORT);
        }else {
            activity.setStopsToShowInMap(nearStops);
            // The list is read back from the activity. If the activity ends up holding none, the
            // map is not opened.
            if (activity.getStopsToShowInMap() == null || activity.getStopsToShowInMap().size() == 0)
                return;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The map is told whether the pick is for the origin, and that it was opened from this
            // screen.
            MapFragment stopMapFragment = MapFragment.newInstance(comingFrom.equals(fromOrigin),"fromSearchListFragment");
            FragmentTransaction fT = fragmentManager.beginTransaction();
            fT.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out).replace(R.id.main_fragment_container, stopMapFragment, "MAP_FRAGMENT").addToBackStack(null).commit();
        }
        fabNearMe.setClickable(true);
    }

    // Offers the address search row when only a few stops match the text
    private void shouldShowPlacesTv(int filteredCount){
        // Threshold of 3: counts 0, 1 and 2 show the address row, and 3 or more hide it.
        if(filteredCount < 3)
            showPlacesTv();
        else
            hidePlacesTv();
    }

    /**
     * Never shown while already in address mode, because the row's only job is to enter that mode.
     */
    private void showPlacesTv(){
        if(Config.getProfile().hasAddressSearch() && !inAddressMode)
            placesRow.setVisibility(View.VISIBLE);
    }

    private void hidePlacesTv(){
        // The row is touched only for profiles that have address search.
        if(Config.getProfile().hasAddressSearch())
            placesRow.setVisibility(View.GONE);
    }

    /**
     * The list container's visibility serves as the state, so repeat calls do nothing once the
     * no-results panel is already shown.
     */
    private void showNoResults(){
        if(containerList.getVisibility() == View.GONE)
            return;
        containerList.setVisibility(View.GONE);
        containerNoResults.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showNoResults. It returns early while the list is already visible.
     */
    private void hideNoResults(){
        if(containerList.getVisibility() == View.VISIBLE)
            return;
        containerList.setVisibility(View.VISIBLE);
        containerNoResults.setVisibility(View.GONE);
    }

    /**
     * Only acts when leaving address mode. It swaps the watchers back so exactly one is attached,
     * shows the stop list again and clears that list's filter so every entry returns.
     */
    private void switchToZoneMode(){
        if(inAddressMode) {
            inAddressMode = false;
            imageSearch.setImageResource(R.drawable.ic_search_black);
            if(addressTextWatcher != null)
                searchText.removeTextChangedListener(addressTextWatcher);
            if(zoneOrLineTextWatcher != null)
                searchText.addTextChangedListener(zoneOrLineTextWatcher);
            listViewPlaces.setVisibility(View.GONE);
            listviewSearch.setVisibility(View.VISIBLE);
            ListAdapter adapter = listviewSearch.getAdapter();
            // The filter is reset and the header shown only when the attached adapter is an
            // HRArrayAdapter.
            if(adapter != null && adapter instanceof HRArrayAdapter) {
                ((HRArrayAdapter) adapter).getFilter().filter("");
                lvsearchTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void switchToAddressMode(){
        // Does nothing without the profile feature or when already in address mode, so the watcher
        // is never added twice.
        if(!Config.getProfile().hasAddressSearch() || inAddressMode) return;
        inAddressMode = true;
        imageSearch.setImageResource(R.drawable.ic_location);
        if(zoneOrLineTextWatcher != null)
            searchText.removeTextChangedListener(zoneOrLineTextWatcher);
        if(addressTextWatcher != null)
            searchText.addTextChangedListener(addressTextWatcher);
        listviewSearch.setVisibility(View.GONE);
        listViewPlaces.setVisibility(View.VISIBLE);
        // Queries right away with the current text, whatever its length. Later edits go through
        // addressTextWatcher's three-character minimum.
        filterPlacesByText(searchText.getText().toString());
    }

    /**
     * Attached only in address mode. Emptying the text returns to zone-or-line mode. One or two
     * characters send nothing. Three or more query Places: "ru" is ignored, "rua" is sent.
     */
    TextWatcher addressTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if(searchClear==null)
                    searchClear = fragmentView.findViewById(R.id.search_clear);

                if(s.length() == 0) {
                    switchToZoneMode();
                }else if(s.length() > 2) {
                    filterPlacesByText(s.toString());
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Builds an autocomplete request for addresses in country PT under the shared session token.
     * The current fix is added as the origin when one is known.
     */
    private void filterPlacesByText(String txt){
        if(token == null)
            token = AutocompleteSessionToken.newInstance();

        FindAutocompletePredictionsRequest.Builder b = FindAutocompletePredictionsRequest.builder();
        if(currentLocation != null)
            b.setOrigin(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        b.setCountries("PT");
        b.setTypeFilter(TypeFilter.ADDRESS);
        b.setSessionToken(token);
        b.setQuery(txt);
        FindAutocompletePredictionsRequest r = b.build();
        activity.getPlacesClient().findAutocompletePredictions(r).addOnSuccessListener((response) -> {
            // The first response creates the adapter over its prediction list, and no-results is
            // left as it is. Later responses swap in the new list or, when it is empty, show the
            // no-results panel.
            if(placesAdapter == null) {
                placesAdapter = new PlacesAdapter(activity, R.layout.place_row, response.getAutocompletePredictions());
                listViewPlaces.setAdapter(placesAdapter);
            }else{
                if(response.getAutocompletePredictions()!=null && response.getAutocompletePredictions().size()>0) {
                    // Replacing values is enough to change the rows, because PlacesAdapter reads
                    // its count and rows from this field.
                    placesAdapter.values = response.getAutocompletePredictions();
                    placesAdapter.notifyDataSetChanged();
                    hideNoResults();
                }else {
                    placesAdapter.notifyDataSetInvalidated();
                    showNoResults();
                }
            }
        }).addOnFailureListener((exception) -> {
            // Only Places API errors are logged and reported to the user. Other failures are
            // dropped silently.
            if (exception instanceof ApiException) {
                Log.e(TAG, "Places autocomplete not found: " + exception.getMessage());
                activity.showErrorToast(getString(R.string.search_not_available));
            }
        });
    }

    /**
     * Fetches the ID, name and coordinates of the tapped prediction, then opens PlaceStopFragment
     * with the stops within PLACES_DISTANCE (500) of that point. If there are none, it shows a
     * toast instead.
     */
    private void selectedPlace(AutocompletePrediction prediction){
        if(prediction==null) return;
        activity.showProcessingDialog();
        if(token == null)
            token = AutocompleteSessionToken.newInstance();

        String placeId = prediction.getPlaceId();
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);
        activity.getPlacesClient().fetchPlace(request).addOnSuccessListener((response) -> {
            // A finished fetch ends the autocomplete session, so the token is cleared on success
            // and on failure.
            token = null;
            Place place = response.getPlace();
            Log.i(TAG, "Place found: " + place.getLatLng());
            activity.dismissProcessingDialog();
            // Without coordinates no stop search is possible, and nothing more happens after the
            // dialog closes.
            if(place.getLatLng() != null) {
                Location location = new Location("");
                location.setLatitude(place.getLatLng().latitude);
                location.setLongitude(place.getLatLng().longitude);
                List<Stop> nearStops = SharedObjects.getInstance().getNearestStopsByDistance(PLACES_DISTANCE, location);
                if(nearStops != null && nearStops.size() > 0) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    boolean isOriginStopSelection = comingFrom.equals(fromOrigin);
                    PlaceStopFragment stopMapFragment = new PlaceStopFragment(place, isOriginStopSelection, nearStops);
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out).replace(R.id.main_fragment_container, stopMapFragment, "STOP_MAP_FRAGMENT").addToBackStack(null).commit();
                }else{
                    activity.showInfoToast(getString(R.string.stops_not_near_address));
                }
            }
        }).addOnFailureListener((exception) -> {
            token = null;
            activity.dismissProcessingDialog();
            if (exception instanceof ApiException) {
                Log.e(TAG, "Place not found: " + exception.getMessage());
                activity.showErrorToast(getString(R.string.search_not_available));
            }
        });
    }

    /**
     * An inner class so that each row's click can call selectedPlace on this fragment. It keeps
     * its own values list, which getView and getCount read in place of the list held by
     * ArrayAdapter.
     */
    private class PlacesAdapter extends ArrayAdapter<AutocompletePrediction> {
        private final Context context;
        private List<AutocompletePrediction> values;

        public PlacesAdapter(Context context, int resource, List<AutocompletePrediction> objects) {
            super(context, resource, objects);
            this.context = context;
            this.values = objects;
        }

        /**
         * Inflates a new row on every call. Because of that, the secondary line stays at its
         * layout default when a prediction has no secondary text, instead of keeping text from an
         * earlier row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.place_row, parent, false);
            AutocompletePrediction place = values.get(position);
            TextView titleTv = rowView.findViewById(R.id.tv_place_main);
            TextView secondaryTv = rowView.findViewById(R.id.tv_place_secondary);

            if(place != null){
                titleTv.setText(place.getPrimaryText(null));
                if(place.getSecondaryText(null)!=null && place.getSecondaryText(null).length() >0)
                    secondaryTv.setText(place.getSecondaryText(null));
            }
            // The whole row handles the tap, and the places ListView has no item click listener of
            // its own.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlace(place);
                }
            });
            return rowView;
        }

        @Override
        public int getCount() {
            // Reports the size of the current values list, so the list's row count follows each
            // response swapped in by filterPlacesByText.
            return values.size();
        }

    }

}
