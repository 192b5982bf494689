/*
 * Base activity that shows a toolbar over a tab strip and a ViewPager whose pages come from a
 * cursor returned by the subclass's queryTabs. SectionsPagerAdapter turns each cursor row into a
 * page through getTabFragment, or into a single placeholder NullTabFragment when there are no
 * rows. A ContentObserver registered on that cursor re-runs queryTabs whenever its data changes,
 * and the whole cursor is replaced. The last selected tab position is saved in preferences under a
 * key built from featureType and featureId and restored in onCreate. onDestroy closes the cursor.
 */
package com.zenmebex.android.activities;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.UI;

import java.util.Locale;

public abstract class TabBarActivity extends FeatureActivity {
  @BindView(R.id.container) ViewPager viewPager;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.tabs) TabLayout tabLayout;
  @BindView(R.id.action_button) FloatingActionButton actionButton;

  /**
   * Owns the tab cursor: swapCursor replaces it, and onDestroy closes it.
   */
  SectionsPagerAdapter sectionsPagerAdapter;
  /**
   * Kept in a field so onDestroy can remove the same listener instance it added.
   */
  TabLayout.OnTabSelectedListener tabChangeListener;

  public TabBarActivity(@NonNull String featureType, boolean autoTracking) {
    super(featureType, autoTracking);
  }

  public TabBarActivity(long featureId, @NonNull String featureType, boolean autoTracking) {
    super(featureId, featureType, autoTracking);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(getContentViewId());
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    setupActionBar();

    // Create the adapter that returns a fragment for each tab.
    sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

    viewPager.setAdapter(sectionsPagerAdapter);
    // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to be
    // set on the pager first.
    tabLayout.setupWithViewPager(viewPager);
    // Loading the cursor before selectSavedTab means the saved position refers to real tabs;
    // otherwise only the single placeholder tab would exist.
    updateTabs();
    selectSavedTab();

    // The listener is added only after selectSavedTab, so restoring the saved tab does not write
    // the position back to preferences.
    tabChangeListener = new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        PreferencesHelper prefs = getGDApplication().getPreferences();
        // With a null featureType no position is stored, though commit still runs.
        if (featureType != null) {
          prefs.put(tabPositionIdentifier(), tab.getPosition());
        }
        prefs.commit();
      } //onTabSelected

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      } //onTabUnselected

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      } //onTabReselected
    };
    tabLayout.addOnTabSelectedListener(tabChangeListener);
  } //onCreate

  @Override
  protected void onDestroy() {
    // Removing the listener and closing the cursor before super.onDestroy stops tab changes and
    // content notifications from reaching a destroyed activity.
    tabLayout.removeOnTabSelectedListener(tabChangeListener);
    sectionsPagerAdapter.closeCursor();
    super.onDestroy();
  } //onDestroy

  @Override
  protected void applyDesignCustomizations() {
    super.applyDesignCustomizations();

    ColorMap colors = getCurrentDesign().getColors();
    // The tab strip background and the action button tint share the "button_bg" color.
    tabLayout.setBackgroundColor(colors.getColor("button_bg"));

    int tabTextActionColor = colors.getColor(ColorMap.TextColor.BUTTON);
    tabLayout.setSelectedTabIndicatorColor(tabTextActionColor);
    // Normal and selected text use one color, so only the indicator marks the selected tab.
    tabLayout.setTabTextColors(tabTextActionColor, tabTextActionColor);

    actionButton.setBackgroundTintList(ColorStateList.valueOf(colors.getColor("button_bg")));
  } //applyDesignCustomizations

  /**
   * For example, featureType "tasks" and featureId 12 give "tasks-12-TabPosition"; Locale.US keeps
   * the digits in ASCII so the key is the same on every device.
   */
  String tabPositionIdentifier() {
    return String.format(Locale.US, "%s-%d-TabPosition", featureType, featureId);
  } //tabPositionIdentifier

  protected void selectSavedTab() {
    PreferencesHelper prefs = getGDApplication().getPreferences();
    // A stored position past the last tab makes getTabAt return null, and then nothing is
    // selected. A null featureType always means tab 0.
    int position = (featureType != null ) ? prefs.getInt(tabPositionIdentifier()) : 0;
    TabLayout.Tab tab = tabLayout.getTabAt(position);
    if (tab != null) {
      tab.select();
    }
  } //selectSavedTab

  // Returns the fragment for the tab at the cursor's current row; empty cursors
  // are handled by getNullFragment
  abstract Fragment getTabFragment(String tabIdentifier, String label, Cursor cursor);

  /**
   * The message travels in the fragment arguments, so it is still there when the fragment manager
   * re-creates the page.
   */
  public Fragment getNullFragment() {
    NullTabFragment nullTabFragment = new NullTabFragment();
    Bundle args = new Bundle(1);
    args.putString("message", getMessageForEmptyTabs());
    nullTabFragment.setArguments(args);
    return nullTabFragment;
  } //getNullFragment

  /**
   * Subclasses can override this to give the placeholder page different text.
   */
  protected String getMessageForEmptyTabs() {
    return getString(R.string.no_items);
  } //getMessageForEmptyTabs

  /**
   * Placeholder page that shows the "message" argument in the empty view, colored as body text.
   */
  public static class NullTabFragment extends com.zenmebex.android.Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.null_tab_fragment, container, false);
      TextView textView = (TextView) rootView.findViewById(android.R.id.empty);
      textView.setText(getArguments().getString("message"));
      UI.setTextColor(getGatheringDesign().getColors(), textView, ColorMap.TextColor.BODY);
      return rootView;
    }
  } //NullTabFragment

  /**
   * Runs from onCreate and from ContentObserver.onChange; swapCursor closes the previous cursor.
   */
  void updateTabs() {
    sectionsPagerAdapter.swapCursor(queryTabs());
  } //updateTabs

  /**
   * The returned cursor must have tab_identifier and tab_label columns. It may be null, and the
   * adapter then owns and closes it.
   */
  abstract Cursor queryTabs();

  /**
   * Maps cursor rows to pages and tab titles; the cursor is shared by getItem and getPageTitle,
   * and each call moves its position.
   */
  public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
    @Nullable private Cursor cursor;
    ContentObserver contentObserver = new ContentObserver();

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    } //SectionsPagerAdapter

    @Override
    public Fragment getItem(int position) {
      // An empty or null cursor yields one placeholder page, which matches getCount reporting 1.
      if (cursor == null || cursor.getCount() == 0) return getNullFragment();

      // The row is selected before getTabFragment runs, so the subclass reads the tab's row from
      // the cursor it receives.
      cursor.moveToPosition(position);
      String tabIdentifier = cursor.getString(cursor.getColumnIndex("tab_identifier"));
      String label = cursor.getString(cursor.getColumnIndex("tab_label"));
      return getTabFragment(tabIdentifier, label, cursor);
    } //getItem

    @Override
    public int getCount() {
      // For example, 0 rows or a null cursor give 1 page, and 3 rows give 3 pages.
      return cursor == null || cursor.getCount() == 0 ? 1 : cursor.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The placeholder page gets an empty tab title.
      if (cursor == null || cursor.getCount() == 0) return "";

      cursor.moveToPosition(position);
      return cursor.getString(cursor.getColumnIndex("tab_label"));
    } //getPageTitle

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
      // swapped cursor re-creates all tab fragments.
      return POSITION_NONE;
    } //getItemPosition

    /**
     * Closes the old cursor before taking the new one. The tab strip is hidden when there are no
     * rows, leaving only the placeholder page; a null cursor leaves the visibility unchanged.
     */
    public void swapCursor(@Nullable Cursor newCursor) {
      closeCursor();
      cursor = newCursor;
      if (cursor != null) {
        cursor.registerContentObserver(contentObserver);
        tabLayout.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
      }
      // The TabLayout was set up with this pager, so it also refreshes its tabs from the new
      // titles.
      notifyDataSetChanged();
    } //swapCursor

    public void closeCursor() {
      // An already closed cursor is neither unregistered nor closed again, but the field is
      // cleared in every case.
      if (cursor != null && ! cursor.isClosed()) {
        cursor.unregisterContentObserver(contentObserver);
        cursor.close();
      }
      cursor = null;
    } //closeCursor
  } //SectionsPagerAdapter

  /**
   * The Handler is created when the adapter is built in onCreate, so onChange is delivered on that
   * thread's looper.
   */
  class ContentObserver extends android.database.ContentObserver {
    public ContentObserver() {
      super(new Handler());
    } //ContentObserver

    @Override
    public void onChange(boolean selfChange) {
      // Any change requeries all tabs rather than updating a single row.
      updateTabs();
    } //onChange
  } //ContentObserver

  /**
   * Subclasses may override this to use another layout.
   */
  int getContentViewId() {
    return R.layout.activity_tab_bar;
  } //getContentViewId
}
