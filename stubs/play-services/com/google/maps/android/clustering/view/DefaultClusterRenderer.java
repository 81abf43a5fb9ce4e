/*
 * Stand-in for the maps utility library's DefaultClusterRenderer, which is built on Google Play
 * services' maps, which need the Google Play services app that these machines lack. It draws each
 * item as its own marker: options at the item's position, filled in by
 * onBeforeClusterItemRendered, added to the map, then onClusterItemRendered.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<T, Marker> markers = new LinkedHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null)
            markerOptions.title(item.getTitle());
        if (item.getSnippet() != null)
            markerOptions.snippet(item.getSnippet());
    }

    protected void onClusterItemRendered(T item, Marker marker) {
    }

    public Marker getMarker(T item) {
        return markers.get(item);
    }

    public T getClusterItem(Marker marker) {
        for (Map.Entry<T, Marker> entry : markers.entrySet())
            if (entry.getValue() == marker)
                return entry.getKey();
        return null;
    }

    /** Called by ClusterManager.cluster(): replaces the markers drawn last time with the items'. */
    public void onClustersChanged(Collection<T> items) {
        for (Marker marker : markers.values())
            marker.remove();
        markers.clear();
        for (T item : items) {
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, options);
            Marker marker = map.addMarker(options);
            markers.put(item, marker);
            onClusterItemRendered(item, marker);
        }
    }
}
