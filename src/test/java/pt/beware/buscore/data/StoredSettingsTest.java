/*
 * Checks that the app's stored settings survive a save and a read through SPManager and
 * VersionsManager under Robolectric. The current CIC is saved as an id and read back by looking it
 * up in the CIC list that VersionsManager stored, so these tests store that list first. The tests
 * also cover version bookkeeping, the language default and the stored location. Only the default
 * locale is JVM-wide state here, so it is saved when the test object is built and restored after
 * each test.
 */
package pt.beware.buscore.data;

import android.location.Location;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import pt.beware.buscore.domain.CIC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {

    /**
     * Captured when the test object is built, before any test changes the default locale, so
     * restoreLocale can put back the value the JVM started with.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Locale.setDefault changes the whole JVM, so without this the language test would leak
        // its last locale into later tests.
        Locale.setDefault(locale);
    }

    /** As the server sends it: server versions only. */
    private static CIC serverCIC(int id, String name, int version) {
        // Builds the CIC from JSON the way a server reply would arrive, setting only the id, the
        // name and the four server versions, all to the same number. For example, serverCIC(1,
        // "Norte", 3) gives server stops, schedules, categories and contacts versions of 3, and
        // leaves the local versions out of the JSON.
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\",\"serverStopsVersion\":" + version
                + ",\"serverSchedulesVersion\":" + version + ",\"serverCategoriesVersion\":" + version
                + ",\"serverContactsVersion\":" + version + "}", CIC.class);
    }

    @Test
    public void currentCICComesFromTheStoredList() {
        // Nothing is stored yet at the start of the test, so both CICs below come only from
        // saveCICs.
        assertEquals(0, VersionsManager.getCICs().size());
        VersionsManager.saveCICs(Arrays.asList(serverCIC(1, "Norte", 2), serverCIC(2, "Sul", 2)));

        // Saving id 2 resolves to the stored entry named "Sul".
        SPManager.saveCurrentCIC(2);
        assertEquals("Sul", SPManager.getCurrentCIC().getName());

        // Only the id is stored: a CIC missing from the list is no current CIC
        SPManager.saveCurrentCIC(5);
        assertNull(SPManager.getCurrentCIC());

        // Each read closes the file that it opened.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 200; i++) VersionsManager.getCICs();
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    @Test
    public void updatedVersionsAreStoredAndResetToZero() {
        VersionsManager.saveCICs(Arrays.asList(serverCIC(1, "Norte", 3), serverCIC(2, "Sul", 4)));
        SPManager.saveCurrentCIC(1);

        // After setUpdated, the returned CIC has local stops version 3, equal to its server
        // version. The stored CIC 1 also reads contacts version 3, while CIC 2, which was never
        // updated, still reads 0.
        CIC updated = CIC.setUpdated(SPManager.getCurrentCIC());
        assertEquals(3, updated.getStopsVersion());
        assertEquals(3, VersionsManager.getCIC(1).getContactsVersion());
        assertEquals(0, VersionsManager.getCIC(2).getStopsVersion());

        // After the reset, every local version reads 0, but the server version stays 3, so the
        // next comparison again finds the CIC out of date.
        VersionsManager.resetVersions();
        CIC current = SPManager.getCurrentCIC();
        assertEquals(0, current.getStopsVersion());
        assertEquals(0, current.getSchedulesVersion());
        assertEquals(0, current.getCategoriesVersion());
        assertEquals(0, current.getContactsVersion());
        assertEquals(3, current.getServerStopsVersion());
    }

    @Test
    public void languageDefaultsByCountryUntilOneIsChosen() {
        // The shipped flavor is multi-language
        Locale.setDefault(new Locale("es", "ES"));
        // With no language chosen, es_ES gives "en", pt_PT gives "pt", and a bare "en" with no
        // country still gives "pt".
        assertEquals("en", SPManager.getLanguage());
        Locale.setDefault(new Locale("pt", "PT"));
        assertEquals("pt", SPManager.getLanguage());
        Locale.setDefault(new Locale("en"));
        assertEquals("pt", SPManager.getLanguage());

        // Once a language is set explicitly, it wins over the default locale.
        SPManager.setLanguage("en");
        Locale.setDefault(new Locale("pt", "PT"));
        assertEquals("en", SPManager.getLanguage());
    }

    @Test
    public void locationRoundTrip() {
        assertNull(SPManager.getCurrentLocation());
        Location location = new Location("gps");
        location.setLatitude(38.7223342);
        location.setLongitude(-9.1393366);
        SPManager.setCurrentLocation(location);
        // Setting null after a real location leaves the earlier location stored, which the reads
        // below confirm.
        SPManager.setCurrentLocation(null);

        Location stored = SPManager.getCurrentLocation();
        // A delta of 0 requires the stored coordinates to come back exactly, with no rounding lost
        // in storage.
        assertEquals(38.7223342, stored.getLatitude(), 0);
        assertEquals(-9.1393366, stored.getLongitude(), 0);
        assertEquals("gps", stored.getProvider());
    }
}
