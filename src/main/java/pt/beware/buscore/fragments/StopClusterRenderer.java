/*
 * Renders each clustered map item as a marker whose position, title and snippet come from the
 * item, and whose icon depends on its icon resource id. The clustering library calls
 * onBeforeClusterItemRendered before a single item's marker is created, so options set there show
 * on that marker. Four known drawables get a bitmap drawn by Utils.drawBitmapMarker with the
 * item's order. Any other nonzero id is used as a plain resource icon, and zero keeps the default
 * icon.
 */
package pt.beware.buscore.fragments;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import pt.beware.buscore.R;
import pt.beware.buscore.misc.MyINFOClusterItem;
import pt.beware.buscore.utils.Utils;

public class StopClusterRenderer extends DefaultClusterRenderer<MyINFOClusterItem> {

    /**
     * Kept so the numbered icon bitmaps can be drawn from resources; set once in the constructor.
     */
    private Context context;

    public StopClusterRenderer(Context context, GoogleMap map, ClusterManager<MyINFOClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(MyINFOClusterItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // Runs after the superclass call so these values replace whatever it set on the options.
        markerOptions.position(item.getPosition()).title(item.getTitle()).snippet(item.getSnippet());
        // A zero icon id means no custom icon, so the marker keeps the default one.
        if (item.getIconRes() != 0) {
            if (item.getIconRes() == R.drawable.item_circle) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.drawBitmapMarker(context, R.drawable.item_circle,item.getOrder())));
            } else if (item.getIconRes() == R.drawable.item_circle_with_bus_trans) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.drawBitmapMarker(context, R.drawable.item_circle_with_bus_trans, item.getOrder())));
            } else if (item.getIconRes() == R.drawable.map_pin_origin) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.drawBitmapMarker(context, R.drawable.map_pin_origin, item.getOrder())));
            } else if (item.getIconRes() == R.drawable.map_pin_destination) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.drawBitmapMarker(context, R.drawable.map_pin_destination, item.getOrder())));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getIconRes()));
            }
        }

    }

    @Override
    protected void onClusterItemRendered(MyINFOClusterItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
    }
}
