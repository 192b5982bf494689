/*
 * Opens a configured custom link in an external app and finishes at once, without setting a
 * layout. Feature id and type are copied from the intent extras when not already set, before
 * super.onCreate, so they are in place when the base class runs.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.CustomLinkFeature;

public class CustomLinkActivity extends FeatureActivity {
  public CustomLinkActivity() {
    super("custom_link", false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (featureId == 0L) {
      this.featureId = getIntent().getLongExtra("feature_id", 0L);
    }

    if (featureType == null) {
      this.featureType = getIntent().getStringExtra("feature_type");
    }

    super.onCreate(savedInstanceState);

    trackView();

    PackageManager manager = getPackageManager();
    String url = getFeature(CustomLinkFeature.class).getLink();

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // If no installed app handles the URL, a toast is shown instead; the activity finishes in both
    // cases.
    if (intent.resolveActivity(manager) != null) {
      startActivity(intent);
    } else {
      Toast.makeText(this, R.string.no_browser_app, Toast.LENGTH_LONG).show();
    }

    finish();
  }

  @Override
  String getTrackingScreen() {
    // For example, a feature type of "custom_link" gives the screen name "custom_link/show".
    return String.format("%s/show", featureType);
  }
}
