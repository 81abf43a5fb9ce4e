/*
 * Stand-in for Google Play services' LocationCallback, which needs the Google Play services app
 * that these machines lack. FusedLocationProviderClient calls it with each location update.
 */
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
