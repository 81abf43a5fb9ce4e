/*
 * Spine tab nested in LineFragment. A header shows the line code, the first and last stops of the
 * parent's getLineStops with optional zones, and a table holds one row per intermediate stop.
 * ButterKnife binds the views in onCreateView before anything is filled. Tapping the origin header
 * or a row either starts a schedule search in the parent, when the screen came from a search, or
 * opens NextStopsFragment. LineFragment calls fillTripInfo and then calculateSpine after a
 * direction change.
 */
package pt.beware.buscore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.beware.buscore.R;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.profiles.Config;

public class LineSpine extends Fragment {
    /**
     * Lets LineFragment reach the live spine tab. Pointing at this tab also means its view was
     * already built.
     */
    public static WeakReference<LineSpine> instance;

    private View fragmentView;

    @BindView(R.id.origin_zone_tv)
    TextView originZoneTextView;
    @BindView(R.id.destination_zone_tv)
    TextView destinationZoneTextView;

    @BindView(R.id.origin_tv)
    TextView originTextView;
    @BindView(R.id.destination_tv)
    TextView destinationTextView;

    @BindView(R.id.line_tv)
    TextView lineTextView;

    @BindView(R.id.container_line)
    RelativeLayout containerLine;
    @BindView(R.id.container_origin)
    RelativeLayout containerOrigin;
    @BindView(R.id.container_destination)
    RelativeLayout containerDestination;

    @BindView(R.id.table)
    TableLayout table;

    /**
     * The hosting LineFragment; every fill method reads its stops and line, so these methods need
     * it non-null.
     */
    private LineFragment parentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view means views are not bound again.
        if (instance != null && instance.get() == this)
            return this.fragmentView;

        this.fragmentView = inflater.inflate(R.layout.fragment_line_spine, container, false);
        // Binding must come before fillTripInfo and calculateSpine, which use the bound views.
        ButterKnife.bind(this, this.fragmentView);

        // return the bare view if parentFragment is null
        this.parentFragment = (LineFragment) this.getParentFragment();
        if (this.parentFragment == null)
            return this.fragmentView;

        //Fill the line spine
        this.calculateSpine();
        // The header reads the same stop list the table was built from.
        this.fillTripInfo();
        this.calculateSpine();

        // Set only once a parent exists, so LineFragment reaches only a tab that can redraw.
        instance = new WeakReference<>(this);

        return this.fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onDestroyView() {
        // Removes every child of the old container, this view included; a view that still has a
        // parent cannot be added again by a later onCreateView.
        if (this.fragmentView != null && this.fragmentView.getParent() instanceof ViewGroup)
            ((ViewGroup) this.fragmentView.getParent()).removeAllViews();

        super.onDestroyView();
    }

    /**
     * Origin and destination need at least two stops. With one stop, or none, both headers are
     * hidden and the zones are left unchanged.
     */
    public void fillTripInfo() {
        if (parentFragment.getLine() != null) {
            containerLine.setVisibility(View.VISIBLE);
            lineTextView.setText(parentFragment.getLine().getCompanyId());
        } else {
            containerLine.setVisibility(View.GONE);
        }

        List<Stop> stops = this.parentFragment.getLineStops();

        Stop originStop = null, destinationStop = null;
        if (stops.size() > 1) {
            originStop = stops.get(0);
            destinationStop = stops.get(stops.size() - 1);

            containerOrigin.setVisibility(View.VISIBLE);
            originTextView.setText(stops.get(0).getDisplayName());
            // The listener keeps this call's list; a direction change creates a new list, and the
            // next fillTripInfo call sets a new listener.
            containerOrigin.setOnClickListener(v -> {
                // The view is not clickable while the tap is handled, and becomes clickable again
                // afterwards.
                v.setClickable(false);

                if (parentFragment.isFromSearch()) {
                    // set origin and destination zone
                    // to browse the rest of stops
                    parentFragment.setOriginZone(stops.get(0));
                    parentFragment.setDestinationZone(stops.get(stops.size() - 1));

                    parentFragment.startGetSchedulesTask();
                } else {
                    parentFragment.goToNextStopsFragment(stops.get(0));
                }

                v.setClickable(true);
            });

            containerDestination.setVisibility(View.VISIBLE);
            destinationTextView.setText(stops.get(stops.size() - 1).getDisplayName());
        } else {
            containerOrigin.setVisibility(View.GONE);
            containerDestination.setVisibility(View.GONE);
        }

        // configure origin_zone and destination_zone
        if (Config.getProfile().showZoneInSpine() && originStop != null && destinationStop != null) {
            // Zone labels are set only when both end stops have a zone.
            if (originStop.getZone() != null && destinationStop.getZone() != null) {
                this.originZoneTextView.setVisibility(View.VISIBLE);
                this.destinationZoneTextView.setVisibility(View.VISIBLE);

                this.originZoneTextView.setText(originStop.getZone().getName());
                this.destinationZoneTextView.setText(destinationStop.getZone().getName());
            }
        }
    }

