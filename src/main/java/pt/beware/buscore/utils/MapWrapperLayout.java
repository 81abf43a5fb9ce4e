package pt.beware.buscore.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map and makes the buttons of a marker's info window pressable. The map only draws the
 * info window, so each touch is first handed to the window's view, placed as drawn: centred over
 * the marker's point and bottomOffsetPixels (the pin's height) above it.
 */
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (map != null && marker != null && marker.isInfoWindowShown() && infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent event = MotionEvent.obtain(ev);
            event.offsetLocation(infoWindow.getWidth() / 2f - point.x, infoWindow.getHeight() + bottomOffsetPixels - point.y);
            handled = infoWindow.dispatchTouchEvent(event);
            event.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }
}
