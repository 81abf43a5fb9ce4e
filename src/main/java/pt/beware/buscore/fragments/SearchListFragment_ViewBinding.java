/*
 * Looks up ten views of SearchListFragment's layout by id and type, among them the two list views,
 * the filter button and the near-me button, and stores them in that fragment's fields; unbind sets
 * all ten back to null. A missing id or a view of another class makes findRequiredViewAsType throw
 * during construction, so the layout must contain each one. After unbind the fragment's fields are
 * null, so code that touches them must run only while it is bound.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class SearchListFragment_ViewBinding implements Unbinder {
  private SearchListFragment target;

  public SearchListFragment_ViewBinding(SearchListFragment target, View source) {
    this.target = target;

    target.imageSearch = Utils.findRequiredViewAsType(source, R.id.search_img, "field 'imageSearch'", ImageView.class);
    target.placesRow = Utils.findRequiredViewAsType(source, R.id.places_row, "field 'placesRow'", LinearLayout.class);
    target.lvsearchTitle = Utils.findRequiredViewAsType(source, R.id.listview_search_title, "field 'lvsearchTitle'", TextView.class);
    target.containerList = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'containerList'", RelativeLayout.class);
    target.listviewSearch = Utils.findRequiredViewAsType(source, R.id.listview_search, "field 'listviewSearch'", ListView.class);
    target.listViewPlaces = Utils.findRequiredViewAsType(source, R.id.listview_places, "field 'listViewPlaces'", ListView.class);
    target.containerSearch = Utils.findRequiredViewAsType(source, R.id.container_searchlist, "field 'containerSearch'", RelativeLayout.class);
    target.containerNoResults = Utils.findRequiredViewAsType(source, R.id.container_no_results, "field 'containerNoResults'", LinearLayout.class);
    // The view with this id must be a FloatingActionButton or a subclass of it.
    target.fabNearMe = Utils.findRequiredViewAsType(source, R.id.fab_near_me, "field 'fabNearMe'", FloatingActionButton.class);
    target.filterButton = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'filterButton'", Button.class);
  }

  @Override
  public void unbind() {
    SearchListFragment target = this.target;
    // target is nulled before the fields, so a repeated unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageSearch = null;
    target.placesRow = null;
    target.lvsearchTitle = null;
    target.containerList = null;
    target.listviewSearch = null;
    target.listViewPlaces = null;
    target.containerSearch = null;
    target.containerNoResults = null;
    target.fabNearMe = null;
    target.filterButton = null;
  }
}
