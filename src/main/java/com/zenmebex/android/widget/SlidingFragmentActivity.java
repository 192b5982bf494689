package com.zenmebex.android.widget;

import android.os.Bundle;
import android.view.View;

import com.zenmebex.android.Activity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An app Activity with a SlidingMenu: the content set in onCreate slides aside to show the menu
 * set by setBehindContentView. The menu is put into the window in onPostCreate; until then views
 * in the menus are still found through findViewById.
 */
public class SlidingFragmentActivity extends Activity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        return view != null || slidingMenu == null ? view : slidingMenu.<T>findViewById(id);
    }

    /**
     * Inflates the layout and sets it through setContentView(View), which subclasses override to
     * keep the view above the menu.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }
}
