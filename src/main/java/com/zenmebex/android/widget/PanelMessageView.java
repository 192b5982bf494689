package com.zenmebex.android.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.fragments.AnnouncementFragment;

/**
 * The rotating announcements (messages, then tweets) of an AnnouncementFragment placed in this
 * panel. Fragments of panels no longer on screen are removed first.
 */
public class PanelMessageView extends PanelView {

    public PanelMessageView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        PanelSupport.addLabel(this, panel.label);
        setId(generateViewId());

        FragmentManager fragmentManager = ((Activity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof AnnouncementFragment && (fragment.getView() == null || !fragment.getView().isAttachedToWindow())) {
                transaction.remove(fragment);
            }
        }
        transaction.add(getId(), new AnnouncementFragment()).commitNowAllowingStateLoss();
    }
}
