/*
 * Stand-in for Google Play services' CameraUpdateFactory, which needs the Google Play services app
 * that these machines lack. Bounds are fitted in Web Mercator, as Projection draws them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((camera, width, height, density) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((camera, width, height, density) ->
                new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((camera, width, height, density) ->
                new CameraPosition(target, zoom, camera.tilt, camera.bearing));
    }

    /** Centres the bounds and takes the highest zoom that shows them inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((camera, width, height, density) -> {
            double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
            double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
            double zoom = Math.min(zoomToFit(spanX, width - 2 * padding, density),
                    zoomToFit(spanY, height - 2 * padding, density));
            return new CameraPosition(bounds.getCenter(), (float) zoom, 0, 0);
        });
    }

    private static double zoomToFit(double span, int pixels, float density) {
        if (span <= 0)
            return Double.MAX_VALUE;
        return Math.log(Math.max(pixels, 1) / (Projection.TILE_DP * density * span)) / Math.log(2);
    }
}
