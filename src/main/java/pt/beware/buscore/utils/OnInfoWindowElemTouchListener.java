package pt.beware.buscore.utils;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a marker's info window, which gets its touches through
 * MapWrapperLayout: a press and then a release inside the view confirm the click.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private final View view;
    private final Marker marker;
    private boolean pressed;

    public OnInfoWindowElemTouchListener(View view, Marker marker) {
        this.view = view;
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth() && event.getY() >= 0 && event.getY() <= view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = inside;
                break;
            case MotionEvent.ACTION_MOVE:
                pressed = pressed && inside;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && inside)
                    onClickConfirmed(view, marker);
                pressed = false;
                break;
            default:
                pressed = false;
        }
        view.setPressed(pressed);
        return true;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
