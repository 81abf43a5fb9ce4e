/*
 * The content is read only once, in onCreateView, from the SharedObjects singleton, so it must be
 * set before this screen's view is built, and a later change shows only when the view is built
 * again. With null content both text views keep what the layout gives them. onResume sets the
 * action bar title.
 */
package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.misc.SharedObjects;

/**
 * Shows the information content that InfoFragment handed over through SharedObjects: its title
 * and its text.
 */
public class InfoItemFragment extends Fragment
{
    public static InfoItemFragment getInstance()
    {
        return new InfoItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_info_item, container, false);
        // Holds whatever was set last, and may still be null.
        InfoCategoryContent content = SharedObjects.getInstance().getInfoCategoryContent();
        if (content != null)
        {
            ((TextView) fragmentView.findViewById(R.id.title)).setText(content.getTitle());
            ((TextView) fragmentView.findViewById(R.id.text)).setText(content.getContent());
        }
        return fragmentView;
    }

    @Override
    public void onResume()
    {
        // Runs on every resume, including a return from the back stack, so the title comes back
        // after another screen has replaced it.
        super.onResume();
        ((MainActivity) requireActivity()).showActionBarWithTitle(getString(R.string.title_informations),
                -1, R.color.white, false);
    }
}
