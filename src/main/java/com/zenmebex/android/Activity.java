package com.zenmebex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.AppDesign;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.data.configuration.HomeFeature;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.UI;

import java.util.concurrent.atomic.AtomicInteger;

import butterknife.ButterKnife;

/**
 * Base of every screen: access to the application's configuration and active gathering, loader
 * ids, local broadcasts and design colours. Views annotated with @BindView are bound whenever the
 * content view is set.
 */
public class Activity extends AppCompatActivity {

    static final AtomicInteger loaderIds = new AtomicInteger(1000);

    /**
     * Set by screens that show their own progress, so the sync monitor leaves the spinner alone.
     */
    public boolean disableIndeterminateProgressBar = false;

    /**
     * Id of the gathering that was active when this screen was created (0 for none).
     */
    long createdForGatheringId;

    ProgressBar progressBar;

    final BroadcastReceiver activeGatheringReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long gatheringId = intent.getLongExtra("gathering_id", 0);
            // Only screens that belong to another gathering react.
            if (createdForGatheringId != 0 && createdForGatheringId != gatheringId) {
                onActiveGatheringChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdForGatheringId = getGDApplication().activeGatheringId;
        registerLocalBroadcastReceiver(activeGatheringReceiver, new IntentFilter(Application.ACTION_ACTIVE_GATHERING_CHANGED));
    }

    @Override
    protected void onDestroy() {
        unregisterLocalBroadcastReceiver(activeGatheringReceiver);
        super.onDestroy();
    }

    /**
     * By default a screen of a gathering closes once another gathering (or none) becomes active.
     */
    protected void onActiveGatheringChanged() {
        finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
    }

    public Application getGDApplication() {
        return (Application) getApplication();
    }

    public AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    public AppDesign getAppDesign() {
        return getAppConfiguration().getAppDesign();
    }

    public Gathering getActiveGathering() {
        return getGDApplication().getActiveGathering();
    }

    public GatheringConfiguration getGatheringConfiguration() {
        return getActiveGathering().getConfiguration();
    }

    public GatheringDesign getGatheringDesign() {
        return getActiveGathering().getDesign();
    }

    public GatheringConfiguration.FeatureList getFeatures() {
        return getGatheringConfiguration().getFeatures();
    }

    public HomeFeature getHomeFeature() {
        return getFeatures().get("home", HomeFeature.class);
    }

    /**
     * The active gathering's design, or the app's design when no gathering is active.
     */
    protected AppDesign getCurrentDesign() {
        Gathering gathering = getActiveGathering();
        return gathering != null ? gathering.getDesign() : getAppDesign();
    }

    /**
     * Colours the action bar with the design's toolbar colour and the content with its background.
     */
    protected void applyDesignCustomizations() {
        AppDesign design;
        try {
            design = getCurrentDesign();
        } catch (IllegalStateException e) {
            return; // no configuration loaded yet
        }
        if (design == null || design.getColors() == null) {
            return;
        }
        ColorMap colors = design.getColors();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(colors.getDrawable("toolbar"));
        }
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setBackgroundColor(colors.getColor("bg"));
        }
    }

    /**
     * AppCompat no longer draws the window's progress spinner, so a small one is laid over the top
     * end of the window instead (on the decor view, which setContentView leaves in place).
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        if (progressBar == null && visible) {
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
            progressBar.setIndeterminate(true);
            int margin = UI.dpToPx(this, 16);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            params.setMargins(margin, margin * 2, margin, margin);
            ((ViewGroup) getWindow().getDecorView()).addView(progressBar, params);
        }
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public int generateLoaderId() {
        return loaderIds.incrementAndGet();
    }

    public void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastUtils.registerLocalBroadcastReceiver(this, receiver, filter);
    }

    public void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver) {
        BroadcastUtils.unregisterLocalBroadcastReceiver(this, receiver);
    }

    public void sendLocalBroadcast(Intent intent) {
        BroadcastUtils.sendLocal(this, intent);
    }
}
