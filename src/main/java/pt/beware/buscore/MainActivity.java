/*
 * Hosts every screen of the main app and the state those screens share. onCreate builds one
 * BusServices, binds the drawer and custom action bar views, and puts HomeFragment into
 * main_fragment_container only when there is no saved state, so a recreated activity keeps the
 * fragment the system restored. Fragments call back into it to set or hide the action bar (showing
 * it locks the drawer), to show toasts and a single reused processing dialog, and to read or write
 * the search state. The origin and destination filters run through filterStops over SharedObjects'
 * stops, and the lazily built adapters are refreshed in place when a filter changes. As a
 * NetworkInterface it handles a CIC download by dropping the line adapter and asking
 * CICListFragment to reload.
 */
package pt.beware.buscore;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.NetworkInterface;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.fragments.CICListFragment;
import pt.beware.buscore.fragments.ContactsFragment;
import pt.beware.buscore.fragments.HomeFragment;
import pt.beware.buscore.fragments.InfoFragment;
import pt.beware.buscore.misc.HRArrayAdapter;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.services.BusServices;

/**
 * Hosts every screen in main_fragment_container, starting on home, with the drawer (contacts and
 * information), the custom action bar, toasts and dialogs. It also keeps the search state that the
 * search screens share: line, origin, destination, their filters and dates.
 */
public class MainActivity extends AppCompatActivity implements NetworkInterface
{
    private DrawerLayout drawerLayout;
    private View actionBarContainer;
    private TextView actionBarTitle;
    private ImageView actionBarIcon;
    private ImageView actionBarBack;
    private View navContact;
    private View navInformation;
    /**
     * Created on the first showProcessingDialog call and reused afterwards, so it stays null until
     * a dialog has been shown.
     */
    private Dialog processingDialog;

    /**
     * One instance per activity, made in onCreate and handed to fragments through getBusServices.
     */
    private BusServices busServices;
    /**
     * Stays null until getPlacesClient is first called.
     */
    private PlacesClient placesClient;

    // SEARCH
    private Line line;
    /**
     * Held as Object, so callers of getOrigin and getDestination must check the type they get
     * back.
     */
    private Object origin;
    private Object destination;
    /**
     * A null at any level means no filter at that level; filterStops skips that check.
     */
    private Distrito originDistrito, destinationDistrito;
    private Concelho originConcelho, destinationConcelho;
    private Freguesia originFreguesia, destinationFreguesia;
    /**
     * Both dates stay null until a screen sets them.
     */
    private Calendar departureDate;
    private Calendar returnDate;
    /**
     * Built lazily by their getters; the two stop adapters are then updated in place by the filter
     * setters, and lineAdapter is dropped in networkComplete so that it gets rebuilt.
     */
    private HRArrayAdapter<Stop> originAdapter;
    private HRArrayAdapter<Stop> destinationAdapter;
    private HRArrayAdapter<Line> lineAdapter;
    private List<Stop> stopsToShowInMap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        busServices = new BusServices();

        drawerLayout = findViewById(R.id.drawer_layout);
        actionBarContainer = findViewById(R.id.action_bar_container);
        actionBarTitle = findViewById(R.id.action_bar_title);
        actionBarIcon = findViewById(R.id.action_bar_icon);
        actionBarBack = findViewById(R.id.action_bar_back);
        navContact = findViewById(R.id.nav_contact);
        navInformation = findViewById(R.id.nav_information);

        // The back arrow behaves like the system back button, popping the fragment back stack that
        // navAction fills.
        actionBarBack.setOnClickListener(v -> onBackPressed());
        navContact.setOnClickListener(v -> navAction(v, ContactsFragment.getInstance(), "CONTACTS_FRAGMENT"));
        navInformation.setOnClickListener(v -> navAction(v, InfoFragment.getInstance(), "INFORMATION_FRAGMENT"));

