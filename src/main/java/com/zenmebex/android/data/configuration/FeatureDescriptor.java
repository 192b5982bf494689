/*
 * Pairs a feature configuration class with the activity class that displays it; both are stored
 * exactly as passed to the constructor, with no null checks.
 */
package com.zenmebex.android.data.configuration;

import android.app.Activity;

public class FeatureDescriptor {

    Class<? extends Feature> featureClass;
    Class<? extends Activity> activityClass;

    public FeatureDescriptor(Class<? extends Feature> featureClass, Class<? extends Activity> activityClass) {
        this.featureClass = featureClass;
        this.activityClass = activityClass;
    }

    public Class<? extends Feature> getFeatureClass() {
        return featureClass;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
}
