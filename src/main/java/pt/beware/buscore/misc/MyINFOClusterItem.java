package pt.beware.buscore.misc;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import pt.beware.buscore.domain.Stop;

/**
 * One point on a clustered map. StopClusterRenderer draws it with iconRes (0 keeps the default
 * marker) and the number order; stop is the stop it stands for, handed on when it is chosen.
 */
public class MyINFOClusterItem implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final int iconRes;
    private final int order;
    private final Stop stop;

    public MyINFOClusterItem(LatLng position, String title, String snippet, int iconRes, int order, Stop stop) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.iconRes = iconRes;
        this.order = order;
        this.stop = stop;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getOrder() {
        return order;
    }

    public Stop getStop() {
        return stop;
    }
}
