/*
 * Builds the filter screen from the full distrito, concelho and freguesia lists held by Data,
 * starting from the choice already kept on MainActivity for the side named in the arguments. Row
 * clicks update the three chosen fields. A distrito or concelho click also clears the levels below
 * it and refills the lists through showLists, which derives each list from the choices above it.
 * Apply passes the fields to MainActivity and pops the back stack, while clear resets both
 * MainActivity's filters for that side and the fields.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Freguesia;

/**
 * Distrito, concelho and freguesia filters for the origin or destination stops (per comingFrom).
 * Each list starts with its "all" row; a distrito narrows the concelhos and a concelho the
 * freguesias. Apply keeps the choice on MainActivity, which narrows that side's stop list, and
 * goes back; clear drops the kept filters and the choice on this screen.
 */
public class FilterODFragment extends Fragment
{
    private static final String COMING_FROM = "COMING_FROM";

    private MainActivity activity;
    private boolean isOrigin;
    private ListView distritoList, concelhoList, freguesiaList;
    private List<Distrito> allDistritos;
    private List<Concelho> allConcelhos;
    private List<Freguesia> allFreguesias;
    private Distrito distrito;
    private Concelho concelho;
    private Freguesia freguesia;

    public static FilterODFragment newInstance(String comingFrom)
    {
        FilterODFragment fragment = new FilterODFragment();
        Bundle bundle = new Bundle();
        bundle.putString(COMING_FROM, comingFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_filter_od, container, false);
        activity = (MainActivity) getActivity();
        // Any argument other than SearchListFragment.fromOrigin, including a missing one, selects
        // the destination side.
        isOrigin = SearchListFragment.fromOrigin.equals(requireArguments().getString(COMING_FROM));
        allDistritos = Data.getInstance().getAllDistritos();
        allConcelhos = Data.getInstance().getAllConcelhos();
        allFreguesias = Data.getInstance().getAllFreguesias();

        // The kept choice is matched by id to this screen's rows.
        Distrito keptDistrito = isOrigin ? activity.getOriginDistrito() : activity.getDestinationDistrito();
        Concelho keptConcelho = isOrigin ? activity.getOriginConcelho() : activity.getDestinationConcelho();
        Freguesia keptFreguesia = isOrigin ? activity.getOriginFreguesia() : activity.getDestinationFreguesia();
        // These classes do not override equals, so rows.indexOf in show compares references and
        // can find only objects taken from these lists. If several rows share an id, the last one
        // wins.
        for (Distrito d : allDistritos) if (keptDistrito != null && d.getId() == keptDistrito.getId()) distrito = d;
        for (Concelho c : allConcelhos) if (keptConcelho != null && c.getConcelhoId() == keptConcelho.getConcelhoId()) concelho = c;
        for (Freguesia f : allFreguesias) if (keptFreguesia != null && f.getFreguesiaId() == keptFreguesia.getFreguesiaId()) freguesia = f;

        distritoList = fragmentView.findViewById(R.id.list_distrito);
        concelhoList = fragmentView.findViewById(R.id.list_concelho);
        freguesiaList = fragmentView.findViewById(R.id.list_freguesia);
        distritoList.setOnItemClickListener((parent, view, position, id) ->
        {
            // Row 0 is the "all" entry and maps to null. The lower levels are cleared because the
            // old choices may not belong to the new distrito.
            distrito = position == 0 ? null : (Distrito) parent.getItemAtPosition(position);
            concelho = null;
            freguesia = null;
            showLists();
        });
        concelhoList.setOnItemClickListener((parent, view, position, id) ->
        {
            concelho = position == 0 ? null : (Concelho) parent.getItemAtPosition(position);
            freguesia = null;
            showLists();
        });
        // Only the field changes here; no list depends on the freguesia, so showLists is not
        // called.
        freguesiaList.setOnItemClickListener((parent, view, position, id) ->
                freguesia = position == 0 ? null : (Freguesia) parent.getItemAtPosition(position));

        fragmentView.findViewById(R.id.clear_filter_tv).setOnClickListener(v ->
        {
            if (isOrigin) activity.clearOriginFilters();
            else activity.clearDestinationFilters();
            distrito = null;
            concelho = null;
            freguesia = null;
            showLists();
        });
        fragmentView.findViewById(R.id.apply_filter_bt).setOnClickListener(v ->
        {
            // A null field means "all" for that level. The kept filters change only here or
            // through clear, so leaving by back without either keeps the previous filters.
            if (isOrigin) activity.setOriginFilters(distrito, concelho, freguesia);
            else activity.setDestinationFilters(distrito, concelho, freguesia);
            activity.getSupportFragmentManager().popBackStack();
        });

        showLists();
        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.showActionBarWithTitle(getString(R.string.title_filters), -1, R.color.white, false);
    }

    /**
     * Fills the three lists for the current choice and checks the chosen rows: the concelhos of
     * the distrito, the freguesias of the concelho, else of those concelhos.
     */
    private void showLists()
    {
        List<Concelho> concelhos = new ArrayList<>();
        Set<Integer> concelhoIds = new HashSet<>();
        for (Concelho c : allConcelhos)
        {
            // With no distrito, every concelho is kept; with distrito 2, only concelhos whose
            // distritoId is 2 remain. Their ids feed the freguesia filter below.
            if (distrito != null && c.getDistritoId() != distrito.getId()) continue;
            concelhos.add(c);
            concelhoIds.add(c.getConcelhoId());
        }
        List<Freguesia> freguesias = new ArrayList<>();
        for (Freguesia f : allFreguesias)
        {
            // A chosen concelho limits freguesias to that concelho. Otherwise a freguesia must
            // belong to one of the concelhos kept above, so with no distrito chosen, freguesias
            // whose concelho is unknown are left out.
            if (concelho != null ? f.getConcelhoId() == concelho.getConcelhoId() : concelhoIds.contains(f.getConcelhoId()))
                freguesias.add(f);
        }
        show(distritoList, R.string.all_distrito, allDistritos, distrito);
        show(concelhoList, R.string.all_concelho, concelhos, concelho);
        show(freguesiaList, R.string.all_freguesia, freguesias, freguesia);
    }

    /**
     * Puts the "all" text at row 0 ahead of the items, so item i sits at row i + 1, which matches
     * the position == 0 tests in the click listeners.
     */
    private void show(ListView list, int allText, List<?> items, Object chosen)
    {
        List<Object> rows = new ArrayList<>();
        rows.add(getString(allText));
        rows.addAll(items);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, rows));
        // indexOf returns -1 when chosen is null or not among the rows, and Math.max turns that
        // into row 0, the "all" row.
        list.setItemChecked(Math.max(0, rows.indexOf(chosen)), true);
    }
}
