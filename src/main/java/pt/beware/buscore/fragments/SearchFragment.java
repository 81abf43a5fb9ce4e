/*
 * The chosen origin, destination and line live in MainActivity, not here. Each row replaces this
 * screen with SearchListFragment in one mode, and onResume redraws the rows, so a value chosen
 * there shows on return. The clear buttons reset one value in the activity and redraw at once. The
 * search button reads the line and dates from the activity and replaces the main container with a
 * LineFragment.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Line;

/**
 * Search screen: origin, destination and line rows, each opening SearchListFragment in its mode
 * and showing the value chosen there (kept by MainActivity), with a button that clears it. The
 * search button opens the chosen line.
 */
public class SearchFragment extends Fragment
{
    /**
     * Set in onCreateView; every listener and onResume read it, so none of them may run before the
     * view exists.
     */
    private MainActivity activity;
    /**
     * Kept so that showChoices can refresh the rows from onResume and from the clear buttons.
     */
    private TextView originText, destinationText, lineText;
    private View eraseOrigin, eraseDestination, eraseLine;

    public static SearchFragment getInstance()
    {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_search, container, false);
        activity = (MainActivity) getActivity();

        originText = fragmentView.findViewById(R.id.text_origin);
        destinationText = fragmentView.findViewById(R.id.text_destination);
        lineText = fragmentView.findViewById(R.id.line_tv);
        eraseOrigin = fragmentView.findViewById(R.id.erase_origin);
        eraseDestination = fragmentView.findViewById(R.id.erase_destination);
        eraseLine = fragmentView.findViewById(R.id.erase_line);

        fragmentView.findViewById(R.id.layout_origin).setOnClickListener(v -> openSearchList(SearchListFragment.fromOrigin));
        fragmentView.findViewById(R.id.layout_destination).setOnClickListener(v -> openSearchList(SearchListFragment.fromDestination));
        fragmentView.findViewById(R.id.container_line).setOnClickListener(v -> openSearchList(SearchListFragment.fromLine));

        // The screen stays resumed after a clear, so it redraws here rather than waiting for
        // onResume.
        eraseOrigin.setOnClickListener(v ->
        {
            activity.clearOrigin();
            showChoices();
        });
        eraseDestination.setOnClickListener(v ->
        {
            activity.clearDestination();
            showChoices();
        });
        eraseLine.setOnClickListener(v ->
        {
            activity.clearLine();
            showChoices();
        });

        fragmentView.findViewById(R.id.search_bt).setOnClickListener(v -> searchAction());

        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.showActionBarWithTitle(getString(R.string.title_search), -1, R.color.white, false);
        // Here and not in onCreateView, because the values change while this screen is on the back
        // stack under the list.
        showChoices();
    }

    /**
     * Each row shows its value, or its hint when none is chosen; the clear button shows only with
     * a value.
     */
    private void showChoices()
    {
        // Typed as Object because only their toString is used.
        Object origin = activity.getOrigin();
        Object destination = activity.getDestination();
        Line line = activity.getLine();
        // setText(null) empties the row, which is how the hint comes back.
        originText.setText(origin == null ? null : origin.toString());
        destinationText.setText(destination == null ? null : destination.toString());
        lineText.setText(line == null ? null : line.toString());
        eraseOrigin.setVisibility(origin == null ? View.GONE : View.VISIBLE);
        eraseDestination.setVisibility(destination == null ? View.GONE : View.VISIBLE);
        eraseLine.setVisibility(line == null ? View.GONE : View.VISIBLE);
    }

    private void openSearchList(String comingFrom)
    {
        // The four animations are enter, exit, and the pop enter and exit used when Back returns
        // here. Adding to the back stack is what lets the list return to this screen, and onResume
        // then shows the new choice.
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_enter,
            R.anim.left_out, R.anim.left_enter, R.anim.right_out).replace(R.id.main_fragment_container,
                SearchListFragment.newInstance(comingFrom), "SEARCH_LIST_FRAGMENT").addToBackStack(null).commit();
    }

    /**
     * Opens the chosen line as a search, with the activity's dates; without a line it says so.
     */
    private void searchAction()
    {
        // The line is the only required choice; origin and destination are not checked.
        Line line = activity.getLine();
        if (line == null)
        {
            activity.showAlertToast(getString(R.string.main_search_error));
            return;
        }
        Bundle args = new Bundle();
        // LineFragment gets the line's id, not the Line object.
        args.putInt(LineFragment.LINE, line.getId());
        args.putBoolean(LineFragment.IS_FROM_SEARCH, true);
        // The dates go as Serializable values, read from the activity at the moment of the tap.
        args.putSerializable(LineFragment.DEPARTURE_DATE, activity.getDepartureDate());
        args.putSerializable(LineFragment.RETURN_DATE, activity.getReturnDate());

        LineFragment fragment = LineFragment.getInstance();
        fragment.setArguments(args);
        // Uses the same animations and tag as NextStopsFragment.openLine.
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_fade_in,
            R.anim.fade_out_long, R.anim.fade_in, R.anim.slide_down_fade_out).replace(R.id.main_fragment_container,
                fragment, "LINE_FRAGMENT").addToBackStack(null).commit();
    }
}
