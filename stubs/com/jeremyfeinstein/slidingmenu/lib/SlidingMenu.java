// Stand-in for the SlidingMenu library's SlidingMenu: a left menu and a right secondary menu over the content, built on the support DrawerLayout.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Menu state changes at once when a menu is shown or hidden from code (the slide itself is
 * animated by DrawerLayout); swipes from the screen edge open and close the menus as well.
 */
public class SlidingMenu extends DrawerLayout {
    public static final int LEFT = 0;
    public static final int LEFT_RIGHT = 2;
    /** Swipes open a menu only when they start near the screen edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** attachToActivity: the menu slides over the whole window, action bar included. */
    public static final int SLIDING_WINDOW = 0;
    /** attachToActivity: the menu slides over the content below the action bar. */
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout content, menu, secondaryMenu;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeMarginThreshold;
    private int behindOffset;
    private boolean menuShowing, secondaryMenuShowing;
    private OnOpenListener openListener, secondaryOpenListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu = drawer(context, Gravity.START);
        secondaryMenu = drawer(context, Gravity.END);
        setMode(LEFT);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                opened(drawerView == secondaryMenu);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                closed(drawerView == secondaryMenu);
            }
        });
    }

    private FrameLayout drawer(Context context, int gravity) {
        FrameLayout frame = new FrameLayout(context);
        frame.setClickable(true);
        addView(frame, new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return frame;
    }

    /** Puts this menu into the activity's window: what it showed becomes the content above the menus. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached to an activity");
        }
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        content.removeAllViews();
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            content.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        put(menu, view);
    }

    public void setMenu(int layoutId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutId, menu, false));
    }

    public void setSecondaryMenu(View view) {
        put(secondaryMenu, view);
    }

    public void setSecondaryMenu(int layoutId) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutId, secondaryMenu, false));
    }

    private static void put(FrameLayout frame, View view) {
        frame.removeAllViews();
        frame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** LEFT: only the left menu; LEFT_RIGHT: the secondary menu opens from the right as well. */
    public void setMode(int mode) {
        this.mode = mode;
        setDrawerLockMode(mode == LEFT_RIGHT ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        if (mode != LEFT_RIGHT && secondaryMenuShowing) {
            showContent(false);
        }
    }

    /** Kept; DrawerLayout already opens the menus by a swipe from the edge. */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Kept; the width of DrawerLayout's edge (20dp) decides where a swipe may start. */
    public void setTouchmodeMarginThreshold(int pixels) {
        touchModeMarginThreshold = pixels;
    }

    /** The shadow's size, shown as the menus' elevation. */
    public void setShadowWidthRes(int resId) {
        setDrawerElevation(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowDrawable(int resId) {
        setDrawerShadow(resId, Gravity.START);
    }

    public void setSecondaryShadowDrawable(int resId) {
        setDrawerShadow(resId, Gravity.END);
    }

    /** How much of the content stays visible beside an open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How much the content darkens (0 to 1) while a menu is open. */
    public void setFadeDegree(float degree) {
        setScrimColor(Color.argb(Math.round(Math.max(0f, Math.min(1f, degree)) * 255), 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - behindOffset;
        menu.getLayoutParams().width = width;
        secondaryMenu.getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        show(false, animate);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mode == LEFT_RIGHT) {
            show(true, animate);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        closeDrawer(menu, animate);
        closeDrawer(secondaryMenu, animate);
        closed(false);
        closed(true);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    /** True while either menu is shown. */
    public boolean isMenuShowing() {
        return menuShowing || secondaryMenuShowing;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    private void show(boolean secondary, boolean animate) {
        FrameLayout other = secondary ? menu : secondaryMenu;
        closeDrawer(other, animate);
        closed(!secondary);
        openDrawer(secondary ? secondaryMenu : menu, animate);
        opened(secondary);
    }

    /** Records a menu as shown and tells the listener, once per opening. */
    private void opened(boolean secondary) {
        if (secondary ? secondaryMenuShowing : menuShowing) return;
        if (secondary) secondaryMenuShowing = true; else menuShowing = true;
        OnOpenListener listener = secondary ? secondaryOpenListener : openListener;
        if (listener != null) listener.onOpen();
    }

    private void closed(boolean secondary) {
        if (!(secondary ? secondaryMenuShowing : menuShowing)) return;
        if (secondary) secondaryMenuShowing = false; else menuShowing = false;
        if (closeListener != null) closeListener.onClose();
    }
}
