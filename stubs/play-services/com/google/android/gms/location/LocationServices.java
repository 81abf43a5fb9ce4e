/*
 * Stand-in for Google Play services' LocationServices, which needs the Google Play services app
 * that these machines lack. Its client hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
