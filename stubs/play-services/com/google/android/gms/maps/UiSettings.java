/*
 * Stand-in for Google Play services' map UiSettings, which needs the Google Play services app that
 * these machines lack. The stand-in map draws no controls, so the settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
