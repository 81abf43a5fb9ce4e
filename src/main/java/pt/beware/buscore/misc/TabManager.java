package pt.beware.buscore.misc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Ties a TabHost to child fragments of a fragment: each tab has a fragment class, made the first
 * time its tab is chosen and put in the container; changing tab detaches the old one and attaches
 * the new one, so each keeps its view state.
 */
public class TabManager implements TabHost.OnTabChangeListener
{
    private final Fragment fragment;
    private final TabHost tabHost;
    private final int containerId;
    private final Map<String, TabInfo> tabs = new HashMap<>();
    private TabInfo lastTab;

    private static final class TabInfo
    {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args)
        {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The TabHost shows no content of its own: the fragments go in the container.
     */
    private static class EmptyTabFactory implements TabHost.TabContentFactory
    {
        private final Context context;

        EmptyTabFactory(Context context)
        {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag)
        {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    public TabManager(Fragment fragment, TabHost tabHost, int containerId)
    {
        this.fragment = fragment;
        this.tabHost = tabHost;
        this.containerId = containerId;
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * The first tab added becomes the current one, so its fragment is made at once.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args)
    {
        tabSpec.setContent(new EmptyTabFactory(tabHost.getContext()));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);

        // A fragment restored with the parent is detached until its tab is chosen again.
        FragmentManager fm = fragment.getChildFragmentManager();
        info.fragment = fm.findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isDetached())
        {
            fm.beginTransaction().detach(info.fragment).commit();
        }

        tabs.put(tag, info);
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId)
    {
        TabInfo newTab = tabs.get(tabId);
        if (lastTab == newTab) return;

        FragmentManager fm = fragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (lastTab != null && lastTab.fragment != null) ft.detach(lastTab.fragment);
        if (newTab != null)
        {
            if (newTab.fragment == null)
            {
                newTab.fragment = fm.getFragmentFactory().instantiate(fragment.requireContext().getClassLoader(), newTab.clss.getName());
                newTab.fragment.setArguments(newTab.args);
                ft.add(containerId, newTab.fragment, newTab.tag);
            }
            else
            {
                ft.attach(newTab.fragment);
            }
        }
        lastTab = newTab;
        ft.commit();
    }
}
