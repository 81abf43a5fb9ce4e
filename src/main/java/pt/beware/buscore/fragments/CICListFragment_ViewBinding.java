/*
 * Binds CICListFragment's list and its no-action-bar container from the inflated view, and clears
 * both on unbind. The findRequired lookups throw when a view id is missing or has the wrong type.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class CICListFragment_ViewBinding implements Unbinder {
  private CICListFragment target;

  public CICListFragment_ViewBinding(CICListFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    target.noActionBarContainer = Utils.findRequiredView(source, R.id.container_no_action_bar, "field 'noActionBarContainer'");
  }

  @Override
  public void unbind() {
    CICListFragment target = this.target;
    // A second unbind finds target already null and throws, so the fields are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.noActionBarContainer = null;
  }
}
