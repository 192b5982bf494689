/*
 * Builds one tappable button per feature inside a given container and keeps each button's badge
 * count up to date. Each button is tracked in two maps: by container, so a later call for the same
 * container can replace its buttons, and by feature, so one badge result reaches every button for
 * that feature. A feature's hashCode serves as its loader id: onCreateLoader and onLoadFinished
 * use getFeature to map the id back to the feature. Tapping a button sends a local switch-feature
 * broadcast and then opens that feature's activity.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureButtonManager implements LoaderManager.LoaderCallbacks<Cursor> {
    final Context context;
    final Gathering gathering;
    final LoaderManager loaderManager;
    final LayoutInflater layoutInflater;
    /**
     * Buttons per container, so a repeat setButtons call on the same container can tear down its
     * old buttons.
     */
    Map<ViewGroup, List<FeatureButton>> viewGroupButtonListMap;
    /**
     * Buttons per feature across all containers. A feature can have buttons in several containers,
     * and all of them get its badge. Entries are only emptied, never removed.
     */
    Map<Feature, List<FeatureButton>> featureButtonListMap;

    public FeatureButtonManager(Context context, Gathering gathering, LoaderManager loaderManager, LayoutInflater layoutInflater) {
        this.context = context;
        this.gathering = gathering;
        this.loaderManager = loaderManager;
        this.layoutInflater = layoutInflater;

        viewGroupButtonListMap = new HashMap<>();
        featureButtonListMap = new HashMap<>();
    }

    /**
     * Defaults to hiding the last separator and not wrapping labels.
     */
    public List<FeatureButton> setButtons(List<? extends Feature> features, ViewGroup viewGroup, int featureResourceID, int alphaColor, int textColor, boolean useNewIcons) {
        return setButtons(features, viewGroup, featureResourceID, alphaColor, textColor, useNewIcons, true);
    }

    /**
     * Defaults to not wrapping labels.
     */
    public List<FeatureButton> setButtons(List<? extends Feature> features, ViewGroup viewGroup, int featureResourceID, int alphaColor, int textColor, boolean useNewIcons, boolean lastDivider) {
        return setButtons(features, viewGroup, featureResourceID, alphaColor, textColor, useNewIcons, lastDivider, false);
    }

    public List<FeatureButton> setButtons(List<? extends Feature> features, ViewGroup viewGroup, int featureResourceID, int alphaColor, int textColor, boolean useNewIcons, boolean lastDivider, boolean wordWrap) {
        List<FeatureButton> featureButtonList = viewGroupButtonListMap.get(viewGroup);
        if(featureButtonList == null) {
            featureButtonList = new ArrayList<>(7);
            viewGroupButtonListMap.put(viewGroup, featureButtonList);
        } else {
            // Old buttons are taken out of their per-feature lists before their views go, so later
            // badge results are not applied to detached views.
            for(FeatureButton featureButton : featureButtonList) {
                getFeatureButtonList(featureButton.feature).remove(featureButton);
            }
            featureButtonList.clear();
            viewGroup.removeAllViews();
        }

        for(Feature feature : features) {
            View featureView = layoutInflater.inflate(featureResourceID, viewGroup, false);
            viewGroup.addView(featureView);
            FeatureButton newFeatureButton = new FeatureButton(feature, featureView, wordWrap).onCreate();
            newFeatureButton.iconView.setImageAlpha(alphaColor);
            newFeatureButton.labelView.setTextColor(textColor);
            if(useNewIcons) {
                // mutate gives this button its own drawable state, so the tint does not spread to
                // other views that use the same icon resource.
                newFeatureButton.iconView.getDrawable().mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            }
            featureButtonList.add(newFeatureButton);
            getFeatureButtonList(feature).add(newFeatureButton);
            // The button just added is always the last in the list, so this tints its own
            // separator, using UI.setColorAlpha with textColor and 70.
            featureButtonList.get(featureButtonList.size() - 1).featureView.findViewById(R.id.separator_line).setBackgroundColor(UI.setColorAlpha(textColor, 70));

            // The loader made here is only checked for null; the LoaderManager gets its own
            // instance from onCreateLoader. initLoader reuses an existing loader with the same
            // hashCode id instead of starting a new one.
            Loader badgeLoader = feature.createBadgeLoader(this.context, this.gathering);
            if(badgeLoader != null) {
                this.loaderManager.initLoader(feature.hashCode(), null, this);
            }
        }

        // With lastDivider true, only the final button's separator is hidden; with three features,
        // only the third loses its line.
        if(lastDivider && !featureButtonList.isEmpty()) {
            View lastSepDivider = featureButtonList.get(featureButtonList.size() - 1).featureView.findViewById(R.id.separator_line);
            if(lastSepDivider != null) {
                lastSepDivider.setVisibility(View.GONE);
            }
        }
        return featureButtonList;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Maps the loader id back to its feature and builds a fresh badge loader for it.
        return getFeature(i).createBadgeLoader(context, gathering);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        String badgeText = null;

        // An empty cursor leaves badgeText null; otherwise the first column of the first row is
        // the badge text.
        if(cursor.moveToFirst()) {
            badgeText = cursor.getString(0);
        }

        // A count of "0" is treated as no badge, so the badge view is hidden.
        if("0".equals(badgeText)) {
            badgeText = null;
        }

        Feature feature = getFeature(loader.getId());
        // getFeature only returns keys of this map, so the list is never null, though it is empty
        // once the feature's buttons have been replaced.
        for(FeatureButton featureButton : featureButtonListMap.get(feature)) {
            featureButton.setBadgeLabel(badgeText);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    List<FeatureButton> getFeatureButtonList(Feature feature) {
        List<FeatureButton> featureButtonList = featureButtonListMap.get(feature);
        if(featureButtonList == null) {
            featureButtonList = new ArrayList<>(2);
            featureButtonListMap.put(feature, featureButtonList);
        }
        return featureButtonList;
    }

    /**
     * Scans the known features for one whose hashCode equals the loader id. If hash codes collide,
     * the first match wins.
     */
    Feature getFeature(int featureHashCode) {
        for(Feature feature : featureButtonListMap.keySet()) {
            if(feature.hashCode() == featureHashCode) {
                return feature;
            }
        }
        throw new IllegalStateException("No Feature has been associated with the loader id. This should not happen!");
    }

    class FeatureButton {
        final Feature feature;
        final View featureView;
        /**
         * Set from the wordWrap flag of setButtons.
         */
        final boolean hardWrap;
        final ImageView iconView;
        final TextView labelView;
        final TextView badgeView;

        public FeatureButton(Feature feature, View featureView, boolean hardWrap) {
            this.feature = feature;
            this.featureView = featureView;
            this.hardWrap = hardWrap;

            this.iconView = (ImageView) featureView.findViewById(R.id.icon);
            this.labelView = (TextView) featureView.findViewById(R.id.label);
            this.badgeView = (TextView) featureView.findViewById(R.id.badge);

            FeatureButton instance = this;
            // Sends ACTION_SWITCH_FEATURE as a local broadcast first, then starts the feature's
            // activity with its id and type as extras.
            this.featureView.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.setAction(FeatureActivity.ACTION_SWITCH_FEATURE);
                BroadcastUtils.sendLocal(context, intent);
                Intent featureIntent = new Intent(context, instance.feature.getActivityClass());
                featureIntent.putExtra("feature_id", instance.feature.getId());
                featureIntent.putExtra("feature_type", instance.feature.getType());
                context.startActivity(featureIntent);
            });
        }

        void setBadgeLabel(String badgeLabel) {
            // Null or empty text hides the badge instead of showing an empty one.
            if (TextUtils.isEmpty(badgeLabel)) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setText(badgeLabel);
                badgeView.setVisibility(View.VISIBLE);
            }
        }

        FeatureButton onCreate() {
            final String label = feature.getLabel();
            final int resId = feature.getIconDrawableId(context);
            // The icon is optional in the inflated layout, but the label view is used without a
            // check.
            if(iconView != null) {
                iconView.setImageResource(resId);
            }

            // With hardWrap, a line break follows each &, / or backslash and replaces one space
            // after it, so "Maps & Info" becomes "Maps &" and "Info" on two lines.
            String labelToSet = hardWrap ? label.replaceAll("([&/\\\\]) ?", "$1\n") : label;

            labelView.setText(labelToSet);
            return this;
        }
    }
}
