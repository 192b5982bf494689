/*
 * Base screen for one configured feature, resolved from the app's feature set by numeric id when
 * that id is positive, otherwise by type string. onCreate titles the screen with the feature
 * label, marks the feature active in the sliding menu, and registers a local receiver that
 * finishes the screen on a feature switch or when the gathering list opens. onStart can log one
 * page view built from the three getTracking methods, guarded by sentTrackingHit. Subclasses may
 * opt into a GatheringSyncMonitor and a share action; onDestroy unregisters whichever receivers
 * were set up, and setShareIntent has an effect only after setupShareMenuAction has created the
 * provider.
 */
package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.services.GatheringSyncMonitor;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.UserTracker;
import com.zenmebex.android.widget.ShareActionProvider;
import java.util.Locale;

@SuppressLint("Registered")
public class FeatureActivity extends SlidingMenuActivity {
    /**
     * Built from the canonical class name, so the action string cannot clash with other actions;
     * any local broadcast of it finishes every live FeatureActivity.
     */
    public static final String ACTION_SWITCH_FEATURE = FeatureActivity.class.getCanonicalName() + ".ACTION_SWITCH_FEATURE";
    /**
     * Stays 0 when the type-only constructor is used, and getFeature treats any value of 0 or
     * below as "no id", falling back to lookup by type.
     */
    long featureId;
    String featureType;
    BroadcastReceiver featureChangeReceiver;
    GatheringSyncMonitor gatheringSyncMonitor;
    ShareActionProvider shareActionProvider;
    boolean autoTracking;
    /**
     * Set after the first hit so that onStart running again on the same instance, for example when
     * returning from another screen, does not log a second page view.
     */
    boolean sentTrackingHit;

    /*
      Initializes a FeatureActivity with a feature type and turns autotracking on
      or off. Autotracking will log a page view during onStart().
     */
    public FeatureActivity(String featureType, boolean autoTracking) {
        super();
        this.featureType = featureType;
        this.autoTracking = autoTracking;
        this.sentTrackingHit = false;
    }

    /*
      Initializes a FeatureActivity with a feature type and feature id and turns autotracking on
      or off. Autotracking will log a page view during onStart().
     */
    public FeatureActivity(long featureId, String featureType, boolean autoTracking) {
        this(featureType, autoTracking);
        this.featureId = featureId;
    }

    /*
      Returns a feature of the specified class that matches the feature id (if used during
      initialization) or the feature type provided during initialization.
     */
    public <T extends Feature> T getFeature(Class<T> featureClass) {
        // With featureId 0 only the type and class are matched; with featureId 42 the id, type and
        // class are all passed to the lookup.
        return (featureId > 0) ? getFeatures().get(featureId, featureType, featureClass) :
                getFeatures().get(featureType, featureClass);
    }

    /*
      Returns a feature that matches the feature id (if used during initialization) or the
      feature type provided during initialization.
     */
    public Feature getFeature() {
        return (featureId > 0) ? getFeatures().get(featureId) : getFeatures().get(featureType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (autoTracking) {
            trackView();
        }
    }

    String getTrackingTitle() {
        return getTitle().toString();
    }

    String getTrackingPath() {
        // Locale.US keeps the digits ASCII whatever the device locale is; getActiveGathering() is
        // dereferenced directly, so a gathering must be active when tracking runs.
        return String.format(Locale.US, "/apps/%d/gatherings/%d/%s", 2703, getActiveGathering().getId(), featureType);
    }

    String getTrackingScreen() {
        // For a featureType of "news" this yields "news/index"; getNotePath builds the same
        // string.
        return String.format("%s/index", featureType);
    }

    @Override
    public String getNoteTitle() {
        return getTitle().toString();
    }

    @Override
    public String getNotePath() {
        return String.format("%s/index", featureType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFeature() is dereferenced at once, so a feature matching the id or type must exist by
        // the time the screen is created.
        setTitle(getFeature().getLabel());
        slidingMenuManager.setActiveFeature(getFeature());

        // Either registered action finishes the screen, so opening the gathering list or switching
        // feature closes any open feature screens instead of leaving them on the back stack.
        featureChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SWITCH_FEATURE);
        intentFilter.addAction(GatheringListActivity.ACTION_LIST_GATHERINGS);
        registerLocalBroadcastReceiver(featureChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Both checks are needed because the sync monitor exists only if a subclass called
        // setupGatheringSyncMonitor, and onDestroy can run without onCreate having finished.
        if (featureChangeReceiver != null) {
            unregisterLocalBroadcastReceiver(featureChangeReceiver);
        }
        if (gatheringSyncMonitor != null) {
            unregisterLocalBroadcastReceiver(gatheringSyncMonitor);
        }
        super.onDestroy();
    }

    protected void setupGatheringSyncMonitor(int... gatherings) {
        // The monitor hears the sync service's start and stop broadcasts for the given gathering
        // ids; it uses the support loader manager, so call this after super.onCreate.
        gatheringSyncMonitor = new GatheringSyncMonitor(getSupportLoaderManager(), gatherings);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        registerLocalBroadcastReceiver(gatheringSyncMonitor, filter);
    }

    protected void trackView() {
        if (sentTrackingHit) {
            return;
        }
        UserTracker.pageView(getTrackingScreen(), getTrackingTitle(), getTrackingPath());
        sentTrackingHit = true;
    }

    protected void setupShareMenuAction(Menu menu, boolean shareable) {
        MenuItem mi = menu.findItem(R.id.action_share);
        // The item shows only when the caller passes shareable and the active gathering's
        // configuration enables sharing; the provider is attached even when the item stays hidden.
        mi.setVisible(shareable && getGatheringConfiguration().isSharingEnabled());
        shareActionProvider = new ShareActionProvider(this);
        MenuItemCompat.setActionProvider(mi, shareActionProvider);
        MenuItemCompat.collapseActionView(mi);
        // tint the share icon white

        Drawable iconDrawable = mi.getIcon().mutate();
        // The icon was mutated just above, so this filter changes only this item's copy of the
        // drawable and not other users of the same resource.
        iconDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        mi.setIcon(iconDrawable);
    }

    protected void setShareIntent(Intent shareIntent) {
        // Ignored until setupShareMenuAction has created the provider, which usually happens when
        // the options menu is built.
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(shareIntent);
        }
    }
}
