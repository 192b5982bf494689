/*
 * Sets up and controls the sliding side menu of a SlidingFragmentActivity. The constructor
 * inflates the menu layout, configures the SlidingMenu, adds a right-side notes menu when
 * hasNotesOnly is set, finds its views and builds the navigation feature buttons. featureButtons
 * is shared state: updateFeatureButtons fills it, and setActiveFeature and
 * updateAuthenticationState walk it, so it must be built before those run, as the constructor
 * ensures. show refreshes the scroll position, the last-sync label and the login state right
 * before opening the menu.
 */
package com.zenmebex.android.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.Identification;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.ProfileActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.fragments.NoteListFragment;
import com.zenmebex.android.util.TimeFormats;
import com.zenmebex.android.util.UI;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Date;
import java.util.List;

public class SlidingMenuManager {
    final SlidingFragmentActivity activity;
    final FeatureButtonManager featureButtonManager;
    final Gathering gathering;

    final ScrollView scrollView;
    final ViewGroup buttonsLayout;
    final TextView timeLabel;
    final View loginView;
    final View identificationView;
    final WebImageView identificationAvatar;
    final TextView identificationLabel;
    /**
     * Replaced, not appended to, on each updateFeatureButtons call.
     */
    List<FeatureButtonManager.FeatureButton> featureButtons;

    public SlidingMenuManager(SlidingFragmentActivity activity, FeatureButtonManager featureButtonManager, Gathering gathering, boolean hasNotesOnly) {
        this.activity = activity;
        this.featureButtonManager = featureButtonManager;
        this.gathering = gathering;
        final Application application = activity.getGDApplication();
        // Must come before the findViewById lookups below, which search the views this layout
        // creates.
        activity.setBehindContentView(R.layout.sliding_menu);

        SlidingMenu slidingMenu = activity.getSlidingMenu();

        // LEFT_RIGHT adds a secondary menu on the right side for notes; otherwise only the left
        // menu exists.
        slidingMenu.setMode(hasNotesOnly ? SlidingMenu.LEFT_RIGHT : SlidingMenu.LEFT);
        // With TOUCHMODE_MARGIN, the content opens the menu only on drags that start within the 20
        // dp threshold of the edge.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setTouchmodeMarginThreshold(UI.dpToPx(activity, 20));
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setFadeDegree(0.35f);

        if(hasNotesOnly){
            slidingMenu.setSecondaryMenu(R.layout.notes_view);
            slidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
            NoteListFragment fragment = new NoteListFragment();
            // The notes fragment gets the same extras the activity was started with, and it
            // replaces whatever sits in notes_fragment_container.
            fragment.setArguments(activity.getIntent().getExtras());
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.notes_fragment_container, fragment).commit();
        }

        scrollView = (ScrollView) slidingMenu.findViewById(R.id.scroll_view);
        buttonsLayout = (ViewGroup) slidingMenu.findViewById(R.id.feature_buttons_layout);

        LinearLayout synchronizeButton = (LinearLayout) slidingMenu.findViewById(R.id.synchronize_button);
        timeLabel = (TextView) synchronizeButton.findViewById(R.id.label);

        loginView = slidingMenu.findViewById(R.id.login_view);
        identificationView = slidingMenu.findViewById(R.id.identification_view);
        identificationAvatar = (WebImageView) slidingMenu.findViewById(R.id.identification_avatar);
        identificationLabel = (TextView) slidingMenu.findViewById(R.id.identification_label);

        // A tap opens the profile only for an authenticated identity; otherwise the click does
        // nothing.
        identificationView.setOnClickListener(view -> {
            Identification identification = application.getIdentification();
            if (identification.isAuthenticated()) {
                activity.startActivity(new Intent(activity, ProfileActivity.class));
            }
        });

        updateFeatureButtons(application);
    }

    public void updateFeatureButtons(Application application){
        // Rebuilds the buttons from the gathering's navigation features using the menu text color.
        // The last flag is true only when the application is not multi-gathering.
        int menuTextColor = gathering.getDesign().getColors().getColor(ColorMap.TextColor.MENU.colorName);

        featureButtons = featureButtonManager.setButtons(gathering.getConfiguration().getFeatures().getNavigation(), buttonsLayout, R.layout.sliding_menu_item, 255, menuTextColor, true, !application.isMultiGathering());
    }

    /**
     * Only sets the background of matching buttons; it does not reset buttons highlighted by
     * earlier calls.
     */
    public void setActiveFeature(Feature feature) {
        for (FeatureButtonManager.FeatureButton featureButton : featureButtons) {
            if (featureButton.feature.equals(feature)) {
                featureButton.featureView.setBackgroundColor(0x20ffffff);
            }
        }
    }

    public void show() {
        scrollView.scrollTo(0, 0);
        updateTimeLabel();
        updateAuthenticationState();
        activity.showMenu();
    }

    /**
     * showContent slides the menu away, with or without animation as requested.
     */
    public void hide(boolean animate) {
        activity.getSlidingMenu().showContent(animate);
    }


    void updateAuthenticationState() {
        Application application = activity.getGDApplication();
        // When visitors cannot authenticate, the login and identification views keep their current
        // visibility.
        if (!application.canAuthenticateVisitor()) return;

        Identification identification = application.getIdentification();

        if (identification.isAuthenticated()) {
            loginView.setVisibility(View.GONE);
            identificationView.setVisibility(View.VISIBLE);
            String imageURL = application.userProfile().getAsString("avatar_image_url");
            if (imageURL != null) {
                identificationAvatar.setImageURL(imageURL);
            } else {
                // mutate gives this view its own drawable state, so later changes to it do not
                // alter other users of the same resource.
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_avatar_placeholder, null).mutate();
                identificationAvatar.setImageDrawable(drawable);
            }
            identificationLabel.setText(identification.getLogin());

            // Feature buttons of type attendee_profile are shown only while signed in and hidden
            // otherwise.
            for (FeatureButtonManager.FeatureButton featureButton : featureButtons) {
                if (featureButton.feature.getType().equals("attendee_profile")) {
                    featureButton.featureView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            identificationView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);

            for (FeatureButtonManager.FeatureButton featureButton : featureButtons) {
                if (featureButton.feature.getType().equals("attendee_profile")) {
                    featureButton.featureView.setVisibility(View.GONE);
                }
            }
        }
    }

    void updateTimeLabel() {
        // A configuration reload makes new gathering objects, and the sync stamps the active one.
        Date lastSyncDate = activity.getActiveGathering().getLastSyncDate();

        // Without a sync date, the label keeps whatever text it had. Otherwise it shows the prefix
        // string, a space, then the date in the gathering's time zone using its
        // weekdayMonthDayTime format.
        if (lastSyncDate != null) {
            ServerDateTimeFormatter formatter = new ServerDateTimeFormatter(gathering.getTimeZone());
            int format = TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.weekdayMonthDayTime);
            String lastSyncTimeString = formatter.format(lastSyncDate, activity.getResources().getString(format));
            timeLabel.setText(activity.getResources().getString(R.string.synchronize_last_date_prefix) + " " + lastSyncTimeString);
        }
    }
}
