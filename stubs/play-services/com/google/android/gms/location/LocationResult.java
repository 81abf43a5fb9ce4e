/*
 * Stand-in for Google Play services' LocationResult, which needs the Google Play services app that
 * these machines lack. It holds one location update.
 */
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
