/*
 * Stand-in for the maps utility library's ClusterItem, which is built on Google Play services'
 * maps, which need the Google Play services app that these machines lack.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
