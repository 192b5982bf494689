/*
 * Lists the info items of a feature; before the base onCreate runs, it fills featureId and
 * featureType from the intent extras, but only where they are still 0 or null.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class InfoListActivity extends FeatureActivity {
    public InfoListActivity() {
        super(0, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (featureId == 0) {
            featureId = getIntent().getLongExtra("feature_id", 0);
        }
        if (featureType == null) {
            featureType = getIntent().getStringExtra("feature_type");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infos_view);
    }
}
