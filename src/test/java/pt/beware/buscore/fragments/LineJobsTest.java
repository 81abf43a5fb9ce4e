/*
 * Follows a line from the next stops screen into the line screen and back out to a stop, checking
 * what the bottom and top tab layouts show. The bottom tabs switch between the stop table and the
 * map, and the top tabs switch between the outbound and return trips. The trip chosen on top
 * carries across the bottom tabs. The test reaches the line through
 * HomeButtonsJobsTest.nearMeInEvora and reads map markers with that class's reflection helper.
 */
package pt.beware.buscore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.AppTestSupport;
import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: a line tapped in the next stops opens the line screen (spine, map, going and
 * return), whose stop tap opens that stop's next stops for the line.
 */
@RunWith(RobolectricTestRunner.class)
public class LineJobsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Before
    public void setUp()
    {
        // Near me needs fine location, and the test starts from it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private String text(MainActivity main, int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Selects a tab by its index, then settles so the screen it shows is built before the test
     * reads it.
     */
    private void select(MainActivity main, int tabLayoutId, int tab)
    {
        ((TabLayout) main.findViewById(tabLayoutId)).getTabAt(tab).select();
        app.settle();
    }

    private List<String> titles(List<Marker> markers)
    {
        // Marker titles in the order the map holds them, which is the trip order shown in their
        // numbered titles.
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void lineScreenShowsTheTripBothWaysAndAStopTapOpensItsNextStops() throws Exception
    {
        MainActivity main = HomeButtonsJobsTest.nearMeInEvora(app);
        AppTestSupport.clickableText(main, "12A - Évora - Montemor-o-Novo").performClick();
        app.settle();

        LineFragment line = (LineFragment) HomeButtonsJobsTest.shown(main);
        // Opened from next stops, so the line screen does not report coming from search.
        assertFalse(line.isFromSearch());
        assertEquals("12A", text(main, R.id.line_tv));
        assertEquals("Évora - Hospital", text(main, R.id.origin_tv));
        assertEquals("Montemor-o-Novo - Largo", text(main, R.id.destination_tv));
        TableLayout table = main.findViewById(R.id.table);
        // The outbound stop table for this trip shows a single row.
        assertEquals(1, table.getChildCount());

        // Bottom tab 1 shows the map. Its markers are numbered in outbound order, from Hospital
        // through the terminal to Montemor-o-Novo.
        select(main, R.id.tabLayout_bottom, 1);
        // The MapView is the first child placed in map_container.
        MapView mapView = (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
        assertEquals(List.of("1 - Évora - Hospital", "2 - Évora - Terminal Rodoviário", "3 - Montemor-o-Novo - Largo"),
                titles(HomeButtonsJobsTest.markers(HomeButtonsJobsTest.map(mapView, app))));

        // Top tab 1 is the return trip. The same map view now holds the markers in the reverse
        // order, read again once the map is ready.
        select(main, R.id.tabLayout_top, 1);
        assertEquals(List.of("1 - Montemor-o-Novo - Largo", "2 - Évora - Terminal Rodoviário", "3 - Évora - Hospital"),
                titles(HomeButtonsJobsTest.markers(HomeButtonsJobsTest.map(mapView, app))));

        // Going back to the table with bottom tab 0 keeps the return trip, so origin and
        // destination are swapped.
        select(main, R.id.tabLayout_bottom, 0);
        assertEquals("Montemor-o-Novo - Largo", text(main, R.id.origin_tv));
        assertEquals("Évora - Hospital", text(main, R.id.destination_tv));

        // The terminal, on the return trip: only that trip of 12A, though line 1 calls there too.
        table = main.findViewById(R.id.table);
        // Taps the single return row. The next stops screen that opens lists only 12A's return
        // trip at that stop.
        table.getChildAt(0).performClick();
        app.settle();
        assertTrue(HomeButtonsJobsTest.shown(main) instanceof NextStopsFragment);
        List<String> texts = AppTestSupport.visibleTexts(main);
        assertEquals(List.of("Évora - Terminal Rodoviário", "12A - Montemor-o-Novo - Évora"), texts.subList(texts.size() - 2, texts.size()));

        // The line again from there: a second line screen over the first one builds its own tabs.
        AppTestSupport.clickableText(main, "12A - Montemor-o-Novo - Évora").performClick();
        app.settle();
        assertEquals("Montemor-o-Novo - Largo", text(main, R.id.origin_tv));
        assertEquals(1, ((TableLayout) main.findViewById(R.id.table)).getChildCount());
        // Opened on its return trip: the top bar shows Return, and Outbound switches back.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabLayout_top)).getSelectedTabPosition());
        select(main, R.id.tabLayout_top, 0);
        assertEquals("Évora - Hospital", text(main, R.id.origin_tv));
    }
}
