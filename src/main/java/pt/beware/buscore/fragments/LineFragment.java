/*
 * Shows one bus line as two child tabs inside a TabHost: a stop list (LineSpine) and a map
 * (LineMap). A bottom TabLayout switches between the two tabs, and a top one switches between the
 * going and return trips. onCreate reads the arguments bundle and looks up the Line by id in
 * SharedObjects, and onCreateView relies on that line to load the first stop list. A direction
 * change rebuilds lineStops through switchToReturnTrip, then tells the live LineSpine and LineMap,
 * found through their static weak references, to redraw from getLineStops. Both tabs call back
 * here to start a schedule search or to open NextStopsFragment for a tapped stop.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.misc.TabManager;
import pt.beware.buscore.utils.Utils;

public class LineFragment extends Fragment {
    /**
     * Bundle key for the line id; it is read with getInt, so callers must store an int.
     */
    public static final String LINE = "line";

    public static final String IS_FROM_SEARCH = "is_from_search";

    /**
     * Both date keys are read back as Serializable and cast to Calendar.
     */
    public static final String DEPARTURE_DATE = "departure_date";
    public static final String RETURN_DATE = "return_date";
    public static final String IS_SINGLE_TRIP = "is_single_trip";

    public static final String IS_RETURN = "is_return";


    /**
     * Shared object handed out by getInstance; onDestroy clears it, so the next getInstance call
     * creates a new fragment.
     */
    private static LineFragment currentInstance = null;
    /**
     * Set only at the end of a full onCreateView; while it is non-null, onCreateView returns the
     * kept view instead of building the tabs again.
     */
    private WeakReference<LineFragment> instance;

    private boolean isFromSearch;
    private int lineId;

    private OperatorZone originZone;
    private OperatorZone destinationZone;

    private Line line;
    private List<Stop> lineStops;

    /**
     * True selects the return trip. It picks the stop list and the top tab, and it is sent
     * inverted as IS_GOING to NextStopsFragment.
     */
    public boolean isReturn = false;

    /**
     * When true, the going/return bar is hidden, so only the starting direction can be shown.
     */
    private boolean isSingleTrip;

    private Calendar departureDate;
    private Calendar returnDate;

    private View fragmentView;
    private MainActivity activity;
    private TabHost mTabHost;
    private TabLayout tabLayoutTop, tabLayoutBottom;

    /**
     * Inflates a tab indicator with no parent and sets its icon; setIndicator attaches it to the
     * tab.
     */
    private static View prepareTabView(Context context, int resource) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
       ((ImageView) view.findViewById(R.id.icon)).setImageResource(resource);
       return view;
    }

    /**
     * Whether the Google Play install dialog was already shown
     */
    private boolean hasShownAWarning = false;
    /**
     * LineMap reads this before showing the install dialog and sets it afterwards, so a recreated
     * map tab does not show the dialog again.
     */
    public boolean hasShownWarning() {
        return hasShownAWarning;
    }
    public void setShownWarning(boolean shownWarning) {
        this.hasShownAWarning = shownWarning;
    }

    /**
     * Creates the fragment lazily; every call returns the same object until onDestroy resets
     * currentInstance.
     */
    public static LineFragment getInstance() {
        if (currentInstance == null)
            currentInstance = new LineFragment();

        return currentInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, every field keeps its default and line stays null.
        if (this.getArguments() != null) {
            this.isFromSearch = this.getArguments().getBoolean(IS_FROM_SEARCH);
            // lineId is the key for the shared lines map below; an id that is not in the map
            // leaves line null.
            this.lineId = this.getArguments().getInt(LINE);

            this.departureDate = (Calendar) this.getArguments().getSerializable(DEPARTURE_DATE);
            this.returnDate = (Calendar) this.getArguments().getSerializable(RETURN_DATE);
            this.isSingleTrip = this.getArguments().getBoolean(IS_SINGLE_TRIP);

            // A missing IS_RETURN key means the going trip.
            this.isReturn = this.getArguments().getBoolean(IS_RETURN, false);

            // get the line
            this.line = SharedObjects.getInstance().getAllLinesMap().get(this.lineId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView call on the same object reuses the view, so tabs are not added to
        // the TabHost twice.
        if (this.instance != null)
            return this.fragmentView;

        Utils.print("start method");

        this.fragmentView = inflater.inflate(R.layout.fragment_line, container, false);
        // The cast assumes the host is MainActivity; any other activity throws ClassCastException
        // here.
        this.activity = (MainActivity) getActivity();

        // return the bare view if activity is null
        if (this.activity == null)
            return this.fragmentView;

        // setup the tabHost
        this.mTabHost = this.fragmentView.findViewById(android.R.id.tabhost);
        // A TabHost that is not inside a TabActivity must have setup() called before any tab is
        // added.
        this.mTabHost.setup();

        // The first stop list comes from the Line itself; later direction changes rebuild it from
        // the shared StopLine map in switchToReturnTrip.
        this.lineStops = this.line.getStops(this.isReturn);

        // prepare tabs
        TabManager tabManager = new TabManager(this, this.mTabHost, R.id.realtabcontent);

        // The tags "spine" and "map" must match the strings used by changeToSpine, changeToMap and
        // the bottom bar listener.
        tabManager.addTab(this.mTabHost.newTabSpec("spine").setIndicator(prepareTabView(activity, R.drawable.spine_icon_item)),
                LineSpine.class, null);

        tabManager.addTab(this.mTabHost.newTabSpec("map").setIndicator(prepareTabView(activity, R.drawable.map_icon_item)),
                LineMap.class, null);

        //prepare and act by default in the Spine Tab
        this.changeToSpine();

        //Prepare the bottom navigation buttons
        this.prepareTabs();

        // Set last, so an early return above leaves instance null and the next call builds the
        // view again.
        instance = new WeakReference<>(this);

        return this.fragmentView;
    }

    /**
     * Both bars match tabs by content description strings ("spine", "map", "go", "return") that
     * come from the layout.
     */
    private void prepareTabs() {
        //Bottom bar (Spine/Map buttons)
        this.tabLayoutBottom = this.fragmentView.findViewById(R.id.tabLayout_bottom);
        this.tabLayoutBottom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching only when the host shows the other tab makes a tap on the tab already
                // shown do nothing.
                if(tab.getContentDescription().equals("spine")) {
                    if(!mTabHost.getCurrentTabTag().equals("spine")){
                        changeToSpine();
                    }
                } else if(tab.getContentDescription().equals("map")) {
                    if(!mTabHost.getCurrentTabTag().equals("map")) {
                        changeToMap();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //Top bar (Going/Return buttons)
        this.tabLayoutTop = this.fragmentView.findViewById(R.id.tabLayout_top);
        if (isSingleTrip) {
            this.tabLayoutTop.setVisibility(View.GONE);
        }
        // Show the direction the screen opens with; selected before the listener, so nothing is rebuilt.
        if (isReturn)
            this.tabLayoutTop.getTabAt(1).select();

        tabLayoutTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getContentDescription().equals("go")) {
                    // For example, on the return trip a tap on "go" calls changeToGoing, while a
                    // tap on "go" during the going trip does nothing.
                    if(isReturn) {
                        changeToGoing();
                    }
                } else if(tab.getContentDescription().equals("return")) {
                    if(!isReturn) {
                        changeToReturn();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void changeToSpine() {
        this.mTabHost.setCurrentTabByTag("spine");
    }

    private void changeToMap() {
        this.mTabHost.setCurrentTabByTag("map");
    }

    /**
     * Order matters: lineStops is rebuilt first, then the spine redraws its header and rows, then
     * the map reloads its markers. A tab that has not been built yet reads the new list when it is
     * created.
     */
    private void changeToGoing() {
        this.switchToReturnTrip(false);

        // Both checks are needed: the static reference is cleared in the tab's onDestroy, and the
        // referent may already be collected.
        if (LineSpine.instance != null && LineSpine.instance.get() != null) {
            LineSpine.instance.get().fillTripInfo();
            LineSpine.instance.get().calculateSpine();
        }
        if (LineMap.instance != null && LineMap.instance.get() != null) {
            LineMap.instance.get().loadPoints();
        }
    }

    /**
     * Same steps as changeToGoing, for the return direction.
     */
    private void changeToReturn() {
        this.switchToReturnTrip(true);

        if (LineSpine.instance != null && LineSpine.instance.get() != null) {
            LineSpine.instance.get().fillTripInfo();
            LineSpine.instance.get().calculateSpine();
        }
        if (LineMap.instance != null && LineMap.instance.get() != null) {
            LineMap.instance.get().loadPoints();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String title = getResources().getString(R.string.title_line_spine);
        this.activity.showActionBarWithTitle(title, -1, R.color.white, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both makes getInstance create a new fragment and lets a later onCreateView
        // build a fresh view.
        this.instance = null;
        LineFragment.currentInstance = null;
    }

    public void switchToReturnTrip(boolean isReturn) {
        this.isReturn = isReturn;

        // A new list replaces the old one, so a list returned earlier by getLineStops no longer
        // changes.
        this.lineStops = new ArrayList<>();

        List<StopLine> stopLinesOfLine = SharedObjects.getInstance().getStopLinesByLineMap().get(this.line.getId() + "|" + isReturn);
        if (stopLinesOfLine != null) {
            for (StopLine stopLine : stopLinesOfLine)
                // add only those that belong to the trip that we want
                this.lineStops.add(SharedObjects.getInstance().getAllStopsMap().get(stopLine.getStop().getId()));
        }
    }

    public boolean isReturn() {
        return isReturn;
    }

    public Line getLine() {
        return this.line;
    }

    public boolean isFromSearch() {
        return isFromSearch;
    }

    public List<Stop> getLineStops() {
        return this.lineStops;
    }

    /**
     * Looks up the shared zone by the stop's zone id; the stop must have a zone.
     */
    public void setOriginZone(Stop originStop) {
        this.originZone = SharedObjects.getInstance().getAllZonesMap().get(originStop.getZone().getId());
    }

    public void setDestinationZone(Stop destinationStop) {
        this.destinationZone = SharedObjects.getInstance().getAllZonesMap().get(destinationStop.getZone().getId());
    }

    /**
     * Here this only shows the processing dialog with the waiting text.
     */
    public void startGetSchedulesTask() {
        // show loading dialog
        this.activity.showProcessingDialog(this.getResources().getString(R.string.main_search_waiting));
    }

    /**
     * Opens next departures for one stop, passing a one-element stop list, the line's company id
     * and the direction. The replace is added to the back stack, so Back returns here.
     */
    public void goToNextStopsFragment(Stop stop) {
        FragmentManager fm = this.activity.getSupportFragmentManager();

        // define the selected stop
        ArrayList<Stop> originStops = new ArrayList<>();
        originStops.add(stop);

        // set the NextStops fragment's arguments
        Bundle args = new Bundle();
        args.putParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST, originStops);
        args.putString(NextStopsFragment.LINE_CODE, this.line.getCompanyId());

        // NextStopsFragment expects "going", the opposite of isReturn.
        args.putBoolean(NextStopsFragment.IS_GOING, !this.isReturn);

        // create instance with the given arguments
        NextStopsFragment fragment = NextStopsFragment.getInstance("");
        // getInstance("") may return an existing NextStopsFragment; these arguments replace
        // whatever it had.
        fragment.setArguments(args);

        // commit the transaction
        fm.beginTransaction().setCustomAnimations(
                R.anim.slide_up_fade_in, R.anim.fade_out_long,
                R.anim.fade_in, R.anim.slide_down_fade_out
        ).replace(R.id.main_fragment_container, fragment, "NEXT_STOPS_FRAGMENT").addToBackStack(null).commit();
    }
}
