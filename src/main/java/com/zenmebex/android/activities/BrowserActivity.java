package com.zenmebex.android.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.zenmebex.android.R;
import com.zenmebex.android.util.WebViews;

/**
 * Shows the page at the "url" extra in an in-app WebView, under the feature named by the
 * "feature_type" extra. Back steps through the page history before leaving.
 */
public class BrowserActivity extends FeatureActivity {

  WebView webView;

  public BrowserActivity() {
    super(null, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    featureType = getIntent().getStringExtra("feature_type");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browser);
    webView = WebViews.setupWebView(this, R.id.browser_web_view);
    WebViews.loadUrlFullFeatured(webView, getIntent().getStringExtra("url"));
  }

  @Override
  public void onBackPressed() {
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
