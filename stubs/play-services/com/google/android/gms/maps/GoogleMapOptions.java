/*
 * Stand-in for Google Play services' GoogleMapOptions, which needs the Google Play services app
 * that these machines lack. The callers set no option, so it holds none.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
