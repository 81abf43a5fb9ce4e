/*
 * Tests the home screen. One test changes the current CIC from home and checks which favorites
 * survive, the warning toast, the new name and the loaded stops. The other stores an unseen
 * notification before home opens, then checks its count and that the menu icon opens the drawer.
 */
package pt.beware.buscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.FavoritesManager;
import pt.beware.buscore.data.VersionsManager;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.misc.SharedObjects;

/**
 * Jobs 2 and 3: home, and changing the CIC from it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void changingCICDropsTheFavoritesThatTheNewOneLacks()
    {
        MainActivity main = app.startToHome("Alentejo Central");
        // Both favorites belong to CIC 8. The first uses stops 801 and 803, which that CIC's stop
        // set holds, while the second uses 701 and 702, which it lacks.
        FavoritesManager.createFavorite(1, 801, 803, 0, 0, "2", VersionsManager.getCIC(8));
        FavoritesManager.createFavorite(2, 701, 702, 0, 0, "1", VersionsManager.getCIC(8));

        main.findViewById(R.id.cic_container).performClick();
        app.settle();
        // Tapping the CIC container and confirming Baixo Alentejo switches the current CIC, which
        // loads its stops and prunes its favorites.
        app.confirmCIC(main, "Baixo Alentejo");

        // Only favorite 1 remains, because 701 and 702 are not among the stops 801 to 803 checked
        // below.
        assertEquals(List.of(1), FavoritesManager.getFavoritesOfCIC(8).stream().map(Favorite::getId).collect(Collectors.toList()));
        assertEquals(main.getString(R.string.warning_favorites_were_removed), AppTestSupport.latestToastText());
        assertTrue(AppTestSupport.visibleTexts(main).contains("Baixo Alentejo"));
        assertEquals(Set.of(801, 802, 803), SharedObjects.getInstance().getAllStopsMap().keySet());
    }

    @Test
    public void homeShowsTheUnseenNotificationsAndItsMenuOpensTheDrawer()
    {
        SplashScreen splash = app.launch(SplashScreen.class, null);
        app.confirmCIC(splash, "Alentejo Central");
        // The notification is stored after the CIC is confirmed but before home opens, so home's
        // unseen count reads "1".
        Data.getInstance().createNotification(new BNotification(1, "Greve", "Sem serviço amanhã", System.currentTimeMillis()));
        MainActivity main = app.openHome(splash);

        assertTrue(AppTestSupport.visibleTexts(main).containsAll(List.of(main.getString(R.string.app_name),
                main.getString(R.string.welcome), "1")));
        main.findViewById(R.id.home_menu_icon).performClick();
        // The drawer slides in as frames are drawn; Robolectric draws none, so one is drawn here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // computeScroll moves the drawer by the second just idled; without it the drawer stays
        // shut and isDrawerOpen fails.
        drawer.computeScroll();
        app.settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
