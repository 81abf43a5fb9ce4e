package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

import pt.beware.buscore.R;
import pt.beware.buscore.domain.Stop;

/**
 * Named only by a listener that SearchListFragment builds and never hands on, so nothing opens
 * it: it has no scanner, only an empty view.
 */
public class QRCodeScannerFragment extends Fragment
{
    public static QRCodeScannerFragment newInstance(boolean isOrigin, List<Stop> stops)
    {
        return new QRCodeScannerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_qrcode_scanner, container, false);
    }
}
