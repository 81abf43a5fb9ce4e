package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.misc.SharedObjects;

/**
 * Lists each stop of ORIGIN_STOP_LIST with the lines that call there, only LINE_CODE's trip in
 * the IS_GOING direction when those are given, over a StopMapFragment that gets the same
 * arguments. A tapped line opens its LineFragment in that line's direction.
 */
public class NextStopsFragment extends Fragment
{
    public static final String ORIGIN_STOP_LIST = "stop_list";
    public static final String LINE_CODE = "line_code";
    public static final String IS_GOING = "is_going";

    private MainActivity activity;

    /**
     * from names the caller; both callers pass "" and then set the arguments, which are all that
     * the screen reads.
     */
    public static NextStopsFragment getInstance(String from)
    {
        return new NextStopsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_next_stops, container, false);
        activity = (MainActivity) getActivity();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        if (getChildFragmentManager().findFragmentById(R.id.map_container) == null)
        {
            StopMapFragment mapFragment = new StopMapFragment();
            mapFragment.setArguments(new Bundle(args));
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        }

        List<Stop> stops = args.getParcelableArrayList(ORIGIN_STOP_LIST);
        String lineCode = args.getString(LINE_CODE);
        LinearLayout stopsContainer = fragmentView.findViewById(R.id.next_times_container);
        boolean hasLines = false;
        if (stops != null)
        {
            for (Stop stop : stops)
            {
                List<StopLine> stopLines = stopLinesOf(stop, lineCode, args.getBoolean(IS_GOING));
                if (stopLines.isEmpty()) continue;
                hasLines = true;
                stopsContainer.addView(stopView(inflater, stopsContainer, stop, stopLines));
            }
        }
        fragmentView.findViewById(R.id.no_next_trips).setVisibility(hasLines ? View.GONE : View.VISIBLE);
        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.showActionBarWithTitle(getString(R.string.title_next_stops), -1, R.color.white, false);
    }

    /**
     * The stop-lines of the stop, read from the shared stop-lines by line and direction; with a
     * line code, only that line's going (isGoing) or return trip. Ordered by line.
     */
    private List<StopLine> stopLinesOf(Stop stop, String lineCode, boolean isGoing)
    {
        List<StopLine> found = new ArrayList<>();
        for (List<StopLine> stopLines : SharedObjects.getInstance().getStopLinesByLineMap().values())
        {
            for (StopLine stopLine : stopLines)
            {
                if (stopLine.getStop().getId() != stop.getId()) continue;
                if (lineCode != null && (!lineCode.equals(stopLine.getLine().getCompanyId())
                        || stopLine.isReturn() == isGoing)) continue;
                found.add(stopLine);
            }
        }
        Collections.sort(found, (a, b) -> a.getLine().compareTo(b.getLine()));
        return found;
    }

    private View stopView(LayoutInflater inflater, ViewGroup parent, Stop stop, List<StopLine> stopLines)
    {
        View stopView = inflater.inflate(R.layout.stop_info_list_item, parent, false);
        ((TextView) stopView.findViewById(R.id.stop_tv)).setText(stop.getDisplayName());
        LinearLayout linesLayout = stopView.findViewById(R.id.layout_lines);
        for (StopLine stopLine : stopLines)
        {
            TextView lineView = (TextView) inflater.inflate(R.layout.item_info_row, linesLayout, false);
            lineView.setText(stopLine.getLine().toString());
            lineView.setOnClickListener(v -> openLine(stopLine));
            linesLayout.addView(lineView);
        }
        return stopView;
    }

    /**
     * A new LineFragment each time: the shared one may still be on the back stack, under this
     * screen.
     */
    private void openLine(StopLine stopLine)
    {
        Bundle args = new Bundle();
        args.putInt(LineFragment.LINE, stopLine.getLine().getId());
        args.putBoolean(LineFragment.IS_FROM_SEARCH, false);
        args.putBoolean(LineFragment.IS_RETURN, stopLine.isReturn());
        LineFragment fragment = new LineFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_fade_in,
            R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out).replace(R.id.main_fragment_container,
                fragment, "LINE_FRAGMENT").addToBackStack(null).commit();
    }
}
