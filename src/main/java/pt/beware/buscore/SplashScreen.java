/*
 * The launcher activity, which drives the first data load. onCreate creates a BusServices and
 * starts NetworkManager with this activity as its NetworkInterface, and NetworkManager then
 * reports back through the callbacks below. showCICList places the CIC picker over the splash.
 * willUpdate shows the processing dialog with the update message. networkComplete loads
 * SharedObjects, opens MainActivity and finishes the splash. noNetworkData and fatalError close
 * the dialog and report the problem, leaving the splash on screen.
 */
package pt.beware.buscore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import pt.beware.buscore.data.NetworkInterface;
import pt.beware.buscore.data.NetworkManager;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.fragments.CICListFragment;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.services.BusServices;

/**
 * The launcher: it starts the data check and, once the data is in, opens MainActivity. When no
 * CIC was chosen yet, the CIC list shows over the splash.
 */
public class SplashScreen extends AppCompatActivity implements NetworkInterface
{
    private BusServices busServices;
    private Dialog processingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        busServices = new BusServices();

        // Passes this activity as the callback, so every NetworkInterface method below may be
        // reached from here.
        NetworkManager.getInstance(getBusServices()).startServices(this);
    }

    public BusServices getBusServices()
    {
        return busServices;
    }

    /**
     * Always long, unlike MainActivity's short alert toast.
     */
    public void showAlertToast(String message)
    {
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.toast_alert, null);
        view.setText(message);
        Toast toast = new Toast(this);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void showProcessingDialog()
    {
        if (processingDialog == null)
        {
            processingDialog = new Dialog(this);
            processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processingDialog.setContentView(R.layout.loading_dialog);
            processingDialog.setCancelable(false);
        }
        ((TextView) processingDialog.findViewById(R.id.loading_message)).setText(R.string.dialog_processing);
        if (!processingDialog.isShowing()) processingDialog.show();
    }

    public void dismissProcessingDialog()
    {
        if (processingDialog != null && processingDialog.isShowing()) processingDialog.dismiss();
    }

    // NetworkInterface

    @Override
    public void showCICList(List<CIC> cics)
    {
        // A replace with no back stack, so back does not return to an empty splash.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                CICListFragment.getInstance(CICListFragment.fromSplashScreen, cics), "CIC_LIST_FRAGMENT").commit();
    }

    /**
     * Loads the network into SharedObjects before home needs it.
     */
    @Override
    public void networkComplete()
    {
        // SharedObjects must be filled before MainActivity starts, because its filters and
        // adapters read from it.
        SharedObjects.getInstance().loadAllObjects(this);
        dismissProcessingDialog();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing the splash keeps back from MainActivity from returning to it.
        finish();
    }

    @Override
    public void noNetworkData()
    {
        dismissProcessingDialog();
        showAlertToast(getString(R.string.general_no_internet));
    }

    @Override
    public void fatalError()
    {
        dismissProcessingDialog();
        // The OK button only closes the dialog; nothing retries the download.
        new AlertDialog.Builder(this).setTitle(R.string.title_error_downloading)
                .setMessage(R.string.message_error_downloading)
                .setPositiveButton(R.string.text_button_ok, null)
                .show();
    }

    @Override
    public void willUpdate()
    {
        // The order matters: showProcessingDialog creates the dialog and sets the generic text, so
        // the update message has to be written after it.
        showProcessingDialog();
        ((TextView) processingDialog.findViewById(R.id.loading_message)).setText(R.string.updating_message);
    }
}
