package pt.beware.buscore.data;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;

import static org.junit.Assert.assertEquals;

/**
 * A CIC database left at version 30 is upgraded when Data first opens it. The shipped flavor has
 * CICs, so this covers the CIC numbering; Config reads only resources and has no non-CIC switch.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void favoritesMoveToSharedPreferencesAndNotificationsBecomeActive() {
        CIC cic = new CIC(7, "Norte");
        VersionsManager.saveCICs(Collections.singletonList(cic));
        SPManager.saveCurrentCIC(cic);
        FavoritesManager.createFavorite(1, 3, 4, -1, -1, null, null);

        File file = RuntimeEnvironment.getApplication().getDatabasePath("db_cic_7");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Favorite (id INTEGER PRIMARY KEY, idCompanyLine VARCHAR, idOrig INTEGER,"
                + " idDest INTEGER, stopOrigId INTEGER DEFAULT -1, stopDestId INTEGER DEFAULT -1)");
        db.execSQL("INSERT INTO Favorite VALUES (10, '12', 5, 6, NULL, NULL)");
        db.execSQL("INSERT INTO Favorite VALUES (20, NULL, 5, NULL, 7, 9)");
        db.execSQL("INSERT INTO Favorite VALUES (30, NULL, 5, NULL, 7, NULL)");
        db.execSQL("CREATE TABLE bnotification (id INTEGER PRIMARY KEY, title VARCHAR, message VARCHAR,"
                + " date BIGINT, seen BOOLEAN)");
        db.execSQL("INSERT INTO bnotification VALUES (-1, 'Default', '', 0, 0)");
        db.execSQL("INSERT INTO bnotification VALUES (2, 'Strike', 'No buses', 5, 0)");
        db.setVersion(30);
        db.close();

        Data.init(cic);
        List<BNotification> unseen = Data.getInstance().getUnseenNotifications();

        // The default notification (-1) is deleted; the old one gains active = 1
        assertEquals(1, unseen.size());
        assertEquals(2, unseen.get(0).getId());

        // With CICs the old ids are dropped: numbering goes on after the stored favorite, and the
        // row with a half pair is not moved
        List<Favorite> favorites = FavoritesManager.getAllFavorites();
        assertEquals(3, favorites.size());
        Favorite zonePair = favorites.get(1);
        assertEquals(2, zonePair.getId());
        assertEquals(7, zonePair.getCicId());
        assertEquals(5, zonePair.getStopOrigId());
        assertEquals(6, zonePair.getStopDestId());
        assertEquals(-1, zonePair.getBusStopOrigId());
        assertEquals("12", zonePair.getCompanyId());
        Favorite stopPair = favorites.get(2);
        assertEquals(3, stopPair.getId());
        assertEquals(7, stopPair.getBusStopOrigId());
        assertEquals(9, stopPair.getBusStopDestId());
        assertEquals(7, stopPair.getCicId());
    }
}
