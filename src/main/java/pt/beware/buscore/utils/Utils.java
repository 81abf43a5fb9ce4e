/*
 * Helpers for logging, connectivity and permission checks, hiding the keyboard, drawing numbered
 * map pins, height animations, map directions and window measurements. Helpers that take no
 * Context reach the app through BusCore.getInstance(). Both expand and collapse time their
 * animations with durationFor, so a tall view takes longer than a short one but moves at the same
 * speed.
 */
package pt.beware.buscore.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import pt.beware.buscore.BusCore;

/**
 * Small helpers shared by the screens and the data layer.
 */
public class Utils {

    private static final String TAG = "BusCore";

    public static void print(String message) {
        // String.valueOf logs a null message as the text null.
        Log.d(TAG, String.valueOf(message));
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BusCore.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // With no default network this is null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view the decor view's window token is used, so the keyboard is still
        // hidden for this window.
        if (view == null) view = activity.getWindow().getDecorView();
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The drawable with number written in its middle, as a bitmap for a map pin.
     */
    public static Bitmap drawBitmapMarker(Context context, int drawableRes, int number) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // A drawable without an intrinsic size reports -1, so it gets a 32 dp square instead: 64
        // px at density 2.
        int width = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : dpToPx(32);
        int height = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : dpToPx(32);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // The digits are 40% of the pin's height: 32 px for an 80 px pin.
        paint.setTextSize(height / 2.5f);
        // Ascent is negative and descent positive, so subtracting their mean puts the text's
        // middle at half the height: with ascent -30 and descent 8, y is 40 + 11 = 51 for an 80 px
        // pin.
        float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(String.valueOf(number), width / 2f, y, paint);
        return bitmap;
    }

    public static int dpToPx(int dp) {
        // Uses the system's display metrics, not a context's: 32 dp at density 2.625 rounds to 84
        // px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes to the fragment's onRequestPermissionsResult with requestCode.
     */
    public static void requestLocationPermission(Fragment fragment, int requestCode) {
        // Fine and coarse are asked for together, though hasLocationPermission checks only fine.
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCallPhonePermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    public static boolean stringIsNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String getStringByResId(int resId) {
        return BusCore.getInstance().getString(resId);
    }

    /**
     * Shows the view and grows it from 0 to its full height.
     */
    public static void expand(final View view) {
        // Exact parent width and unbounded height give the content's full height at that width;
        // the parent must already be laid out, or its width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The view starts one pixel tall, so it does not show at full height before the first
        // frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT, so the view still
                // resizes when its content changes later.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() { return true; }
        };
        animation.setDuration(durationFor(view, targetHeight));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to nothing, then hides it.
     */
    public static void collapse(final View view) {
        // The last measured height, so the view must have been laid out at least once.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The shrunken height stays in the layout params after the view is hidden;
                    // expand measures again and does not depend on it.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() { return true; }
        };
        animation.setDuration(durationFor(view, initialHeight));
        view.startAnimation(animation);
    }

    // One dp a millisecond
    private static long durationFor(View view, int height) {
        // Pixels divided by density give dp, so a 300 px view at density 2 animates for 150 ms.
        return (long) (height / view.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Opens a maps app with directions to position.
     */
    public static void showMapDirections(Activity activity, LatLng position) {
        Uri uri = Uri.parse("https://maps.google.com/maps?daddr=" + position.latitude + "," + position.longitude);
        try {
            // If no app can open the link, the exception is only logged and nothing is shown.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Looks the platform dimension up by name and gives 0 when it is not found.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The screen's cutout, or null before API 28, without one, or before the window is attached.
     */
    public static DisplayCutout getDisplayCutout(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;
        // Null until the decor view is attached to the window.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
