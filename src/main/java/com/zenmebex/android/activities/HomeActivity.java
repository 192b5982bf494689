/*
 * Home screen that builds a column of configurable panels from the home feature, some inside the
 * scroll area and some pinned outside it. Panels are rebuilt from scratch on every resume and
 * whenever the bound gathering sync service reports that a sync has stopped. Each rebuild clears
 * the old views, applies the background image, its scaling and the background colour again, then
 * creates one panel view for each known panel id. The pinned strip's height is copied into the
 * scroll area's bottom padding whenever the strip lays out. The sync connection is bound in
 * onStart and released in onStop, along with any social web socket.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.HomeFeature;
import com.zenmebex.android.data.websockets.SocialWebSocketManager;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.GatheringSyncServiceConnection;
import com.zenmebex.android.widget.PanelActivityFeedView;
import com.zenmebex.android.widget.PanelButtonsView;
import com.zenmebex.android.widget.PanelCheckinView;
import com.zenmebex.android.widget.PanelImageView;
import com.zenmebex.android.widget.PanelMessageView;
import com.zenmebex.android.widget.PanelPhotoView;
import com.zenmebex.android.widget.PanelSpacerView;
import com.zenmebex.android.widget.PanelSpeakerView;
import com.zenmebex.android.widget.PanelTitleView;
import com.zenmebex.android.widget.PanelTweetView;
import com.zenmebex.android.widget.PanelUpcomingEventsView;
import com.zenmebex.android.widget.PanelView;
import com.zenmebex.android.widget.PhonePanel;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends SlidingMenuActivity {

    /**
     * Created once in onCreate, bound in onStart and unbound in onStop.
     */
    SyncMonitor syncMonitor;
    LinearLayout pinnedPanels;
    LinearLayout scrollPanels;
    FrameLayout rootView;
    ScrollView scrollView;
    /**
     * Set only when an activity feed panel is built and null otherwise, which onStop checks for.
     */
    SocialWebSocketManager socialWebSocketManager;

    /**
     * Panel views from the latest build; the list is emptied at the start of each rebuild.
     */
    List<PanelView> views = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.home);
        setTitle("");

        rootView = (FrameLayout)findViewById(R.id.home_phone_root);
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        scrollPanels = (LinearLayout)findViewById(R.id.scroll_panels);
        pinnedPanels = (LinearLayout)findViewById(R.id.pinned_panels);

        // The pinned strip's height is only known after layout, so the padding is recomputed on
        // each layout change and not only in addPanels, where getHeight can still return 0.
        pinnedPanels.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updatePinnedView());

        syncMonitor = new SyncMonitor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume brings in changes made while the screen was away.
        reloadPanels();
    }

    void reloadPanels() {
        removePanels();
        HomeFeature home = getHomeFeature();

        WebImageView backgroundImage = (WebImageView)findViewById(R.id.background_image);
        // The result of getHomeBackgroundImage() is dereferenced without a check, so the home
        // feature must supply one.
        backgroundImage.setImageURL(home.getHomeBackgroundImage().getUrl());

        // Fill crops the image to cover the whole view; otherwise it is scaled to fit inside the
        // view.
        if (home.getHomeBackgroundFill()) {
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        rootView.setBackgroundColor(getGatheringDesign().getColors().getColor("home_background"));

        addPanels();
    }

    /**
     * Walks the whole view tree depth first and detaches each background drawable's callback, so
     * the drawable no longer refers back to its view.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Callbacks are cleared before removeAllViews because the walk needs the children to still be
     * attached in order to reach them.
     */
    void removePanels() {
        views.clear();

        unbindDrawables(scrollPanels);
        unbindDrawables(pinnedPanels);

        scrollPanels.removeAllViews();
        pinnedPanels.removeAllViews();
    }

    void addPanels() {
        // Panels go into their container in the order that getSortedPanels returns.
        List<PhonePanel> panels = getHomeFeature().getSortedPanels();

        for (int i = 0; i < panels.size(); i++) {
            PhonePanel panel = panels.get(i);

            if (panel.pinned) {
                addPinnedPanel(panel);
            } else {
                addScrollPanel(panel);
            }
        }

        updatePinnedView();
    }

    void updatePinnedView() {
        // Example: a pinned strip 150 px tall gives the scroll panels 150 px of bottom padding, so
        // their last item can scroll clear of the strip; with no pinned panels the strip is hidden
        // and the padding goes back to 0.
        if (pinnedPanels.getChildCount() > 0) {
            int height = pinnedPanels.getHeight();
            pinnedPanels.setVisibility(View.VISIBLE);
            scrollPanels.setPadding(0, 0, 0, height);
        } else {
            pinnedPanels.setVisibility(View.GONE);
            scrollPanels.setPadding(0, 0, 0, 0);
        }
    }

    void addPinnedPanel(PhonePanel panel) {
        addPanel(pinnedPanels, panel);
    }

    void addScrollPanel(PhonePanel panel) {
        addPanel(scrollPanels, panel);
    }

    /**
     * panel.id picks the view class; each view is built with the parent's context, the panel, the
     * parent and the gathering's colours, then kept in views.
     */
    void addPanel(ViewGroup parent, PhonePanel panel) {
        switch (panel.id) {
            case "activity_feed":
                PanelActivityFeedView activityFeedView = new PanelActivityFeedView(parent.getContext(), panel, parent, getGatheringDesign().getColors());

                // Replaces any manager from an earlier build; onStop unbinds the one held here.
                this.socialWebSocketManager = new SocialWebSocketManager(this);

                this.views.add(activityFeedView);
                break;
            case "buttons":
                PanelButtonsView buttonsView = new PanelButtonsView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(buttonsView);
                break;
            case "checkin":
                PanelCheckinView checkinView = new PanelCheckinView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(checkinView);
                break;
            case "images":
                PanelImageView imageView = new PanelImageView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(imageView);
                break;
            case "messages":
                PanelMessageView messageView = new PanelMessageView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(messageView);
                break;
            case "photos":
                PanelPhotoView photoView = new PanelPhotoView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(photoView);
                break;
            case "spacer":
                PanelSpacerView spacerView = new PanelSpacerView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(spacerView);
                break;
            case "speakers":
                PanelSpeakerView speakerView = new PanelSpeakerView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(speakerView);
                break;
            case "titles":
                PanelTitleView titleView = new PanelTitleView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(titleView);
                break;
            case "twitter":
                PanelTweetView tweetView = new PanelTweetView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(tweetView);
                break;
            case "upcoming_events":
                PanelUpcomingEventsView upcomingEventsView = new PanelUpcomingEventsView(parent.getContext(), panel, parent, getGatheringDesign().getColors());
                this.views.add(upcomingEventsView);
                break;
            default:
                // Unknown panel types are ignored
        }
    }

    /**
     * Connection to the gathering sync service, used here only to refresh the panels when a sync
     * ends.
     */
    public class SyncMonitor extends GatheringSyncServiceConnection {

        @SuppressWarnings("unused")
        protected Activity activity;

        public SyncMonitor(Activity activity) {
            super(activity, false);
            this.activity = activity;
        }

        @Override
        protected void onSyncStarted(GatheringSyncService service) {
        }

        @Override
        protected void onSyncStopped(GatheringSyncService service) {
            // Calls the enclosing HomeActivity, which rebuilds the panels from the synced data.
            HomeActivity.this.reloadPanels();
        }
    }

    @Override
    public String getNotePath() {
        return "home";
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with unbindFromService in onStop, so the connection is held only while the screen
        // is started.
        syncMonitor.bindToService();
    }


    @Override
    protected void onStop() {
        super.onStop();
        syncMonitor.unbindFromService();

        // Still null if no activity feed panel has been built.
        if (this.socialWebSocketManager != null) {
            this.socialWebSocketManager.unbindSocketEvents();
        }
    }

    @Override
    public String getNoteTitle() {
        return "Home";
    }
}
