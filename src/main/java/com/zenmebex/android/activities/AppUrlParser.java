package com.zenmebex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.GatheringConfiguration;

import java.util.List;

/**
 * Turns an "open.uri" deep link into the intent of the screen it names. Accepted paths, with an
 * optional leading "apps/{appId}":
 * <pre>
 *   /gatherings/{gatheringId}                          the gathering
 *   /gatherings/{gatheringId}/features/{featureId}     a feature by id
 *   /gatherings/{gatheringId}/{featureType}[/{featureId}]  a feature by type (and id)
 * </pre>
 * The intent carries "gathering_id" and, when given, "feature_type" and "feature_id". It opens the
 * feature's screen (with both feature extras) when the gathering and an enabled feature are known, else
 * MainActivity.
 */
public class AppUrlParser {
    final Activity activity;
    final Uri url;

    public AppUrlParser(Activity activity, Uri url) {
        this.activity = activity;
        this.url = url;
    }

    public Intent getIntent() {
        Intent intent = new Intent(activity, MainActivity.class);
        List<String> segments = url.getPathSegments();
        int index = segments.indexOf("gatherings");
        if (index < 0 || index + 1 >= segments.size()) {
            return intent;
        }
        long gatheringId = parseId(segments.get(index + 1));
        intent.putExtra("gathering_id", gatheringId);

        String featureType = index + 2 < segments.size() ? segments.get(index + 2) : null;
        long featureId = index + 3 < segments.size() ? parseId(segments.get(index + 3)) : 0;
        if ("features".equals(featureType)) {
            featureType = null;
        }
        if (!TextUtils.isEmpty(featureType)) {
            intent.putExtra("feature_type", featureType);
        }
        if (featureId > 0) {
            intent.putExtra("feature_id", featureId);
        }

        Feature feature = findFeature(gatheringId, featureType, featureId);
        if (feature != null && feature.isEnabled()) {
            intent.setClass(activity, feature.getActivityClass());
            // The same extras a feature button gives its screen.
            intent.putExtra("feature_type", feature.getType());
            intent.putExtra("feature_id", feature.getId());
        }
        return intent;
    }

    Feature findFeature(long gatheringId, String featureType, long featureId) {
        try {
            AppConfiguration configuration = activity.getAppConfiguration();
            if (gatheringId <= 0 || !configuration.hasGathering(gatheringId)) {
                return null;
            }
            GatheringConfiguration.FeatureList features = configuration.getGathering(gatheringId).getConfiguration().getFeatures();
            if (featureId > 0) {
                return features.get(featureId);
            }
            return featureType != null && features.hasFeature(featureType) ? features.get(featureType) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static long parseId(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
