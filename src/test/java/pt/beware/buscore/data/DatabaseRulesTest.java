/*
 * Tests how DatabaseHelper and Data read back rows saved from Gson-parsed JSON on the main
 * database. It covers the order of lines by the digits in their codes, stops per direction ordered
 * by path position, and line lookup by id and direction. It also covers zone order by the
 * Portuguese collator, the CICs left for favorites, and the pruning of favorites whose stops or
 * line are gone. setUp binds Data to no CIC and opens a helper, which tearDown closes.
 */
package pt.beware.buscore.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Network data is stored as the server client stores it (Gson objects through Data) on the main
 * database, and read back through the helper's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    private DatabaseHelper helper;

    @Before
    public void setUp() {
        // Data.init(null) binds Data to the main database, the one the helper reads as well.
        Data.init(null);
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        helper.close();
    }

    private static <T> List<T> json(String json, Type type) {
        // Gson's fromJson reads leniently, so the single-quoted JSON in these tests parses.
        return new Gson().fromJson(json, type);
    }

    private void saveNetwork(String lines) {
        Data data = Data.getInstance();
        // Zone 1 is saved before the stops, so stops 1 and 2, which refer to it by id only, read
        // back with its name; stop 3 has no zone.
        data.saveOperatorZones(json("[{'id':1,'name':'Centro'}]", new TypeToken<List<OperatorZone>>() {}.getType()));
        data.saveStops(json("[{'id':1,'name':'Alto','zone':{'id':1}},{'id':2,'name':'Baixa','zone':{'id':1}},"
                + "{'id':3,'name':'Cais'}]", new TypeToken<List<Stop>>() {}.getType()));
        data.saveLines(json(lines, new TypeToken<List<Line>>() {}.getType()));
    }

    private static List<String> codes(List<Line> lines) {
        List<String> codes = new ArrayList<>();
        for (Line l : lines) codes.add(l.getCompanyId());
        return codes;
    }

    @Test
    public void linesAreOrderedByTheDigitsOfTheirCodeAndCarryTheirStops() {
        // The codes carry the digits 15, 3 and 12, plus none for Expresso. Ordered by those
        // numbers they read L3, 12A, A1B5, with Expresso, which has no digits, last.
        saveNetwork("[{'id':1,'companyId':'Expresso'},{'id':2,'companyId':'A1B5'},{'id':3,'companyId':'L3'},"
                + "{'id':4,'companyId':'12A','stopLines':[{'stop':{'id':2},'orderPath':2,'isReturn':false},"
                + "{'stop':{'id':3},'orderPath':1,'isReturn':true},{'stop':{'id':1},'orderPath':1,'isReturn':false}]}]");

        List<Line> lines = Data.getInstance().getAllLines();
        assertEquals(Arrays.asList("L3", "12A", "A1B5", "Expresso"), codes(lines));

        List<Stop> going = lines.get(1).getStops(false);
        assertEquals(2, going.size());
        assertEquals("Alto", going.get(0).getStopName());
        assertEquals("Baixa", going.get(1).getStopName());
        assertEquals("Centro", going.get(0).getZone().getName());
        assertEquals("Cais", lines.get(1).getStops(true).get(0).getStopName());
        // Stop 2 appears on one line only, so its stop-line collection has one entry.
        assertEquals(1, Data.getInstance().getStop(2).getStopLineCollection().size());
    }

    @Test
    public void lineByIdAndOrientationTakesTheOtherVariant() {
        saveNetwork("[{'id':5,'companyId':'5','name':'Ida','hasReturn':false,'operatorId':1},"
                + "{'id':5,'companyId':'5','name':'Volta','hasReturn':true,'operatorId':1},"
                + "{'id':7,'companyId':'7','name':'Outra','hasReturn':false,'operatorId':2}]");

        // Both variants share id 5. Asking with true returns Ida, whose hasReturn is false, and
        // asking with false returns Volta, so the flag selects the variant with the other
        // orientation.
        assertEquals("Ida", helper.getLine(5, true).getName());
        assertEquals("Volta", helper.getLine(5, false).getName());
        // An id with no line gives null.
        assertNull(helper.getLine(6, true));
        assertArrayEquals(new String[]{"Ida (Ida)", "Volta (Volta)"}, helper.getLinesArrayOfOperatorID(1));
    }

    @Test
    public void zonesAreOrderedWithThePortugueseCollator() {
        Data.getInstance().saveOperatorZones(json("[{'id':1,'name':'Zambujal'},{'id':2,'name':'Évora'},"
                + "{'id':3,'name':'Faro'},{'id':4,'name':'beja'}]", new TypeToken<List<OperatorZone>>() {}.getType()));

        List<String> names = new ArrayList<>();
        for (OperatorZone z : Data.getInstance().getAllOperatorZones()) names.add(z.getName());
        // The collator ignores case and accent at this level, so beja comes first and Évora comes
        // before Faro. A plain string sort would put both beja and Évora after Zambujal.
        assertEquals(Arrays.asList("beja", "Évora", "Faro", "Zambujal"), names);
    }

    @Test
    public void remainingCICsAreTheOthersWithADatabase() {
        CIC norte = new CIC(1, "Norte"), sul = new CIC(2, "Sul"), ilhas = new CIC(3, "Ilhas");
        VersionsManager.saveCICs(Arrays.asList(norte, sul, ilhas));
        // None of the three CICs has a database yet, so none is offered.
        assertTrue(helper.getRemainingCICsForFavorites().isEmpty());

        Data.init(sul);
        // Reading stops through Data after init opens that CIC's database, so Sul and Norte each
        // get one while Ilhas gets none.
        Data.getInstance().getAllStops();
        Data.init(norte);
        Data.getInstance().getAllStops();
        SPManager.saveCurrentCIC(norte);

        // With Norte current, only Sul is left: Ilhas has no database and the current CIC is left
        // out.
        List<CIC> remaining = helper.getRemainingCICsForFavorites();
        assertEquals(1, remaining.size());
        assertEquals(2, remaining.get(0).getId());
    }

    @Test
    public void favoritesWhoseStopsOrLineAreGoneAreDeleted() {
        saveNetwork("[{'id':4,'companyId':'12A'}]");
        FavoritesManager.createFavorite(1, -1, -1, 1, 2, "12A", null);
        FavoritesManager.createFavorite(2, -1, -1, 1, 99, null, null);
        FavoritesManager.createFavorite(3, -1, -1, 1, 2, "99", null);
        // Favorite 4 also names stop 99 but carries CIC 4, and the check below keeps it.
        FavoritesManager.createFavorite(4, -1, -1, 1, 99, null, new CIC(4, "Ilhas"));

        // checkAndDeleteFavorites returns the favorites it deleted, here 2 and 3.
        List<Favorite> removed = Data.getInstance().checkAndDeleteFavorites(-1);

        assertEquals(2, removed.size());
        List<Favorite> kept = FavoritesManager.getAllFavorites();
        assertEquals(2, kept.size());
        assertEquals(1, kept.get(0).getId());
        assertEquals(4, kept.get(1).getId());
    }
}
