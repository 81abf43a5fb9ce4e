/*
 * Runs the home screen: a menu icon, search, near-me and favourites buttons, an
 * unseen-notification badge and an optional CIC row, each button opening another fragment in the
 * main container. The inflated view is cached in fragmentView, so coming back from the back stack
 * reuses it and only resets the action bar, swipe and image position. onResume clears the
 * activity's search state, re-enables the buttons and starts location updates, which keep
 * currentLocation current until onPause removes them. Near-me reads that field and retries every
 * 500 ms until a fix exists, then hands the nearby stops to NextStopsFragment.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.data.VersionsManager;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

public class HomeFragment extends Fragment
{
    // MAIN
    @BindView(R.id.tv_home_name) TextView name;
    @BindView(R.id.tv_home) TextView welcomeTextView;
    @BindView(R.id.img_home) ImageView homeImage;
    @BindView(R.id.home_container) LinearLayout homeContainer;
    @BindView(R.id.home_menu_icon) ImageView menu;
    @BindView(R.id.home_btn_search) RelativeLayout searchButton;
    @BindView(R.id.home_btn_near_me) RelativeLayout nearMeButton;
    @BindView(R.id.home_btn_favorites) RelativeLayout favoritesButton;
    @BindView(R.id.container_notification) RelativeLayout notificationContainer;
    @BindView(R.id.notification_tv) TextView notificationTextView;
    @BindView(R.id.cic_container) RelativeLayout cicContainer;
    @BindView(R.id.cic_tv) TextView cicTextView;
    private View fragmentView;

    // LOCATION
    private static int DISTANCE = 2000;
    /**
     * Latest fix, written both by the getLastLocation success listener and by locationCallback. It
     * stays null until one arrives, and nearMeAction keeps retrying while it is null.
     */
    private Location currentLocation;
    private FusedLocationProviderClient locationClient;
    /**
     * Kept as a field so onPause removes the same callback instance that startLocationUpdates
     * registered.
     */
    private LocationCallback locationCallback = new LocationCallback()
    {
        @Override
        public void onLocationResult(LocationResult locationResult)
        {
            if (locationResult == null)
            {
                return;
            }
            setCurrentLocation(locationResult.getLastLocation());
        }
    };
    /**
     * Matched in onRequestPermissionsResult to tell the near-me permission request apart from
     * others.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

    // DATA
    private MainActivity activity;
    private FragmentManager fragmentManager;

    public HomeFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Cached view from an earlier creation: its bindings and listeners are still set, so only
        // the activity chrome is reset and the image jumps straight to its raised position with no
        // animation.
        if (fragmentView != null)
        {
            activity.showNoActionBar();
            activity.enableSwipe();
            moveUpImage(false, 0);
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, fragmentView);

        activity = (MainActivity) getActivity();
        // Without an activity the view is returned without listeners or the entry animation.
        if (activity == null) return fragmentView;
        fragmentManager = activity.getSupportFragmentManager();

        activity.showNoActionBar();
        activity.enableSwipe();

        menu.setColorFilter(ContextCompat.getColor(activity, R.color.menuIcon));

        setListeners();

        // The buttons container is hidden, then after 500 ms slides up over 500 ms.
        moveUpView(homeContainer, 500, 500);

        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears any line, stops, filters and dates left from an earlier search, so each search
        // starts empty.
        activity.deselectAllNavIcons();
        activity.clearLine();
        activity.clearOrigin();
        activity.clearDestination();
        activity.clearOriginFilters();
        activity.clearDestinationFilters();
        activity.setDepartureDate(null);
        activity.setReturnDate(null);

        // Each action disables its own button to block a second tap; returning here makes all four
        // tappable again.
        searchButton.setClickable(true);
        nearMeButton.setClickable(true);
        favoritesButton.setClickable(true);
        cicContainer.setClickable(true);

        // Updates restart on every resume because onPause removes them.
        if (Utils.hasLocationPermission(activity)) startLocationUpdates();

        if (Config.getProfile().notificationsEnabled()) checkNotifications();

        // The row is shown only when the profile supports CICs and one is stored; its name is
        // shown and a CIC refresh is requested.
        if(Config.getProfile().hasCICs() && SPManager.getCurrentCIC()!=null)
        {
            cicContainer.setVisibility(View.VISIBLE);
            cicTextView.setText(SPManager.getCurrentCIC().getName());
            NetworkManager.getInstance(activity.getBusServices()).updateCICs();
        }
        else
        {
            cicContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // onResume starts them again.
        if (locationClient != null) locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    // Listeners and animations

    private void setListeners()
    {
        menu.setOnClickListener(v -> activity.openMenu());

        searchButton.setOnClickListener(v -> searchAction());

        nearMeButton.setOnClickListener(v -> nearMeAction());

        favoritesButton.setOnClickListener(v -> favoritesAction());

        if(Config.getProfile().hasCICs())
        {
            // Without CIC support the row gets no listener, and onResume keeps it hidden.
            cicContainer.setOnClickListener(v -> showCICListAction());
        }
    }

    /**
     * Hides the view, then after delay ms shows it and slides it up with a mild overshoot (tension
     * 0.5), moving the image up with it. If hiding it or posting the animation throws, the view is
     * made visible so it is never left hidden.
     */
    private void moveUpView(final View view, int delay, final int duration)
    {
        try
        {
            // Hidden first so it does not sit at its final place during the delay before the slide
            // starts.
            if (view.getVisibility() == View.VISIBLE) view.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(() ->
            {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottom_to_top);
                anim.setDuration(duration);
                anim.setInterpolator(new OvershootInterpolator(0.50f));
                view.setVisibility(View.VISIBLE);
                view.setAnimation(anim);
                view.startAnimation(anim);
                moveUpImage(true, duration);
            }, delay);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raises the image by 50 dp. Animated, it takes half the duration after a 100 ms delay; for
     * duration 500 that is 250 ms. Otherwise it jumps there at once.
     */
    private void moveUpImage(boolean moveWithAnim, int duration)
    {
        if (moveWithAnim) homeImage.animate().translationY(-Utils.dpToPx(50)).setDuration(duration/2).setStartDelay(100).start();
        else homeImage.setTranslationY(-Utils.dpToPx(50));
    }

    // Actions

    public void checkNotifications()
    {
        // Shows the badge with the count of unseen notifications, or hides it when there are none;
        // nothing changes when the profile has notifications off.
        if (!Config.getProfile().notificationsEnabled()) return;

        if (activity.hasUnseenNotifications())
        {
            notificationContainer.setVisibility(View.VISIBLE);
            List<BNotification> unseenNotifications = activity.getUnseenNotifications();
            notificationTextView.setText(String.valueOf(unseenNotifications.size()));
        }
        else
        {
            notificationContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void searchAction()
    {
        // Stays disabled until onResume runs again after returning from search.
        searchButton.setClickable(false);
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long,
            R.anim.fade_in, R.anim.slide_down_fade_out).replace(R.id.main_fragment_container, SearchFragment.getInstance(),
                "SEARCH_FRAGMENT").addToBackStack(null).commit();
    }

    /**
     * Three paths: no permission asks for it; a GPS or network provider being on either searches
     * or waits for a fix; otherwise an alert is shown and the button re-enabled. The button stays
     * disabled across the retries until nextStops re-enables it.
     */
    private void nearMeAction()
    {
        nearMeButton.setClickable(false);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (!Utils.hasLocationPermission(getContext()))
        {
            Utils.requestLocationPermission(this, REQUEST_CODE_LOCATION_PERMISSION);
        }
        else if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
        {
            if(currentLocation!=null)
            {
                activity.showProcessingDialog(R.string.searching_next_stops);
                // The flag is stored before the lookup runs.
                SPManager.setParameter(activity, "ShowFromUserLocation", true);
                // Nearest stops within DISTANCE of the current fix, handed on to nextStops.
                nextStops(SharedObjects.getInstance().getNearestStopsByDistance(DISTANCE, currentLocation));
            }
            else
            {
                // No fix yet: show a short notice and try the whole check again in 500 ms.
                activity.showInfoToast(getString(R.string.loading_near_stops), 300);
                // The wait ends once home is replaced or gone.
                new Handler().postDelayed(() -> { if (isAdded()) nearMeAction(); }, 500);
            }
        }
        else
        {
            activity.showAlertToast(getString(R.string.location_disabled));
            nearMeButton.setClickable(true);
        }
    }

    private void favoritesAction()
    {
        favoritesButton.setClickable(false);
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long,
            R.anim.fade_in, R.anim.slide_down_fade_out).replace(R.id.main_fragment_container, FavoriteListFragment.getInstance(),
                "FAVORITE_LIST_FRAGMENT").addToBackStack(null).commit();
    }


    private void showCICListAction()
    {
        cicContainer.setClickable(false);
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long,
                R.anim.fade_in, R.anim.slide_down_fade_out).replace(R.id.main_fragment_container,
                        CICListFragment.getInstance(CICListFragment.fromMain, VersionsManager.getCICs()),
                "CIC_LIST_FRAGMENT").addToBackStack(null).commit();
    }

    // Location

    private void startLocationUpdates()
    {
        // Asks for high-accuracy fixes as often as every 50 ms.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(50);
        locationRequest.setFastestInterval(50);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // A new client is taken on each start; onPause removes the callback through the latest
        // one.
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        // The last known fix gives currentLocation a value before the first update arrives.
        locationClient.getLastLocation().addOnSuccessListener(activity, this::setCurrentLocation);

        // A null Looper makes callbacks arrive on the calling thread, here the main thread.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private void setCurrentLocation(Location location)
    {
        currentLocation = location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // On grant, updates start and the near-me search reruns. The button is re-enabled on every
        // outcome.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION)
        {
            // Only the first result is checked, since a single permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startLocationUpdates();
                nearMeAction();
            }
            nearMeButton.setClickable(true);
        }
    }

    /**
     * Dismisses the processing dialog first, then shows one of three outcomes: a no-internet
     * alert, a no-stops notice, or NextStopsFragment with the stops. The internet check comes
     * first, so offline it reports no internet even when stops were found.
     */
    private void nextStops(List<Stop> stops)
    {
        activity.dismissProcessingDialog();
        if(!Utils.isInternetAvailable())
        {
            activity.showAlertToast(getResources().getString(R.string.main_search_no_internet), Toast.LENGTH_SHORT);
        }
        else if(stops == null || stops.size() == 0)
        {
            activity.showInfoToast(getResources().getString(R.string.no_stops_nearby), Toast.LENGTH_SHORT);
        }
        else
        {
            Bundle bundle = new Bundle();
            // The list must be an ArrayList for this cast to succeed.
            bundle.putParcelableArrayList(NextStopsFragment.ORIGIN_STOP_LIST, (ArrayList<? extends Parcelable>) stops);

            // The stops travel in the arguments bundle under ORIGIN_STOP_LIST, not through the
            // getInstance argument.
            NextStopsFragment fragment = NextStopsFragment.getInstance("");
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up_fade_in, R.anim.fade_out_long,
                R.anim.fade_in, R.anim.slide_down_fade_out).replace(R.id.main_fragment_container, fragment,
                "NEXT_STOPS_FRAGMENT").addToBackStack(null).commit();
        }
        // Re-enabled on every outcome, so the user can try again after a notice.
        nearMeButton.setClickable(true);
    }
}
