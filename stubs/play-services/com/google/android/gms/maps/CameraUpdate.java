/*
 * Stand-in for Google Play services' CameraUpdate, which needs the Google Play services app that
 * these machines lack. It holds how to work out the next camera from the current one and the
 * map's size; CameraUpdateFactory makes it and GoogleMap applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition camera, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