        // With saved state the fragment manager has already restored the last screen, and
        // replacing it here would throw it away.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new HomeFragment(), "HOME_FRAGMENT").commit();
        }
    }

    /**
     * Clears both nav highlights before marking the tapped item, so only one entry is ever
     * selected. The drawer is closed before the swap, and the transaction is added to the back
     * stack so that back returns to the screen underneath.
     */
    private void navAction(View item, Fragment fragment, String tag)
    {
        deselectAllNavIcons();
        item.setSelected(true);
        drawerLayout.closeDrawer(GravityCompat.START);
        // The four animations are enter, exit, pop-enter and pop-exit, so going back plays the
        // reverse slide.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_enter, R.anim.left_out,
                R.anim.left_enter, R.anim.right_out).replace(R.id.main_fragment_container, fragment, tag)
                .addToBackStack(null).commit();
    }

    // Drawer and action bar

    public void openMenu()
    {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * The drawer opens by swiping only on home; a screen with the action bar locks it.
     */
    public void enableSwipe()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void deselectAllNavIcons()
    {
        navContact.setSelected(false);
        navInformation.setSelected(false);
    }

    public void showNoActionBar()
    {
        actionBarContainer.setVisibility(View.GONE);
    }

    public void showActionBarWithTitle(String title, int iconResId, int colorResId, boolean elevated)
    {
        createCustomActionBarWithBtnAction(title, iconResId, colorResId, elevated, null);
    }

    /**
     * Shows the bar with the title, the back button and, unless iconResId is -1, the icon, all in
     * the given colour. btnAction, when given, is what a tap on the icon does.
     */
    public void createCustomActionBarWithBtnAction(String title, int iconResId, int colorResId, boolean elevated,
                                                   View.OnClickListener btnAction)
    {
        int color = ContextCompat.getColor(this, colorResId);
        // Showing the bar locks the drawer closed; only enableSwipe unlocks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBarContainer.setVisibility(View.VISIBLE);
        // Raised by the half_spacing dimension when elevated, otherwise flat.
        actionBarContainer.setElevation(elevated ? getResources().getDimension(R.dimen.half_spacing) : 0);
        actionBarTitle.setText(title);
        actionBarTitle.setTextColor(color);
        actionBarBack.setColorFilter(color);

        // -1 is the sentinel for no icon; any other value must be a drawable resource.
        if (iconResId == -1)
        {
            actionBarIcon.setVisibility(View.GONE);
        }
        else
        {
            actionBarIcon.setImageResource(iconResId);
            actionBarIcon.setColorFilter(color);
            actionBarIcon.setVisibility(View.VISIBLE);
        }
        // The listener is set on every call, so passing null clears the action left by the
        // previous screen. setClickable is needed as well, because setting a null listener does
        // not make the view unclickable again.
        actionBarIcon.setOnClickListener(btnAction);
        actionBarIcon.setClickable(btnAction != null);
    }

    // Toasts and dialogs

    public void showInfoToast(String message)
    {
        showToast(R.layout.toast_info, message, Toast.LENGTH_SHORT);
    }

    public void showInfoToast(String message, int duration)
    {
        showToast(R.layout.toast_info, message, duration);
    }

    public void showAlertToast(String message)
    {
        showToast(R.layout.toast_alert, message, Toast.LENGTH_SHORT);
    }

    public void showAlertToast(String message, int duration)
    {
        showToast(R.layout.toast_alert, message, duration);
    }

    public void showErrorToast(String message)
    {
        showToast(R.layout.toast_error, message, Toast.LENGTH_LONG);
    }

    public void showErrorToast(String message, int duration)
    {
        showToast(R.layout.toast_error, message, duration);
    }

    /**
     * duration is Toast.LENGTH_SHORT or LENGTH_LONG, or else milliseconds, e.g. 300, after which
     * the toast is cancelled.
     */
    private void showToast(int layoutResId, String message, int duration)
    {
        // The layout's root must be a TextView, or the cast fails.
        TextView view = (TextView) getLayoutInflater().inflate(layoutResId, null);
        view.setText(message);
        Toast toast = new Toast(this);
        toast.setView(view);
        // Toast accepts only its two constants, so any value other than LENGTH_LONG, including a
        // millisecond count, is shown as LENGTH_SHORT.
        toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        // Values above LENGTH_LONG count as milliseconds. For example, 1500 shows a short toast
        // and cancels it 1.5 s later on the main thread. Zero or negative values are not cancelled
        // early.
        if (duration > Toast.LENGTH_LONG) new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, duration);
    }

    public void showProcessingDialog()
    {
        // The overloads only resolve the message text; all of them end in the String version.
        showProcessingDialog(getString(R.string.dialog_processing));
    }

    public void showProcessingDialog(int messageResId)
    {
        showProcessingDialog(getString(messageResId));
    }

    public void showProcessingDialog(String message)
    {
        // The dialog is created once and cannot be cancelled, so back cannot close it; only
        // dismissProcessingDialog does.
        if (processingDialog == null)
        {
            processingDialog = new Dialog(this);
            processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processingDialog.setContentView(R.layout.loading_dialog);
            processingDialog.setCancelable(false);
        }
        ((TextView) processingDialog.findViewById(R.id.loading_message)).setText(message);
        // The isShowing check stops show from being called again on a dialog that is already
        // visible.
        if (!processingDialog.isShowing()) processingDialog.show();
    }

    /**
     * May be called off the main thread; the dialog then dismisses itself on it.
     */
    public void dismissProcessingDialog()
    {
        // The null check covers a dialog that was never created.
        if (processingDialog != null && processingDialog.isShowing()) processingDialog.dismiss();
    }

    /**
     * Either action may be null: its button then just closes the dialog.
     */
    public void showYesNoDialog(String title, String message, String yes, String no, Runnable yesAction, Runnable noAction)
    {
        // AlertDialog closes itself after either button, so the actions only add work on top of
        // closing.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(yes, (dialog, which) -> { if (yesAction != null) yesAction.run(); })
                .setNegativeButton(no, (dialog, which) -> { if (noAction != null) noAction.run(); })
                .show();
    }

    // Services

    public BusServices getBusServices()
    {
        return busServices;
    }

    public PlacesClient getPlacesClient()
    {
        // Places is set up with the API key from resources on the first call only, and the client
        // is then cached.
        if (placesClient == null)
        {
            Places.initialize(getApplicationContext(), getString(R.string.places_api_key));
            placesClient = Places.createClient(this);
        }
        return placesClient;
    }

    public boolean hasUnseenNotifications()
    {
        // Safe against a null result from Data because getUnseenNotifications replaces null with
        // an empty list.
        return !getUnseenNotifications().isEmpty();
    }

    public List<BNotification> getUnseenNotifications()
    {
        List<BNotification> notifications = Data.getInstance().getUnseenNotifications();
        // Data may return null; callers always get a list instead.
        return notifications == null ? new ArrayList<>() : notifications;
    }

    // NetworkInterface, for a CIC chosen from home

    /**
     * The new CIC's data is in: CICListFragment reloads it and goes back.
     */
    @Override
    public void networkComplete()
    {
        // Clearing this makes the next getLineAdapter call build a new adapter from SharedObjects'
        // lines for the new CIC.
        lineAdapter = null;
        CICListFragment.getInstance(null, null).loadCIC();
    }

    @Override
    public void noNetworkData()
    {
        // Both failures first close any open processing dialog. A missing connection gets a short
        // alert toast, while a download error gets a long error toast.
        dismissProcessingDialog();
        showAlertToast(getString(R.string.general_no_internet));
    }

    @Override
    public void fatalError()
    {
        dismissProcessingDialog();
        showErrorToast(getString(R.string.message_error_downloading));
    }

    /**
     * Not reached: a CIC is always given when choosing from home.
     */
    @Override
    public void showCICList(List<CIC> cics)
    {
    }

    @Override
    public void willUpdate()
    {
        // Only a toast is shown here, so screens stay usable while the update runs.
        showInfoToast(getString(R.string.updating_message));
    }

    // Search state

    public Line getLine() { return line; }

    /**
     * Plain holders: values are stored as given and clearing only nulls the field. Unlike the
     * filter setters, changing the line, origin or destination does not touch any adapter.
     */
    public void setLine(Line line) { this.line = line; }

    public void clearLine() { line = null; }

    public Object getOrigin() { return origin; }

    public void setOrigin(Object origin) { this.origin = origin; }

    public void clearOrigin() { origin = null; }

    public Object getDestination() { return destination; }

    public void setDestination(Object destination) { this.destination = destination; }

    public void clearDestination() { destination = null; }

    /**
     * Returns the stored Calendar itself, so changing it changes the search state.
     */
    public Calendar getDepartureDate() { return departureDate; }

    public void setDepartureDate(Calendar departureDate) { this.departureDate = departureDate; }

    public Calendar getReturnDate() { return returnDate; }

    public void setReturnDate(Calendar returnDate) { this.returnDate = returnDate; }

    public List<Stop> getStopsToShowInMap() { return stopsToShowInMap; }

    /**
     * Keeps the list object that was passed in.
     */
    public void setStopsToShowInMap(List<Stop> stops) { this.stopsToShowInMap = stops; }

    // Origin and destination filters: each change narrows that side's adapter in place, so a list
    // that shows it follows.

    public Distrito getOriginDistrito() { return originDistrito; }

    public Concelho getOriginConcelho() { return originConcelho; }

    public Freguesia getOriginFreguesia() { return originFreguesia; }

    /**
     * Any of the three may be null, for no filter at that level.
     */
    public void setOriginFilters(Distrito distrito, Concelho concelho, Freguesia freguesia)
    {
        originDistrito = distrito;
        originConcelho = concelho;
        originFreguesia = freguesia;
        // The adapter is refreshed only if it has been built; otherwise getOriginAdapter builds it
        // later from the current filters.
        if (originAdapter != null) originAdapter.setItems(getOriginList());
    }

    /**
     * Also takes in a new CIC's stops, since home calls it each time it comes back.
     */
    public void clearOriginFilters()
    {
        // With all three levels null, filterStops keeps every stop, so the list is rebuilt from
        // whatever SharedObjects holds now.
        setOriginFilters(null, null, null);
    }

    public Distrito getDestinationDistrito() { return destinationDistrito; }

    public Concelho getDestinationConcelho() { return destinationConcelho; }

    public Freguesia getDestinationFreguesia() { return destinationFreguesia; }

    /**
     * Any of the three may be null, for no filter at that level.
     */
    public void setDestinationFilters(Distrito distrito, Concelho concelho, Freguesia freguesia)
    {
        destinationDistrito = distrito;
        destinationConcelho = concelho;
        destinationFreguesia = freguesia;
        // Mirrors the origin side: the adapter is refreshed only if it already exists.
        if (destinationAdapter != null) destinationAdapter.setItems(getDestinationList());
    }

    public void clearDestinationFilters()
    {
        setDestinationFilters(null, null, null);
    }

    /**
     * The stops that the origin filters let through.
     */
    public List<Stop> getOriginList()
    {
        // The list is recomputed on each call, so it reflects the current filters and
        // SharedObjects' current stops.
        return filterStops(originDistrito, originConcelho, originFreguesia);
    }

    public List<Stop> getDestinationList()
    {
        return filterStops(destinationDistrito, destinationConcelho, destinationFreguesia);
    }

    /**
     * A stop passes only if it matches every filter that is not null. For example, with a distrito
     * of id 5 and no concelho or freguesia, every stop whose distrito id is 5 passes, whatever its
     * concelho. The result keeps SharedObjects' order, and each call returns a new list.
     */
    private List<Stop> filterStops(Distrito distrito, Concelho concelho, Freguesia freguesia)
    {
        List<Stop> stops = new ArrayList<>();
        for (Stop stop : SharedObjects.getInstance().getAllStops())
        {
            if (distrito != null && stop.getDistritoId() != distrito.getId()) continue;
            // Distrito is matched by getId, while concelho and freguesia are matched by their own
            // getConcelhoId and getFreguesiaId.
            if (concelho != null && stop.getConcelhoId() != concelho.getConcelhoId()) continue;
            if (freguesia != null && stop.getFreguesiaId() != freguesia.getFreguesiaId()) continue;
            stops.add(stop);
        }
        return stops;
    }

    public HRArrayAdapter<Stop> getOriginAdapter()
    {
        // Built once from the filtered list using the simple_list_item_1 layout. Later filter
        // changes reach it through setItems, so lists keep the same adapter.
        if (originAdapter == null)
            originAdapter = new HRArrayAdapter<>(this, android.R.layout.simple_list_item_1, getOriginList());
        return originAdapter;
    }

    public HRArrayAdapter<Stop> getDestinationAdapter()
    {
        if (destinationAdapter == null)
            destinationAdapter = new HRArrayAdapter<>(this, android.R.layout.simple_list_item_1, getDestinationList());
        return destinationAdapter;
    }

    /**
     * Made again after a CIC change (networkComplete).
     */
    public HRArrayAdapter<Line> getLineAdapter()
    {
        // Lines are never filtered; the adapter is rebuilt only after networkComplete clears it.
        if (lineAdapter == null)
            lineAdapter = new HRArrayAdapter<>(this, android.R.layout.simple_list_item_1, SharedObjects.getInstance().getAllLines());
        return lineAdapter;
    }
}
