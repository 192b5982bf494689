/*
 * Registers under the "surveys" feature type and inflates the surveys layout on top of the
 * behaviour inherited from FeatureActivity.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class SurveyListActivity extends FeatureActivity {
	public SurveyListActivity() {
		super("surveys", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surveys_view);
	}
}
