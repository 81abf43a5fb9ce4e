/*
 * Both methods use the GoogleApiAvailability singleton. isAvailable is true only when the status
 * is SUCCESS, and the dialog always reports SERVICE_MISSING, whatever the real status was.
 */
package pt.beware.buscore.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks for the Google Play services that the maps need, and offers to install them.
 */
public class GooglePlay {
    /**
     * Request code handed to getErrorDialog for the install screen it starts.
     */
    private static final int REQUEST_CODE_INSTALL = 9000;

    public static boolean isAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static void displayGooglePlayInstallerDialog(Activity activity) {
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, ConnectionResult.SERVICE_MISSING, REQUEST_CODE_INSTALL);
        // getErrorDialog can return null, and then nothing is shown.
        if (dialog != null)
            dialog.show();
    }
}
