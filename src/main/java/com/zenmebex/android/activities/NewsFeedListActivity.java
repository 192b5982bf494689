/*
 * Shows the news_feeds_view layout for the news_feeds feature and adds no behaviour beyond
 * FeatureActivity.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class NewsFeedListActivity extends FeatureActivity {

    public NewsFeedListActivity() {
        super("news_feeds", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_feeds_view);
    }

}
