/*
 * Start screen that lists gatherings grouped into the sections of the app configuration, styled
 * with the app-wide design colours. onCreate sets and themes the layout, logs a page view and
 * broadcasts ACTION_LIST_GATHERINGS so that open feature screens finish. Each onResume clears the
 * active gathering, rebuilds the section list and registers a receiver that rebuilds it again when
 * the configuration changes; onPause unregisters that receiver. Rows are bound by the bind methods
 * through GatheringListAdapter, and tapping one opens MainActivity for that gathering. The options
 * menu is rebuilt on each prepare to show language, login or logout items from the configuration
 * and the login state.
 */
package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.AppDesign;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringSection;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UserTracker;
import com.zenmebex.android.util.VectorCustomizer;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GatheringListActivity extends Activity implements StaticHeaderListView.OnListItemClickListener {
    /**
     * FeatureActivity registers for this action and finishes when it arrives, which is how showing
     * this list closes any feature screens.
     */
    public static final String ACTION_LIST_GATHERINGS = GatheringListActivity.class.getCanonicalName() + ".ACTION_LIST_GATHERINGS";
    /**
     * A new receiver is created on each onResume and unregistered in the matching onPause, so at
     * most one is registered at a time.
     */
    BroadcastReceiver configurationChangedReceiver;

    /**
     * addAll copies the section's gatherings into the adapter's own list, so later changes to the
     * section are not seen; displayGatheringList builds new adapters instead.
     */
    class GatheringListAdapter extends ArrayAdapter<Gathering> {
        public GatheringListAdapter(List<Gathering> collection) {
            super(GatheringListActivity.this, R.layout.gathering_list_item);
            addAll(collection);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Recycled rows may still show state from a home or a non-home gathering;
            // bindListItemView sets the visibility of every optional view, so reuse is safe.
            View view = (convertView != null) ? convertView : createListItemView(parent);
            Gathering item = getItem(position);
            return bindListItemView(view, item);
        }
    }

    private ColorMap colorMap() {
        return getCurrentDesign().getColors();
    }

    @Override
    protected AppDesign getCurrentDesign() {
        return getAppDesign();
    }

    @SuppressLint({"DefaultLocale", "RestrictedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and themed before super.onCreate, which runs last in this method; the
        // theming calls below find their views in this layout.
        setContentView(R.layout.gathering_list);
        invalidateOptionsMenu();
        // The banner is loaded and scaled only when the configuration supplies a URL; otherwise
        // the banner view keeps the state from the layout.
        if (getAppConfiguration().getBannerImage().getUrl() != null) {
            setBannerImage();
        }
        themeBackground();
        themeActionBar();

        // Locale.US keeps the path digits ASCII on any device locale.
        UserTracker.pageView("gatherings/index",
                "Gatherings",
                String.format(Locale.US, "/apps/%d/gatherings", 2703));
        sendLocalBroadcast(new Intent(ACTION_LIST_GATHERINGS));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // A configuration change while the screen is in the foreground redraws all sections at
        // once.
        configurationChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                displayGatheringList();
            }
        };
        registerLocalBroadcastReceiver(configurationChangedReceiver,
                new IntentFilter(AppConfiguration.ACTION_CHANGED));

        // Returning to this list means no gathering is current, so the active gathering is cleared
        // before the menu and list are rebuilt.
        getGDApplication().setActiveGathering(null);
        invalidateOptionsMenu();
        // The list is rebuilt on every resume, so configuration changes made while the screen was
        // paused still appear.
        displayGatheringList();

        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterLocalBroadcastReceiver(configurationChangedReceiver);
        super.onPause();
    }

    /**
     * Left empty because this screen never has an active gathering whose change it would need to
     * show.
     */
    @Override
    protected void onActiveGatheringChanged() {
    }

    private void themeActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setBackgroundDrawable(new ColorDrawable(colorMap().getColor("toolbar")));
        }
    }

    private void themeBackground() {
        View content = findViewById(android.R.id.content);
        content.setBackgroundColor(colorMap().getColor("bg"));
    }

    private void setBannerImage() {
        WebImageView banner = (WebImageView) findViewById(R.id.banner_image);
        banner.setImageURL(getAppConfiguration().getBannerImage().getUrl());
        UI.scaleToImageViewWidth(banner);
    }

    private void displayGatheringList() {
        final LinearLayout gatheringSections = (LinearLayout) findViewById(R.id.gathering_sections);
        // Clearing first stops repeated calls, on resume and on configuration change, from
        // stacking duplicate sections.
        gatheringSections.removeAllViews();

        displayAppLabel();

        // Only the first section may use the toolbar colour. With sections [Home, A, B], Home's
        // label is hidden but still clears the flag, so A and B both use the header colour.
        boolean themeHeader = true;

        for (GatheringSection eachSection : getAppConfiguration().getGatheringSections()) {
            // Inflated against the container with attachToRoot false so it gets the container's
            // layout params, then added explicitly at the end of the loop.
            final LinearLayout gatheringSection = (LinearLayout) getLayoutInflater().inflate(R.layout.gathering_section, gatheringSections, false);

            TextView label = (TextView) gatheringSection.findViewById(R.id.section_label);
            if (isHomeSection(eachSection)) {
                label.setVisibility(View.GONE);
            } else {
                label.setText(eachSection.getLabel());
                label.setTextColor(getResources().getColor(R.color.white));

                if (themeHeader) {
                    label.setBackgroundColor(colorMap().getColor("toolbar"));
                } else {
                    label.setBackgroundColor(colorMap().getColor("header"));
                }
            }

            StaticHeaderListView gatheringList = (StaticHeaderListView) gatheringSection.findViewById(R.id.gathering_list);
            gatheringList.setAdapter(new GatheringListAdapter(eachSection.getGatherings()));
            gatheringList.setOnItemClickListener(this);

            gatheringSections.addView(gatheringSection);
            themeHeader = false;
        }
    }

    /*
      App name appears above the gathering sections for the AppConfiguration
     */
    private void displayAppLabel() {
        final TextView appLabel = (TextView) findViewById(R.id.app_label);
        appLabel.setText(getAppConfiguration().getName());
        appLabel.setTextColor(getResources().getColor(R.color.white));
        appLabel.setBackgroundColor(colorMap().getColor("toolbar"));
        appLabel.setTypeface(null, Typeface.BOLD);
    }

    /*
      A section is the "Home" section if all its gatherings are home gatherings and it has no label.
     */
    private boolean isHomeSection(GatheringSection eachSection) {
        // An empty section passes this check, so a section with a null label and no gatherings
        // also counts as home.
        boolean gatheringsInHome = true;

        for (Gathering gathering : eachSection.getGatherings()) {
            if (!getAppConfiguration().isHomeGathering(gathering)) {
                gatheringsInHome = false;
            }
        }

        // Both conditions are needed: a labelled section always shows its header even if every
        // gathering in it is a home gathering.
        return eachSection.getLabel() == null && gatheringsInHome;
    }

    @Override
    public void onListItemClick(StaticHeaderListView listView, View view, int index, long id) {
        // The item comes from the list's own adapter, which holds Gathering objects.
        Gathering gathering = (Gathering) listView.getItemAtPosition(index);
        startGatheringActivity(gathering);
    }

    private void startGatheringActivity(Gathering gathering) {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives the chosen gathering under the "gathering_id" extra.
        intent.putExtra("gathering_id", gathering.getId());
        startActivity(intent);
    }

    private boolean authenticated() {
        // Short-circuit evaluation means the identification is not consulted when visitor
        // authentication is unavailable.
        return getGDApplication().canAuthenticateVisitor() && getGDApplication().getIdentification().isAuthenticated();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated afresh on each prepare, so repeated
        // invalidateOptionsMenu calls from onCreate and onResume do not duplicate items.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gathering_list_menu, menu);
        MenuItem loginItem = menu.findItem(R.id.login_button);
        MenuItem logoutItem = menu.findItem(R.id.logout_button);
        MenuItem languageSelection = menu.findItem(R.id.language_selection_button);
        // Items are only ever made visible here and never hidden, so their starting visibility
        // comes from the menu resource.
        if (getAppConfiguration().getSupportedLanguages().size() > 1) {
            languageSelection.setVisible(true);
        }
        // Logged in shows logout; not logged in but able to authenticate shows login; when the
        // configuration hides authentication, neither item appears.
        if (getAppConfiguration().displayAuthentication()) {
            if (authenticated()) {
                logoutItem.setVisible(true);
            } else if (getGDApplication().canAuthenticateVisitor()) {
                loginItem.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.logout_button):
                logout();
                return true;
            case (R.id.login_button):
                login();
                return true;
            case (R.id.language_selection_button):
                selectLanguage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void login() {
        startActivity(new Intent(this, VisitorIdentificationActivity.class));
    }

    private void logout() {
        // Only the confirming answer resigns the identification, starts MainActivity again and
        // finishes this screen; declining leaves everything as it was.
        showAlert((dialog, which) -> {
            getGDApplication().resignIdentification();
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        });
    }

    private void selectLanguage() {
        startActivity(new Intent(this, LanguageSelectionActivity.class));
    }

    private void showAlert(DialogInterface.OnClickListener yesListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme_Style_Light);
        builder.setMessage(R.string.logout_confirmation)
                .setTitle(R.string.label_logout);
        builder.setPositiveButton(R.string.yes, yesListener);
        // The negative button only closes the dialog; the listener is still required to show the
        // button.
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            //no-op
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private View createListItemView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.gathering_list_item, parent, false);
    }

    private View bindListItemView(View view, Gathering gathering) {
        bindNameTextView(view, gathering);
        bindGatheringIconImageView(view, gathering);
        // Home gatherings get no date line or calendar icon; any other gathering gets both.
        if (!getAppConfiguration().isHomeGathering(gathering)) {
            bindDateRangeTextView(view, gathering);
            bindCalendarIconView(view, gathering);
        } else {
            hideDateInformation(view);
        }
        return view;
    }

    private void bindNameTextView(View view, Gathering gathering) {
        TextView nameView = (TextView) view.findViewById(R.id.gathering_name);
        nameView.setText(gathering.getName());
        UI.setTextColor(colorMap(), nameView, ColorMap.TextColor.PRIMARY);
    }

    private void bindGatheringIconImageView(View view, Gathering gathering) {
        WebImageView imageView = (WebImageView) view.findViewById(R.id.gathering_icon);
        VectorMasterView defaultMasterView = (VectorMasterView) view.findViewById(R.id.default_gathering_icon);
        VectorMasterView homeMasterView = (VectorMasterView) view.findViewById(R.id.home_gathering_icon);

        // Exactly one of the three icon views ends up visible: a remote icon when a URL exists,
        // otherwise the home or default vector icon tinted with the primary text colour.
        if (gathering.getIconUrl() == null) {
            imageView.setVisibility(View.GONE);
            if (getAppConfiguration().isHomeGathering(gathering)) {
                defaultMasterView.setVisibility(View.GONE);
                homeMasterView.setVisibility(View.VISIBLE);
                VectorCustomizer.theme(homeMasterView, colorMap().getColor(ColorMap.TextColor.PRIMARY));
            } else {
                homeMasterView.setVisibility(View.GONE);
                defaultMasterView.setVisibility(View.VISIBLE);
                VectorCustomizer.theme(defaultMasterView, colorMap().getColor(ColorMap.TextColor.PRIMARY));
            }
        } else {
            defaultMasterView.setVisibility(View.GONE);
            homeMasterView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURL(gathering.getIconUrl());
        }
    }

    private void bindDateRangeTextView(View view, Gathering gathering) {
        TextView datesText = (TextView) view.findViewById(R.id.gathering_days);
        datesText.setVisibility(View.VISIBLE);
        // The gathering provides the date-range text already formatted, and it is shown unchanged.
        datesText.setText(gathering.getGatheringDays());
        UI.setTextColor(colorMap(), datesText, ColorMap.TextColor.TERTIARY);
    }

    private void bindCalendarIconView(View view, Gathering gathering) {
        LinearLayout miniDate = (LinearLayout) view.findViewById(R.id.mini_date);
        // The cast requires the mini_date background to be a shape drawable; the stroke width of 2
        // is in pixels, drawn in the primary text colour.
        GradientDrawable miniDateBackground = (GradientDrawable) miniDate.getBackground();
        miniDateBackground.setStroke(2, colorMap().getColor(ColorMap.TextColor.PRIMARY));
        miniDate.setVisibility(View.VISIBLE);

        TextView miniDateMonth = (TextView) view.findViewById(R.id.mini_date_month);
        TextView miniDateDay = (TextView) view.findViewById(R.id.mini_date_day);
        // Month and day both come from the start date, so a multi-day gathering shows only its
        // first day. A start date that does not parse hides the icon.
        Date startDate = gathering.getStartDate();
        if (startDate == null) {
            miniDate.setVisibility(View.GONE);
            return;
        }
        // MMM gives the short month name and dd a two-digit day, so a gathering starting on 5
        // March shows Mar over 05 in an English locale.
        String miniDateMonthText = DateFormats.format(startDate, "MMM");
        String miniDateDayText = DateFormats.format(startDate, "dd");

        miniDateMonth.setText(miniDateMonthText);
        miniDateDay.setText(miniDateDayText);

        UI.setTextColor(colorMap(), miniDateMonth, ColorMap.TextColor.PRIMARY);
        UI.setTextColor(colorMap(), miniDateDay, ColorMap.TextColor.PRIMARY);
    }

    /**
     * Needed for recycled rows: a view last bound to a non-home gathering would otherwise keep its
     * calendar icon and date line visible.
     */
    private void hideDateInformation(View view) {
        LinearLayout miniDate = (LinearLayout) view.findViewById(R.id.mini_date);
        miniDate.setVisibility(View.GONE);
        TextView datesText = (TextView) view.findViewById(R.id.gathering_days);
        datesText.setVisibility(View.GONE);
    }
}
