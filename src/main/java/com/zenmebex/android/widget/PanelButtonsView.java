package com.zenmebex.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Feature;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One button (icon, label, badge) per feature the "buttons" setting (else the home) lists, in that
 * order; features that are missing or disabled are left out. A tap opens the feature.
 */
public class PanelButtonsView extends PanelView {

    public PanelButtonsView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        Activity activity = (Activity) context;
        PanelSupport.addLabel(this, panel.label);

        List<Feature> features = new ArrayList<>();
        JsonElement setting = getSettingValue("buttons");
        List<Long> ids = setting != null
                ? new Gson().<List<Long>>fromJson(setting, new TypeToken<List<Long>>() {}.getType())
                : activity.getHomeFeature().getButtons();
        if (ids != null) {
            for (Long id : ids) {
                Feature feature = activity.getFeatures().get(id);
                if (feature != null && feature.isEnabled()) {
                    features.add(feature);
                }
            }
        }
        FeatureButtonManager buttonManager = new FeatureButtonManager(context, activity.getActiveGathering(), activity.getSupportLoaderManager(), LayoutInflater.from(context));
        buttonManager.setButtons(features, this, R.layout.sliding_menu_item, 255, primaryTextColor, true);
    }
}
