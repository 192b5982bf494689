package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class LinkListActivity extends FeatureActivity {

    public LinkListActivity() {
        // A feature id of 0 and a null type mean unset, and onCreate then takes them from the
        // intent.
        super(0, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // check the intent for the feature if it was not set by call to super
        if (featureId == 0) {
            featureId = getIntent().getLongExtra("feature_id", 0);
        }

        if (featureType == null) {
            featureType = getIntent().getStringExtra("feature_type");
        }

        // Runs after the intent lookups, so super.onCreate sees the resolved feature id and type.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.links_view);
    }
}
