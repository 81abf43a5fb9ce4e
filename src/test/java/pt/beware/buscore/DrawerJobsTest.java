/*
 * Tests the drawer's contacts and information screens, starting from a home already open at
 * Alentejo Central. Each test picks a drawer entry, lets the screen settle and checks the shown
 * texts. For contacts it also checks the intent that each tapped item starts. setUp opens the
 * drawer before every test, so its entries can be clicked at once.
 */
package pt.beware.buscore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Jobs 10 and 11: contacts and information, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();
    private MainActivity main;

    @Before
    public void setUp()
    {
        main = app.startToHome("Alentejo Central");
        // Tapping the home menu icon opens the drawer, whose entries each test clicks next.
        main.findViewById(R.id.home_menu_icon).performClick();
    }

    @Test
    public void contactsCallAfterConfirmingAndSendTheirIntents()
    {
        main.findViewById(R.id.nav_contact).performClick();
        app.settle();
        assertTrue(AppTestSupport.visibleTexts(main).containsAll(List.of(main.getString(R.string.title_contacts),
                "Terminal de Évora", "Avenida Túlio Espanca, 7005-840 Évora")));

        // CALL_PHONE is granted before the number is tapped, so confirming the dialog can lead to
        // a started call.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppTestSupport.clickableText(main, "266 000 700").performClick();
        // The tap only opens a confirmation dialog; the call intent is started once its positive
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The shown "266 000 700" becomes "tel:+351266000700": the spaces are dropped and the +351
        // prefix is added.
        assertEquals("tel:+351266000700", call.getDataString());

        AppTestSupport.clickableText(main, "evora@transportesdosul.example").performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so each check
        // reads the intent from the tap just made.
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"evora@transportesdosul.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        AppTestSupport.clickableText(main, "transportesdosul.example/evora").performClick();
        assertEquals("https://transportesdosul.example/evora", shadowOf(main).getNextStartedActivity().getDataString());

        AppTestSupport.clickableText(main, "Ver no mapa").performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        // The map intent is a geo URI that queries latitude,longitude, and its component is set to
        // the maps app's package.
        assertEquals("geo:0,0?q=38.5667,-7.9126", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
    }

    @Test
    public void informationRowOpensItsContent()
    {
        main.findViewById(R.id.nav_information).performClick();
        app.settle();
        // Each row shows the title of the content that it opens.
        assertTrue(AppTestSupport.visibleTexts(main).containsAll(List.of(main.getString(R.string.title_informations),
                "Fares", "Bicycles")));

        // Tapping the row opens the content that the row's title names, and the next check finds
        // that title along with the content's text.
        AppTestSupport.clickableText(main, "Fares").performClick();
        app.settle();
        assertTrue(AppTestSupport.visibleTexts(main).containsAll(List.of("Fares", "Évora town ticket: €1.50.")));
    }
}
