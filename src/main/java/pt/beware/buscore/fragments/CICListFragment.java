/*
 * Shows a list of CIC entries sorted by name, lets the user open one row and confirm it, then
 * passes the choice to NetworkManager through the host activity. getInstance stores a host tag and
 * the list as JSON in the arguments bundle. onCreate reads the tag and the list back and sorts the
 * list. onCreateView picks MainActivity or SplashScreen as host from the tag, clears the other
 * host field and installs the adapter, so every later method branches on which host field is set.
 * loadCIC loads data in the background and, on success, checks favorites and pops the fragment off
 * the back stack.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.SplashScreen;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.data.SPManager;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.services.BusServices;
import pt.beware.buscore.utils.Utils;

public class CICListFragment extends Fragment {

    /**
     * Argument key under which getInstance stores the host tag and onCreate reads it back.
     */
    private static final String COMING_FROM = "COMING_FROM";
    /**
     * Argument key for the JSON form of the CIC list.
     */
    private static final String CIC_LIST = "CIC_LIST";
    /**
     * One shared instance is handed out by getInstance on every call, until it is destroyed.
     */
    private static CICListFragment fragment;

    /**
     * Host tags for comingFrom; onCreateView treats fromMain as the MainActivity host and any
     * other value as SplashScreen.
     */
    public static final String fromMain = "fromMain";
    public static final String fromSplashScreen = "fromSplashScreen";

    /**
     * Stays empty when there is no arguments bundle, which sends onCreateView down the
     * SplashScreen branch.
     */
    private String comingFrom = "";

    @BindView(R.id.list)
    ListView listView;
    private View fragmentView;

    /**
     * Null unless the arguments held a non-empty list string; once set, it is sorted by name and
     * read directly by the adapter.
     */
    private List<CIC> cicList;

    BusServices busServices;

    private MainActivity mainActivity;
    private SplashScreen splashScreenActivity;

    @BindView(R.id.container_no_action_bar)
    View noActionBarContainer;

    /**
     * Returns the shared instance, creating it if needed. The arguments are replaced only when
     * comingFrom is non-empty, so a null or empty tag returns the fragment with its earlier
     * arguments unchanged.
     */
    public static CICListFragment getInstance(String comingFrom, List<CIC> cics) {

        if (fragment == null) {

            fragment = new CICListFragment();
        }

        if (!Utils.stringIsNullOrEmpty(comingFrom)) {

            Bundle bundle = new Bundle();
            bundle.putString(COMING_FROM, comingFrom);

            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so onCreate can rebuild a List of CIC
            // rather than untyped maps.
            String listString = gson.toJson(cics, new TypeToken<List<CIC>>() {
            }.getType());

            bundle.putString(CIC_LIST, listString);

            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle b = getArguments();

        if (b != null) {

            comingFrom = b.getString(COMING_FROM);

            String cicListString = b.getString(CIC_LIST);

            if (!Utils.stringIsNullOrEmpty(cicListString)) {

                Gson gson = new Gson();
                cicList = gson.fromJson(cicListString, new TypeToken<List<CIC>>() {
                }.getType());

                // Sorts case-insensitively by name: "alpha" comes before "Beta", while a plain
                // compareTo would put "Beta" first because upper-case letters sort lower.
                Collections.sort(cicList, new Comparator<CIC>() {
                    @Override
                    public int compare(CIC cic1, CIC cic2) {
                        return cic1.getName().compareToIgnoreCase(cic2.getName());
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_cic_list, container, false);
        ButterKnife.bind(this, fragmentView);

        CICAdapter cicAdapter = new CICAdapter(getActivity(), R.layout.cic_list_item, cicList);

        // Picks the host from the tag; the host not chosen is set to null, so onResume,
        // selectCICAction and the load callbacks use only the chosen host.
        if (comingFrom.equals(fromMain)) {

            mainActivity = ((MainActivity) getActivity());
            splashScreenActivity = null;
            busServices = mainActivity.getBusServices();

        } else {

            mainActivity = null;
            splashScreenActivity = ((SplashScreen) getActivity());
            busServices = splashScreenActivity.getBusServices();
        }

        listView.setAdapter(cicAdapter);

        return fragmentView;
    }

    /**
     * The shared instance goes with this fragment, so that it keeps no finished host alive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment == this) fragment = null;
    }

    /**
     * Under MainActivity the fragment's own top container is hidden and the activity action bar
     * shows the title. Under SplashScreen the container is shown instead and sized so the list
     * starts below the status bar.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mainActivity != null) {

            noActionBarContainer.setVisibility(View.GONE);
            mainActivity.showActionBarWithTitle(getString(R.string.title_cic), R.drawable.ic_location, R.color.white, false);

        } else if (splashScreenActivity != null) {

            // For example, a 24 px status bar with 20 dp at density 2 gives a container height of
            // 24 + 40 = 64 px.
            int delta = Utils.dpToPx(20);

            int statusBarHeight = Utils.getStatusBarHeight(splashScreenActivity.getWindow());
            DisplayCutout cutout = Utils.getDisplayCutout(splashScreenActivity.getWindow());
            // On API 28 and later with a cutout present, the cutout's safe top inset replaces the
            // status bar height.
            if (cutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                statusBarHeight = cutout.getSafeInsetTop();
            }

            ViewGroup.LayoutParams lp = noActionBarContainer.getLayoutParams();
            lp.height = statusBarHeight + delta;
            noActionBarContainer.setLayoutParams(lp);

            noActionBarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the chosen CIC to NetworkManager with whichever host is set; if neither host is set,
     * nothing happens.
     */
    private void selectCICAction(CIC cic) {

        if (splashScreenActivity != null) {

            NetworkManager.getInstance(busServices).selectedCIC(cic, splashScreenActivity);

        } else if (mainActivity != null) {

            NetworkManager.getInstance(busServices).selectedCIC(cic, mainActivity);
        }
    }

    /**
     * Keeps at most one row open: expandedCIC is the open entry and expandedContainer is the zones
     * container currently showing it.
     */
    private class CICAdapter extends ArrayAdapter<CIC> {

        private Context context;
        private int resourceID;
        private List<CIC> values;

        private LinearLayout expandedContainer;
        private CIC expandedCIC;

        public CICAdapter(Context context, int resourceID, List<CIC> values) {
            super(context, resourceID, values);

            this.context = context;
            this.resourceID = resourceID;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Utils.print("Presenting row " + position);

            View rowView;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reuses a recycled row when given one, so every per-row state below (visibility,
            // texts, listeners) is set again on each call.
            if (convertView == null) {
                rowView = inflater.inflate(resourceID, parent, false);
            } else {
                rowView = convertView;
            }

            final CIC currentCIC = values.get(position);

            TextView nameTV = rowView.findViewById(R.id.cic_name_tv);
            TextView descriptionTV = rowView.findViewById(R.id.cic_desc_tv);
            final LinearLayout expandedContainer = rowView.findViewById(R.id.cic_zones_container);
            Button cancelButton = rowView.findViewById(R.id.cic_cancel);
            Button confirmButton = rowView.findViewById(R.id.cic_confirm);

            nameTV.setText(currentCIC.getName());

            // Compares references; rows come from the same list objects, so only the row that was
            // opened matches.
            if (currentCIC == expandedCIC) {

                expandedContainer.setVisibility(View.VISIBLE);
                // The open row may come back in another recycled view; that one is collapsed next.
                CICAdapter.this.expandedContainer = expandedContainer;

            } else {

                expandedContainer.setVisibility(View.GONE);
            }

            // A profile language of "pt" in any letter case shows getDescription; every other
            // language shows getDescriptionEN.
            if (Config.getProfile().getLang().toLowerCase().equals("pt")) {

                descriptionTV.setText(currentCIC.getDescription());

            } else {

                descriptionTV.setText(currentCIC.getDescriptionEN());
            }

            // Tapping the open row does nothing. Tapping another row collapses the previous
            // container first, then records this row and expands its container.
            rowView.setOnClickListener(v -> {

                if (currentCIC == expandedCIC) {

                    return;
                }

                // collapse the previously expanded row
                if (expandedCIC != null && CICAdapter.this.expandedContainer != null) {

                    Utils.collapse(CICAdapter.this.expandedContainer);
                }

                expandedCIC = currentCIC;
                CICAdapter.this.expandedContainer = expandedContainer;

                Utils.expand(expandedContainer);
            });


            // Clears the open state before collapsing, so the next row tap does not try to
            // collapse this container again.
            cancelButton.setOnClickListener(v -> {

                expandedCIC = null;
                CICAdapter.this.expandedContainer = null;

                Utils.collapse(expandedContainer);
            });


            confirmButton.setOnClickListener(v -> {

                // Only the SplashScreen host stops and shows a toast when there is no connection;
                // under MainActivity the processing dialog opens and the selection goes ahead.
                if (!Utils.isInternetAvailable() && splashScreenActivity != null) {
                    splashScreenActivity.showAlertToast(getResources().getString(R.string.main_search_no_internet));
                    return;

                } else {

                    if (mainActivity != null) {
                        mainActivity.showProcessingDialog();
                    } else if (splashScreenActivity != null) {
                        splashScreenActivity.showProcessingDialog();
                    }
                }

                // The processing dialog opened above is dismissed in this class only by goBack or
                // loadCICDataError.
                selectCICAction(currentCIC);
            });

            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }
    }

    /**
     * The load runs on the io scheduler and its result is delivered on the main thread. On success
     * the stored current CIC goes to loadCICDataSuccess; any error goes to loadCICDataError.
     */
    public void loadCIC() {

        loadCICData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> loadCICDataSuccess(SPManager.getCurrentCIC()), e -> loadCICDataError());
    }

    /**
     * Nothing loads until subscription. onComplete is signalled only after loadAllObjects returns;
     * if it throws, onError is signalled instead.
     */
    private Completable loadCICData() {

        return new Completable() {
            @Override
            protected void subscribeActual(CompletableObserver observer) {

                try {
                    SharedObjects.getInstance().loadAllObjects(mainActivity);
                } catch (Exception e) {
                    observer.onError(e);
                    return;
                }
                Utils.print("CIC DB objects loaded");

                observer.onComplete();
            }
        };
    }

    /**
     * A null current CIC leaves the list empty, so no favorites are checked. If
     * checkAndDeleteFavorites returns any entries, only the MainActivity host shows a warning. The
     * fragment then closes in every case.
     */
    private void loadCICDataSuccess(CIC currentcic) {

        List<?> favorites = new ArrayList<>();

        if (currentcic != null) {

            favorites = Data.getInstance().checkAndDeleteFavorites(currentcic.getId());
        }

        if (favorites.size() > 0) {

            if (mainActivity != null) {
                mainActivity.showInfoToast(getString(R.string.warning_favorites_were_removed));
            }
        }

        goBack();
    }

    /**
     * Unlike success, an error keeps the fragment open, so the user can pick again after the
     * message.
     */
    private void loadCICDataError() {

        if (mainActivity != null) {
            mainActivity.dismissProcessingDialog();
            mainActivity.showErrorToast(getString(R.string.message_error_downloading));
        } else if (splashScreenActivity != null) {
            splashScreenActivity.dismissProcessingDialog();
            splashScreenActivity.showAlertToast(getString(R.string.message_error_downloading));
        }
    }

    /**
     * Closes the processing dialog before popping this fragment from the host's back stack.
     */
    private void goBack() {

        if (mainActivity != null) {

            mainActivity.dismissProcessingDialog();
            mainActivity.getSupportFragmentManager().popBackStack();

        } else if (splashScreenActivity != null) {

            splashScreenActivity.dismissProcessingDialog();
            splashScreenActivity.getSupportFragmentManager().popBackStack();
        }
    }
}
