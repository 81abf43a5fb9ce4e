/*
 * Tests NetworkManager's start-up against the operator server started here, recording the
 * NetworkInterface callbacks it makes and the request paths the server saw. setUp swaps the IO and
 * main-thread Rx schedulers for trampoline, so every chain ends inside startServices or
 * selectedCIC and the assertions can follow at once. Cases cover the CIC list on a first start,
 * the download into a CIC's own database, later starts, failing lists and offline starts. The
 * profile without CICs is covered too, where stored versions decide which downloads run.
 */
package pt.beware.buscore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import operatorserver.OperatorServer;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.services.BusServices;

/**
 * The start-up download through NetworkManager and BusServices against the operator server's
 * stand-in, with every Rx scheduler run in place.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest
{
    /**
     * One server serves the whole class: it is started before the first test and stopped after the
     * last.
     */
    private static OperatorServer server;

    private final Recorder recorder = new Recorder();
    private NetworkManager networkManager;

    @BeforeClass
    public static void startServer () throws Exception
    {
        server = OperatorServer.start(OperatorServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer ()
    {
        server.stop();
    }

    @Before
    public void setUp ()
    {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The server's request log is shared across tests, so it is cleared to leave only this
        // test's paths.
        server.requests().clear();
        // Each test gets a fresh manager over a default BusServices; tests that need failures
        // build their own manager over an overriding subclass.
        networkManager = new NetworkManager(new BusServices());
    }

    @After
    public void tearDown () throws Exception
    {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        // Config caches the flavor's profile; the next test reads it afresh.
        Field profile = Config.class.getDeclaredField("profile");
        profile.setAccessible(true);
        profile.set(null, null);
    }

    @Test
    public void withoutCurrentCICTheServerListIsShown ()
    {
        // With no current CIC, the manager asks the server for the CIC list and hands it to
        // showCICList without going further.
        networkManager.startServices(recorder);

        assertEquals(List.of("showCICList"), recorder.events);
        assertEquals(List.of(7, 8), cicIds(recorder.cics));
        // The list is also stored through VersionsManager.
        assertEquals(List.of(7, 8), cicIds(VersionsManager.getCICs()));
    }

    @Test
    public void chosenCICIsStoredInItsOwnDatabaseAndKeptUpToDate ()
    {
        networkManager.startServices(recorder);
        // Choosing CIC 7 downloads its network into db_cic_7, makes it current and then reports
        // networkComplete.
        networkManager.selectedCIC(recorder.cics.get(0), recorder);

        assertEquals(List.of("showCICList", "networkComplete"), recorder.events);
        assertEquals(7, SPManager.getCurrentCIC().getId());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("db_cic_7").exists());
        Data data = Data.getInstance();
        assertEquals(List.of(701, 702, 703, 704, 705), stopIds(data.getAllStops()));
        assertEquals("Évora", data.getOperatorZoneByID(71).getName());
        Line line12AReturn = data.getAllLines().stream().filter(l -> l.getCompanyId().equals("12A") && l.hasReturn()).findFirst().get();
        // The 12A variant with hasReturn true lists its return stops as 705, 701, 703, which
        // differs from their id order.
        assertEquals(List.of(705, 701, 703), stopIds(line12AReturn.getStops(true)));
        MyINFOContact contact = data.getAllContacts().get(0);
        assertEquals(7, contact.getContacts().size());
        assertEquals(2, data.getInfoCategories().size());

        // The next start finds the CIC's downloaded versions current, asks for the list only and
        // keeps those versions in the list it stores again.
        server.requests().clear();
        recorder.events.clear();
        // A new manager acts as the next start and finds CIC 7 stored as current.
        new NetworkManager(new BusServices()).startServices(recorder);
        assertEquals(List.of("networkComplete"), recorder.events);
        // Only the CIC list is requested, with no download following it, because CIC 7's stored
        // versions count as current.
        assertEquals(List.of("/cics?operatorId=1"), server.requests());
        // The list is stored again from the server's reply, yet CIC 7 keeps stops version 5.
        assertEquals(5, VersionsManager.getCIC(7).getStopsVersion());
    }

    @Test
    public void aNewCICWithoutDataIsNotTakenWhenTheCICListFails ()
    {
        networkManager.startServices(recorder);
        networkManager.selectedCIC(recorder.cics.get(0), recorder);
        // Only getCICs is overridden to fail; every other call still reaches the server.
        BusServices offline = new BusServices()
        {
            @Override
            public Single<List<CIC>> getCICs (int operatorId)
            {
                return Single.error(new IOException("down"));
            }
        };

        // Selecting CIC 8 needs the list, and when that fails the manager reports fatalError
        // instead of switching.
        new NetworkManager(offline).selectedCIC(recorder.cics.get(1), recorder);

        assertEquals(List.of("showCICList", "networkComplete", "fatalError"), recorder.events);
        // CIC 7 stays current and its five stops stay readable.
        assertEquals(7, SPManager.getCurrentCIC().getId());
        assertEquals(5, Data.getInstance().getAllStops().size());
    }

    @Test
    public void currentCICMissingFromTheServerListIsFatal ()
    {
        VersionsManager.saveCICs(new ArrayList<>(List.of(new CIC(99, "Extinto"))));
        // The stored current CIC 99 is not in the server's list of 7 and 8, so the start ends with
        // fatalError alone.
        SPManager.saveCurrentCIC(99);

        networkManager.startServices(recorder);

        assertEquals(List.of("fatalError"), recorder.events);
    }

    @Test
    public void offlineGoesOnOnlyWithStoredStops ()
    {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Clearing the active network makes the manager take the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Offline with nothing stored, the first start reports noNetworkData.
        networkManager.startServices(recorder);

        CIC cic = new CIC(7, "Alentejo Central");
        VersionsManager.saveCICs(new ArrayList<>(List.of(cic)));
        SPManager.saveCurrentCIC(cic);
        Data.init(cic);
        Data.getInstance().saveStops(List.of(new Stop(701, "Évora - Terminal Rodoviário", 38.5667, -7.9126, null)));
        // The second offline start has CIC 7 current with one stored stop, which is enough to
        // report networkComplete without any request.
        networkManager.startServices(recorder);

        assertEquals(List.of("noNetworkData", "networkComplete"), recorder.events);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void withoutCICsCurrentVersionsCompleteAtOnce () throws Exception
    {
        // Switches the cached profile to run without CICs; tearDown resets it.
        setHasCICs(false);
        VersionsUpdate stored = new VersionsUpdate();
        stored.setStopsVersion(4);
        stored.setSchedulesVersion(4);
        stored.setCategoriesVersion(2);
        stored.setContactsVersion(3);
        stored.save();

        // With these stored versions the start counts as current: only /versions is asked for, and
        // networkComplete follows with no willUpdate.
        networkManager.startServices(recorder);

        assertEquals(List.of("networkComplete"), recorder.events);
        assertEquals(List.of("/versions?operatorId=1"), server.requests());
    }

    @Test
    public void withoutCICsOutdatedVersionsDownloadInformationContactsThenNetwork () throws Exception
    {
        setHasCICs(false);

        // With no stored versions, willUpdate is reported. Information, contacts and network are
        // then fetched in that order before networkComplete.
        networkManager.startServices(recorder);

        assertEquals(List.of("willUpdate", "networkComplete"), recorder.events);
        assertEquals(List.of("/versions?operatorId=1", "/information?id=1", "/contacts?id=1", "/network?id=1"),
                     server.requests());
        Data data = Data.getInstance();
        assertEquals(List.of(301, 302, 303, 304, 305, 306), stopIds(data.getAllStops()));
        assertEquals("Loja de Setúbal", data.getAllContacts().get(0).getTitle());
        assertEquals(2, data.getInfoCategories().size());
        // After all three downloads, the stored versions count as updated.
        assertTrue(data.getVersionsUpdate().isUpdated());
    }

    @Test
    public void withoutCICsFailedDownloadsAreAskedForAgainOnTheNextStart () throws Exception
    {
        setHasCICs(false);
        // Contacts and information fail here, while the network download still reaches the server.
        BusServices failing = new BusServices()
        {
            @Override
            public Completable getContacts (int id)
            {
                return Completable.error(new IOException("down"));
            }

            @Override
            public Completable getAppInformation (int id)
            {
                return Completable.error(new IOException("down"));
            }
        };
        new NetworkManager(failing).startServices(recorder);
        // The failed downloads do not stop the start, which still reports networkComplete.
        assertEquals(List.of("willUpdate", "networkComplete"), recorder.events);

        server.requests().clear();
        networkManager.startServices(recorder);

        // The next start asks again for information and contacts only; the network downloaded
        // earlier is not fetched again, and the versions then count as updated.
        assertEquals(List.of("/versions?operatorId=1", "/information?id=1", "/contacts?id=1"), server.requests());
        assertTrue(Data.getInstance().getVersionsUpdate().isUpdated());
    }

    private static void setHasCICs (boolean value) throws Exception
    {
        // Reflection sets the private hasCICs field on the profile that Config.getProfile returns.
        Field hasCICs = Config.class.getDeclaredField("hasCICs");
        hasCICs.setAccessible(true);
        hasCICs.set(Config.getProfile(), value);
    }

    private static List<Integer> cicIds (List<CIC> cics)
    {
        return cics.stream().map(CIC::getId).collect(Collectors.toList());
    }

    private static List<Integer> stopIds (List<Stop> stops)
    {
        return stops.stream().map(Stop::getId).collect(Collectors.toList());
    }

    /**
     * Records each callback's name in call order, and keeps the list from showCICList so a test
     * can pass one of its CICs to selectedCIC.
     */
    private static class Recorder implements NetworkInterface
    {
        final List<String> events = new ArrayList<>();
        List<CIC> cics;

        @Override
        public void networkComplete ()
        {
            events.add("networkComplete");
        }

        @Override
        public void noNetworkData ()
        {
            events.add("noNetworkData");
        }

        @Override
        public void fatalError ()
        {
            events.add("fatalError");
        }

        @Override
        public void showCICList (List<CIC> cics)
        {
            this.cics = cics;
            events.add("showCICList");
        }

        @Override
        public void willUpdate ()
        {
            events.add("willUpdate");
        }
    }
}
