/*
 * Keeps ActionBar tabs and ViewPager pages in step: each added tab carries a TabInfo as its tag,
 * and the same object is stored in the list that backs the page count and fragment creation.
 * Swiping triggers onPageSelected, which selects the matching tab; tapping a tab triggers
 * onTabSelected, which finds its index by reference and moves the pager. The constructor attaches
 * the adapter and listener to the pager. Tab selections after the first are saved to shared
 * preferences under a key derived from featureId.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter
        implements ActionBar.TabListener, ViewPager.OnPageChangeListener {


    /**
     * Holds the fragment class and arguments for one page; tabs are matched to pages by reference
     * to this object.
     */
    static final class TabInfo {
        private final Class<?> klass;
        private final Bundle args;

        TabInfo(Class<?> _klass, Bundle _args) {
            klass = _klass;
            args = _args;
        }
    }

    /**
     * Counts tab selections matched so far; the first is not saved, and if outside code resets it
     * to 0 the next selection neither moves the pager nor saves.
     */
    public int tabSelectCount = 0;
    private boolean initialLoad = true;
    private final Context context;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    private final ArrayList<TabInfo> tabs = new ArrayList<>();
    private final String featureId;

    public TabsAdapter(Activity activity, ViewPager pager, String featureId) {
        super(activity.getSupportFragmentManager());
        context = activity;
        actionBar = activity.getSupportActionBar();
        viewPager = pager;
        viewPager.setAdapter(this);
        // This setter holds a single listener, so any page listener set on the pager earlier is
        // replaced.
        viewPager.setOnPageChangeListener(this);

        this.featureId = featureId;
    }

    /**
     * The same TabInfo goes in the tag and the list so that removeTab and onTabSelected can find
     * the page from the tab.
     */
    public void addTab(ActionBar.Tab tab, Class<?> klass, Bundle args) {
        TabInfo info = new TabInfo(klass, args);
        tab.setTag(info);
        tab.setTabListener(this);
        actionBar.addTab(tab);
        tabs.add(info);
        notifyDataSetChanged();
    }

    public void removeTab(ActionBar.Tab tab) {
        // TabInfo does not override equals, so removal matches the exact tag object.
        tabs.remove(tab.getTag());
        actionBar.removeTab(tab);
        notifyDataSetChanged();
    }

    public void clearTabs() {
        tabs.clear();
        actionBar.removeAllTabs();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // Builds a fresh fragment from the stored class name and arguments.
        return Fragment.instantiate(context, info.klass.getName(), info.args);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the superclass detaches the page, the fragment is also removed from its manager so
        // the pager cannot reattach the old instance and getItem builds a new one; fragments not
        // attached to a manager are skipped.
        super.destroyItem(container, position, object);
        if (object == null) {
            return;
        }
        final Fragment fragment = (Fragment) object;
        if (fragment.getFragmentManager() == null) {
            return;
        }
        fragment.getFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // The tab is selected only in tab navigation mode and for a position that has a tab.
        if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS
                && getCount() > position) {
            actionBar.setSelectedNavigationItem(position);
        }
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, FragmentTransaction ft) {
        Object tag = tab.getTag();
        for (int i = 0; i < getCount(); i++) {
            if (tabs.get(i) == tag) {
                // On the first match the pager moves but nothing is saved; every later match both
                // moves the pager and saves index i.
                if (initialLoad || tabSelectCount > 0) {
                    viewPager.setCurrentItem(i);
                }
                initialLoad = false;
                if (tabSelectCount > 0) {
                    saveTabSelection(i);
                }
                tabSelectCount++;
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Preference key for the saved tab position.
     *
     * @return String of 'featureIDTabPosition'
     */
    String tabPositionIdentifier() {
        return featureId + "TabPosition";
    }

    /**
     * Preserve the tab position.
     *
     * @param position int
     */
    protected void saveTabSelection(int position) {
        // The position is written through PreferencesHelper to the private shared preferences file
        // named "application", and commit is called after put.
        PreferencesHelper preferences = new PreferencesHelper(context,
                context.getSharedPreferences("application", Context.MODE_PRIVATE));
        preferences.put(tabPositionIdentifier(), position);
        preferences.commit();
    }
}