    /**
     * Clears the table, then passes each stop its 1-based position. createTableRow skips the first
     * and last, so 5 stops give rows for stops 2, 3 and 4. An empty list leaves the table empty.
     */
    public void calculateSpine() {
        /* Removes all the rows of an existing table */
        List<Stop> lineStops = this.parentFragment.getLineStops();

        int numOfStops = lineStops.size();
        this.table.removeAllViews();

        int i = 1;
        for (final Stop stop : lineStops) {
            this.createTableRow(stop, i, numOfStops);

            i++;
        }
    }

    private void createTableRow(final Stop stop, int index, int numberOfStops) {
        /* only the intermediate stops get a row;
         * the first and last ones are shown in the header */
        if (index == 1 || index == numberOfStops) return;

        // Uses the activity's inflater, so the fragment must be attached.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View theView = inflater.inflate(R.layout.spine_row, null);

        //inflate components
        TextView stopName = theView.findViewById(R.id.spine_stop);
        TextView stopZoneName = theView.findViewById(R.id.spine_stop_zone);
        TextView spineHour = theView.findViewById(R.id.spine_hour);

        RelativeLayout imageNoOverflow = theView.findViewById(R.id.container_spine_image_no_overflow);
        RelativeLayout imageOverflowStart = theView.findViewById(R.id.container_spine_image_overflow_start);
        RelativeLayout imageOverflowEnd = theView.findViewById(R.id.container_spine_image_overflow_end);

        //hide all spine images
        imageNoOverflow.setVisibility(View.GONE);
        // All three spine images start hidden; middle rows then show only the no-overflow image,
        // since end stops never get rows.
        imageOverflowStart.setVisibility(View.GONE);
        imageOverflowEnd.setVisibility(View.GONE);

        //Show the no-overflow image for middle elements
        imageNoOverflow.setVisibility(View.VISIBLE);
        // A null stop shows an empty name and no zone.
        stopName.setText(stop == null ? "" : stop.getStopName());

        if (Config.getProfile().showZoneInSpine() && stop != null && stop.getZone() != null) {
            stopZoneName.setVisibility(View.VISIBLE);
            stopZoneName.setText(stop.getZone().getName());
        } else {
            stopZoneName.setVisibility(View.GONE);
        }

        theView.setOnClickListener(v -> {
            v.setClickable(false);

            // Unlike the origin header, this reads the parent's list at tap time, so the
            // destination zone follows the current direction.
            if (parentFragment.isFromSearch()) {
                List<Stop> lineStops = parentFragment.getLineStops();

                // set origin and destination zone and stop
                // to browse the rest of stops
                parentFragment.setOriginZone(stop);
                parentFragment.setDestinationZone(lineStops.get(lineStops.size() - 1));

                parentFragment.startGetSchedulesTask();
            } else {
                parentFragment.goToNextStopsFragment(stop);
            }

            v.setClickable(true);
        });

        // Rows are appended in list order, below any already added by this pass.
        this.table.addView(theView);
    }

}
