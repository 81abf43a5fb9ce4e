/*
 * Links the twelve view fields of HomeFragment to the views with matching ids inside the inflated
 * layout, and nulls them all again on unbind. The fields are package-private, which lets this
 * class assign them directly from the same package.
 */
package pt.beware.buscore.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.beware.buscore.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Each lookup searches source for the id and casts the view to the given type. The quoted field
   * name is used in the error thrown when the view is missing or has another type, so a layout
   * change shows up as soon as the view is created.
   */
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.tv_home_name, "field 'name'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.home_menu_icon, "field 'menu'", ImageView.class);
    target.homeImage = Utils.findRequiredViewAsType(source, R.id.img_home, "field 'homeImage'", ImageView.class);
    target.searchButton = Utils.findRequiredViewAsType(source, R.id.home_btn_search, "field 'searchButton'", RelativeLayout.class);
    target.nearMeButton = Utils.findRequiredViewAsType(source, R.id.home_btn_near_me, "field 'nearMeButton'", RelativeLayout.class);
    target.favoritesButton = Utils.findRequiredViewAsType(source, R.id.home_btn_favorites, "field 'favoritesButton'", RelativeLayout.class);
    target.homeContainer = Utils.findRequiredViewAsType(source, R.id.home_container, "field 'homeContainer'", LinearLayout.class);
    target.notificationContainer = Utils.findRequiredViewAsType(source, R.id.container_notification, "field 'notificationContainer'", RelativeLayout.class);
    target.notificationTextView = Utils.findRequiredViewAsType(source, R.id.notification_tv, "field 'notificationTextView'", TextView.class);
    target.cicContainer = Utils.findRequiredViewAsType(source, R.id.cic_container, "field 'cicContainer'", RelativeLayout.class);
    target.cicTextView = Utils.findRequiredViewAsType(source, R.id.cic_tv, "field 'cicTextView'", TextView.class);
    target.welcomeTextView = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'welcomeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Unbinding twice throws; target is cleared before the fields, so a second call fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.menu = null;
    target.homeImage = null;
    target.searchButton = null;
    target.nearMeButton = null;
    target.favoritesButton = null;
    target.homeContainer = null;
    target.notificationContainer = null;
    target.notificationTextView = null;
    target.cicContainer = null;
    target.cicTextView = null;
    target.welcomeTextView = null;
  }
}
