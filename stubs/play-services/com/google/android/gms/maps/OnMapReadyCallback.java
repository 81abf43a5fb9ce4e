/*
 * Stand-in for Google Play services' maps callback of the same name, which needs the Google Play
 * services app that these machines lack. MapView calls it once the map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
