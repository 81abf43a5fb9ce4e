/*
 * Fills the search screen's origin, destination and line fields through its search list and checks
 * the rows and the search button. The list filters by typed text, by concelho filters, through the
 * near-me map and through an address lookup, and some of its work finishes on other threads. For
 * that reason, waitFor settles and advances the main looper until a condition holds. Every test
 * starts on the search screen, opened from home near the Évora terminal with GPS on, and reuses
 * HomeButtonsJobsTest's location and map helpers.
 */
package pt.beware.buscore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import pt.beware.buscore.AppTestSupport;
import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Stop;

/**
 * Jobs 6 and 7: the search screen's origin, destination and line, chosen through the search list
 * by typing, by filters, on the near-me map or by an address, and its search button.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();
    /**
     * The activity for the current test, started fresh in setUp.
     */
    private MainActivity main;

    @Before
    public void setUp()
    {
        // Grants the permission, places the device by the terminal with GPS on, starts on home and
        // opens the search screen, in that order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeButtonsJobsTest.locate(38.5667, -7.9126, true);
        main = app.startToHome("Alentejo Central");
        click(R.id.home_btn_search);
    }

    private void click(int id)
    {
        main.findViewById(id).performClick();
        app.settle();
    }

    /**
     * Lets the screen settle until the condition holds, as the search list's filtering and its
     * line choice finish on other threads.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Tries up to 300 rounds. Each round sleeps 10 ms of real time for background threads,
        // then advances the main looper 100 ms and settles. The final assert makes a condition
        // still false after the last round fail the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            app.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Opens the search list from a search row and types into it.
     */
    private ListView searchList(int row, String typed) throws InterruptedException
    {
        // Opens the list from the tapped row and waits until the list has an adapter before
        // typing, so the typed text reaches a list that can filter.
        click(row);
        ListView list = main.findViewById(R.id.listview_search);
        waitFor(() -> list.getAdapter() != null);
        ((EditText) main.findViewById(R.id.search_text)).setText(typed);
        return list;
    }

    private String text(int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void pick(ListView list, int position)
    {
        // Clicks the item through its own adapter view, using the position as both the position
        // and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.settle();
    }

    @Test
    public void searchRowsShowWhatTheSearchListPicksAndSearchOpensTheLine() throws Exception
    {
        // Searching with nothing chosen gives the main_search_error toast.
        click(R.id.search_bt);
        assertEquals(main.getString(R.string.main_search_error), AppTestSupport.latestToastText());

        ListView stops = searchList(R.id.layout_origin, "porta");
        // Typing "porta" narrows the list to one stop, which becomes the origin with id 702.
        waitFor(() -> stops.getAdapter().getCount() == 1);
        pick(stops, 0);
        assertTrue(HomeButtonsJobsTest.shown(main) instanceof SearchFragment);
        // getOrigin is cast to Stop because this row was filled from the stop list.
        assertEquals(702, ((Stop) main.getOrigin()).getId());
        assertEquals("Évora - Porta de Avis", text(R.id.text_origin));

        // "zzz" matches no line, so the no-results view shows. "12" then leaves one line and hides
        // it, and the wait requires both changes.
        ListView lines = searchList(R.id.container_line, "zzz");
        waitFor(() -> main.findViewById(R.id.container_no_results).getVisibility() == View.VISIBLE);
        ((EditText) main.findViewById(R.id.search_text)).setText("12");
        waitFor(() -> lines.getAdapter().getCount() == 1 && main.findViewById(R.id.container_no_results).getVisibility() == View.GONE);
        pick(lines, 0);
        // The line choice finishes off the main thread, so the test waits until the search screen
        // is back.
        waitFor(() -> HomeButtonsJobsTest.shown(main) instanceof SearchFragment);
        assertEquals("12A - Évora - Montemor-o-Novo", text(R.id.line_tv));

        // With the origin erased and only the line chosen, search opens the line screen, marked as
        // coming from search, on its outbound trip from Hospital.
        click(R.id.erase_origin);
        assertEquals("", text(R.id.text_origin));
        click(R.id.search_bt);
        LineFragment line = (LineFragment) HomeButtonsJobsTest.shown(main);
        assertTrue(line.isFromSearch());
        assertEquals("Évora - Hospital", text(R.id.origin_tv));
    }

    @Test
    public void nearMeWaitingForALocationEndsWhenTheAppIsLeft() throws Exception
    {
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known location makes near me wait for a fresh fix.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        searchList(R.id.layout_origin, "");
        click(R.id.fab_near_me);
        assertEquals(main.getString(R.string.loading_near_stops), AppTestSupport.latestToastText());

        // Closing the activity must end that wait. No toast may appear while the looper advances 3
        // seconds.
        app.close(main);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Taps the map view at a point, as a finger does.
     */
    private void tap(MapView mapView, float x, float y)
    {
        // A down and an up at the same time and point make a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    @Test
    public void searchListChoosesByFiltersOnTheNearMeMapAndByAddress() throws Exception
    {
        ListView stops = searchList(R.id.layout_destination, "");
        click(R.id.btn_filter);
        ListView concelhos = main.findViewById(R.id.list_concelho);
        // Steps through the concelho list until it finds the index of Arraiolos.
        int arraiolos = 0;
        while (!concelhos.getItemAtPosition(arraiolos).toString().equals("Arraiolos")) arraiolos++;
        pick(concelhos, arraiolos);
        assertEquals(arraiolos, concelhos.getCheckedItemPosition());
        click(R.id.apply_filter_bt);
        // The filter button label gains the number of filters applied, here 1, and leaves only
        // stop 704.
        assertEquals(main.getString(R.string.filters) + " (1)", text(R.id.btn_filter));
        assertTrue(main.findViewById(R.id.btn_filter).isClickable());
        assertEquals(1, stops.getAdapter().getCount());
        assertEquals(704, ((Stop) stops.getAdapter().getItem(0)).getId());
        click(R.id.btn_filter);
        // Clearing the filters and going back restores the plain label and all 5 stops.
        click(R.id.clear_filter_tv);
        main.onBackPressed();
        app.settle();
        assertEquals(main.getString(R.string.filters), text(R.id.btn_filter));
        assertEquals(5, stops.getAdapter().getCount());

        // Near me shows the stops within 2 km; a tap on a pin's window picks it.
        click(R.id.fab_near_me);
        // Near me used the last known location set in setUp, and no update listener remains after
        // the map opens.
        assertTrue(HomeButtonsJobsTest.locationListeners().isEmpty());
        MapView mapView = (MapView) HomeButtonsJobsTest.shown(main).getView();
        GoogleMap map = HomeButtonsJobsTest.map(mapView, app);
        List<Marker> markers = HomeButtonsJobsTest.markers(map);
        // Three stops lie within 2 km of the terminal.
        assertEquals(3, markers.size());
        Point pin = map.getProjection().toScreenLocation(markers.get(2).getPosition());
        // A tap 5 px above the pin's screen point lands on the pin and opens its info window.
        tap(mapView, pin.x, pin.y - 5);
        assertTrue(markers.get(2).isInfoWindowShown());
        // The map centred the pin; its window stands above it.
        pin = map.getProjection().toScreenLocation(markers.get(2).getPosition());
        // The window sits above the pin, so the tap goes 45 dp higher, converted to pixels with
        // the screen density. It picks that stop as the destination.
        tap(mapView, pin.x, pin.y - 45 * main.getResources().getDisplayMetrics().density);
        assertTrue(HomeButtonsJobsTest.shown(main) instanceof SearchFragment);
        assertEquals(markers.get(2).getTitle(), text(R.id.text_destination));
        assertEquals("Évora - Porta de Avis", text(R.id.text_destination));

        // An address that no stop matches, then the stops within 500 m of it.
        searchList(R.id.layout_origin, "Rua de Avis");
        waitFor(() -> main.findViewById(R.id.places_row).getVisibility() == View.VISIBLE);
        click(R.id.places_row);
        ListView places = main.findViewById(R.id.listview_places);
        // The first place opens the place screen, which lists the one stop within 500 m. Picking
        // it fills the origin.
        places.getAdapter().getView(0, null, places).performClick();
        app.settle();
        assertTrue(HomeButtonsJobsTest.shown(main) instanceof PlaceStopFragment);
        assertEquals("Rua de Avis", text(R.id.tv_place));
        ListView near = main.findViewById(R.id.near_stops);
        assertEquals(1, near.getAdapter().getCount());
        pick(near, 0);
        assertTrue(HomeButtonsJobsTest.shown(main) instanceof SearchFragment);
        assertEquals("Évora - Porta de Avis", text(R.id.text_origin));
    }
}
