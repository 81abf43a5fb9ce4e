/*
 * Drives the home screen's near-me and favorites buttons in Robolectric and checks what the user
 * then sees. Each test places the device with locate, starts the app on home for a CIC through the
 * AppTestSupport rule, clicks a button and settles. It then reads the fragment in the main
 * container, the visible texts, the latest toast, or the map markers. LineJobsTest and
 * SearchJobsTest reuse the static helpers here (locate, nearMeInEvora, shown, map, markers,
 * locationListeners), so changing their behaviour changes those tests too.
 */
package pt.beware.buscore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import pt.beware.buscore.AppTestSupport;
import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.FavoritesManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.CIC;

/**
 * Jobs 4, 5 and 9 from home: near me opens the stops within 2 km with their lines, over the map of
 * the nearest one, or says why it can't; favorites lists the current CIC's.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsJobsTest
{
    /**
     * Provides the app lifecycle and UI helpers used throughout: startToHome, settle, close,
     * clickableText, visibleTexts and latestToastText.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Before
    public void setUp()
    {
        // Grants fine location before every test, so the near-me flows run with the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Puts the device at the given place, with GPS on or off.
     */
    static void locate(double latitude, double longitude, boolean gpsOn)
    {
        // Works on the application's LocationManager through its Robolectric shadow, so whatever
        // the app reads from this manager sees the place set here.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamps the fix with the current time, so it reads as a fresh location.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        // The network provider is always disabled, so GPS alone decides. With gpsOn false, no
        // provider is enabled, and near me answers location_disabled.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The last known GPS location is set even when GPS is off, so the off case is decided by
        // the provider state alone.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * From home, near me by the Évora bus terminal, to the next stops screen.
     */
    static MainActivity nearMeInEvora(AppTestSupport app)
    {
        // These coordinates sit beside the Évora terminal, with GPS on, so three Évora stops fall
        // within 2 km.
        locate(38.5667, -7.9126, true);
        MainActivity main = app.startToHome("Alentejo Central");
        main.findViewById(R.id.home_btn_near_me).performClick();
        // Runs the pending work of the click, including the fragment change, before the caller
        // inspects the screen.
        app.settle();
        return main;
    }

    static Fragment shown(MainActivity main)
    {
        // The fragment now in the main container, which is how each test tells which screen is
        // showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * The map that a map view shows, once ready.
     */
    static GoogleMap map(MapView mapView, AppTestSupport app)
    {
        // A one-element array lets the lambda store the map. If the map never becomes ready during
        // settle, the result is null.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(googleMap -> map[0] = googleMap);
        app.settle();
        return map[0];
    }

    /**
     * The markers of a map, which it keeps to itself.
     */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception
    {
        // Reads the map's private "markers" field by reflection, because the test needs the
        // markers themselves. getDeclaredField throws if the class has no such field.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map);
    }

    @Test
    public void nearMeListsTheNearStopsWithTheirLinesOverTheNearestStopsMap() throws Exception
    {
        MainActivity main = nearMeInEvora(app);

        assertTrue(shown(main) instanceof NextStopsFragment);
        // Nearest first, each with the lines that call there; Arraiolos and Montemor-o-Novo are far.
        List<String> texts = AppTestSupport.visibleTexts(main);
        // Compares only the last 11 visible texts. Each stop comes first, followed by the lines
        // that call there, one entry per direction, with the terminal first as the nearest.
        assertEquals(List.of("Évora - Terminal Rodoviário", "1 - Évora - Arraiolos", "1 - Arraiolos - Évora",
                "12A - Évora - Montemor-o-Novo", "12A - Montemor-o-Novo - Évora", "Évora - Hospital",
                "12A - Évora - Montemor-o-Novo", "12A - Montemor-o-Novo - Évora", "Évora - Porta de Avis",
                "1 - Évora - Arraiolos", "1 - Arraiolos - Évora"), texts.subList(texts.size() - 11, texts.size()));

        // The stop map is a child fragment of the next stops screen, placed in its map_container.
        StopMapFragment map = (StopMapFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.map_container);
        List<Marker> markers = markers(map((MapView) map.getView(), app));
        // Only one marker appears, on the nearest stop, at the latitude set by locate.
        assertEquals(1, markers.size());
        assertEquals("Évora - Terminal Rodoviário", markers.get(0).getTitle());
        assertEquals(38.5667, markers.get(0).getPosition().latitude, 1e-9);
        // Home, left, no longer follows the location.
        assertTrue(locationListeners().isEmpty());
    }

    static List<LocationListener> locationListeners()
    {
        // The listeners currently registered for location updates, as recorded by the
        // LocationManager shadow.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners();
    }

    @Test
    public void nearMeSaysWhenNoStopIsNearOrTheLocationIsOff()
    {
        // These coordinates are far from every stop of the CIC, so near me ends in a
        // no_stops_nearby toast and the app stays on home.
        locate(38.7105, -9.1366, true);
        MainActivity main = app.startToHome("Alentejo Central");
        main.findViewById(R.id.home_btn_near_me).performClick();
        app.settle();
        assertEquals(main.getString(R.string.no_stops_nearby), AppTestSupport.latestToastText());
        assertTrue(shown(main) instanceof HomeFragment);

        // The same place as the terminal, but with GPS off, gives location_disabled instead.
        locate(38.5667, -7.9126, false);
        main.findViewById(R.id.home_btn_near_me).performClick();
        app.settle();
        assertEquals(main.getString(R.string.location_disabled), AppTestSupport.latestToastText());
        assertTrue(shown(main) instanceof HomeFragment);

        // Near stops found while offline are not shown.
        locate(38.5667, -7.9126, true);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline. Even with stops in range, the
        // app shows main_search_no_internet and stays on home.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.home_btn_near_me).performClick();
        app.settle();
        assertEquals(main.getString(R.string.main_search_no_internet), AppTestSupport.latestToastText());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void nearMeWaitingForALocationEndsWhenTheAppIsLeft()
    {
        MainActivity main = app.startToHome("Alentejo Central");
        // GPS is on, but this test sets no last known location, so near me has to wait for a fix
        // and announces loading_near_stops.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.home_btn_near_me).performClick();
        assertEquals(main.getString(R.string.loading_near_stops), AppTestSupport.latestToastText());

        // Closing the activity should end that wait. The toast count taken after closing must not
        // grow while the main looper advances 2 seconds.
        app.close(main);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void favoritesListsTheCurrentCICsOnesOrSaysThereAreNone()
    {
        MainActivity main = app.startToHome("Alentejo Central");
        main.findViewById(R.id.home_btn_favorites).performClick();
        app.settle();
        assertTrue(AppTestSupport.visibleTexts(main).contains(main.getString(R.string.no_favorites_string)));

        // Goes back to home, so the second click rebuilds the favorites list with the new entries.
        main.onBackPressed();
        app.settle();
        // One favorite is saved for the current CIC and one for CIC 8. Only the current CIC's
        // favorite should appear: line "1" followed by two stop names.
        FavoritesManager.createFavorite(1, 701, 704, -1, -1, "1", SPManager.getCurrentCIC());
        FavoritesManager.createFavorite(2, 801, 803, -1, -1, "2", new CIC(8, "Baixo Alentejo"));
        main.findViewById(R.id.home_btn_favorites).performClick();
        app.settle();
        List<String> texts = AppTestSupport.visibleTexts(main);
        assertEquals(List.of("1", "Évora - Terminal Rodoviário", "Arraiolos"), texts.subList(texts.size() - 3, texts.size()));
        assertFalse(texts.contains(main.getString(R.string.no_favorites_string)));
    }
}
