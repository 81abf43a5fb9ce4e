/*
 * Tests the start from the launcher. On a first launch the splash lists the server's CICs.
 * Confirming one finishes the splash and opens home with that CIC's name, its id stored and its
 * stops loaded. The second test covers two cases that stop the start: no active network, which
 * ends in a toast, and a current CIC the server no longer lists, which ends in a dialog while the
 * splash stays open.
 */
package pt.beware.buscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.data.VersionsManager;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.fragments.HomeFragment;
import pt.beware.buscore.misc.SharedObjects;

/**
 * Job 1: the app's start from the launcher against the operator server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void firstStartListsTheServersCICsAndTheChosenOneOpensHome()
    {
        SplashScreen splash = app.launch(SplashScreen.class, null);
        assertTrue(AppTestSupport.visibleTexts(splash).containsAll(List.of("Alentejo Central", "Baixo Alentejo")));

        app.confirmCIC(splash, "Baixo Alentejo");
        // Confirming a CIC finishes the splash, and openHome then takes home from it.
        assertTrue(splash.isFinishing());
        MainActivity main = app.openHome(splash);

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(shown instanceof HomeFragment);
        assertTrue(AppTestSupport.visibleTexts(main).containsAll(List.of("Baixo Alentejo", main.getString(R.string.welcome))));
        // Baixo Alentejo is stored as current CIC 8, and its three stops 801 to 803 are loaded.
        assertEquals(8, SPManager.getCurrentCIC().getId());
        assertEquals(Set.of(801, 802, 803), SharedObjects.getInstance().getAllStopsMap().keySet());
    }

    @Test
    public void startWithoutDataOrServerShowsWhyItCannotGoOn()
    {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline launch, since the
        // next launch needs it to reach the server.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen offline = app.launch(SplashScreen.class, null);
        // With no active network the splash shows the no-internet toast.
        assertEquals(offline.getString(R.string.general_no_internet), AppTestSupport.latestToastText());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // A current CIC that the server no longer lists leaves no data to use.
        VersionsManager.saveCICs(new ArrayList<>(List.of(new CIC(99, "Extinta"))));
        // CIC 99 is made current, but the server's list does not hold it.
        SPManager.saveCurrentCIC(99);
        SplashScreen fatal = app.launch(SplashScreen.class, null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(fatal.getString(R.string.message_error_downloading), message.getText().toString());
        // The splash stays open behind the error dialog instead of going on to home.
        assertFalse(fatal.isFinishing());
    }
}
