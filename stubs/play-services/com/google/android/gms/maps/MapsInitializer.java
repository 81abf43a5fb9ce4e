/*
 * Stand-in for Google Play services' MapsInitializer, which needs the Google Play services app
 * that these machines lack. The stand-in maps need no set-up, so it always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
