/*
 * Stand-in for Google Play services' maps model class of the same name, which needs the Google
 * Play services app that these machines lack. It holds a marker's icon: a bitmap, a drawable
 * resource, or neither for the default marker.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
