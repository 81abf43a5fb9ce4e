/*
 * Looks up nine views by id under the source view and stores them in LineSpine's fields, and
 * unbind sets each of them back to null. findRequiredViewAsType throws when an id is missing or
 * the view is of another class, so the source view must contain all nine with these types. The
 * binding holds its target until unbind, which may run only once.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class LineSpine_ViewBinding implements Unbinder {
  private LineSpine target;

  public LineSpine_ViewBinding(LineSpine target, View source) {
    this.target = target;

    // The quoted field name appears only in the failure message when the id is missing or has the
    // wrong type.
    target.originZoneTextView = Utils.findRequiredViewAsType(source, R.id.origin_zone_tv, "field 'originZoneTextView'", TextView.class);
    target.destinationZoneTextView = Utils.findRequiredViewAsType(source, R.id.destination_zone_tv, "field 'destinationZoneTextView'", TextView.class);
    target.originTextView = Utils.findRequiredViewAsType(source, R.id.origin_tv, "field 'originTextView'", TextView.class);
    target.destinationTextView = Utils.findRequiredViewAsType(source, R.id.destination_tv, "field 'destinationTextView'", TextView.class);
    target.lineTextView = Utils.findRequiredViewAsType(source, R.id.line_tv, "field 'lineTextView'", TextView.class);
    target.containerLine = Utils.findRequiredViewAsType(source, R.id.container_line, "field 'containerLine'", RelativeLayout.class);
    target.containerOrigin = Utils.findRequiredViewAsType(source, R.id.container_origin, "field 'containerOrigin'", RelativeLayout.class);
    target.containerDestination = Utils.findRequiredViewAsType(source, R.id.container_destination, "field 'containerDestination'", RelativeLayout.class);
    target.table = Utils.findRequiredViewAsType(source, R.id.table, "field 'table'", TableLayout.class);
  }

  @Override
  public void unbind() {
    LineSpine target = this.target;
    // Clearing target before the fields makes a repeated unbind throw here instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.originZoneTextView = null;
    target.destinationZoneTextView = null;
    target.originTextView = null;
    target.destinationTextView = null;
    target.lineTextView = null;
    target.containerLine = null;
    target.containerOrigin = null;
    target.containerDestination = null;
    target.table = null;
  }
}
