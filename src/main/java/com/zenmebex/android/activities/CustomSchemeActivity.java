/*
 * Handles inbound links to the app's custom scheme and routes them by the URI host. onResume sends
 * unidentified users to MainActivity, then passes the app configuration to onLoad, or asks for it
 * to be loaded when reading it throws. In onLoad, "open.uri" links become an intent through
 * AppUrlParser, which is launched only if the gathering and feature check out. "oauth.login" links
 * exchange an authorization code in a background task, and any other host goes to MainActivity.
 * Each branch ends in launchActivity, which starts the target and finishes this activity.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.Identification;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.AppConfigurationLoader;
import com.zenmebex.android.data.configuration.OAuthProvider;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.NotificationsHelper;
import com.zenmebex.android.util.UI;

import java.util.List;

public class CustomSchemeActivity extends Activity
  implements AppConfigurationLoader.Callback {
  static final String LOG_TAG = CustomSchemeActivity.class.getCanonicalName();

  /**
   * Exchanges an OAuth authorization code for an identification off the main thread, using the
   * provider id taken from the link path.
   */
  class OAuthLoginTask extends AsyncTask<Void, Void, Identification> {
    int providerId;
    String code;

    public OAuthLoginTask(String authorizationCode, List<String> pathSegments) {
      code = authorizationCode;

      // The path must be exactly apps/<x>/providers/<id>; for example, /apps/12/providers/3 gives
      // providerId 3. Any other shape, or an id that is not a number, cancels the task.
      if (pathSegments.size() != 4 || !pathSegments.get(0).equals("apps")
          || !pathSegments.get(2).equals("providers")) {
        // cancel() launches MainActivity from within the constructor, and onLoad then skips
        // execute because isCancelled returns true.
        cancel();
        return;
      }

      try {
        providerId = Integer.parseInt(pathSegments.get(3));
      } catch (Exception e) {
        cancel();
      }
    }

    @Override
    protected Identification doInBackground(Void... params) {
      Application app = getGDApplication();
      OAuthProvider provider = getAppConfiguration().getOAuthProvider(providerId);
      // An unknown provider id gives null, which onPostExecute treats as a failed login.
      return provider == null ? null : app.getAPIEndpoint().authenticate(provider.getAuthenticationUrl(), code);
    }

    @Override
    protected void onPostExecute(Identification identification) {
      if (identification != null) {
        getGDApplication().authenticated(identification);

        // Register the device
        NotificationsHelper.register(getGDApplication());
      }

      // The user lands on MainActivity whether or not the login succeeded.
      launchActivity(MainActivity.class);
    }

    private void cancel() {
      this.cancel(true);
      launchActivity(MainActivity.class);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launch_view);
    UI.scaleToImageViewWidth((ImageView) findViewById(R.id.launch_image));
  }

  @Override
  protected void onResume() {
    super.onResume();

    // If we don't have an identification return to main
    if (!getGDApplication().getIdentification().isIdentified()) {
      launchActivity(MainActivity.class);
      return;
    }

    // If reading the configuration throws IllegalStateException, it is loaded instead, with this
    // activity passed as the callback whose onLoad receives it.
    try {
      onLoad(getGDApplication().getAppConfiguration());
    } catch (IllegalStateException e) {
      getGDApplication().loadAppConfiguration(this, this);
    }
  }

  @Override
  public void onLoad(AppConfiguration appConfiguration) {
    Uri url = getIntent().getData();

    if (url == null) {
      launchActivity(MainActivity.class);
    } else {
      String host;

      if ((host = url.getHost()) == null) {
        launchActivity(MainActivity.class);
      } else {
        switch (host) {
          case "open.uri":
            AppUrlParser urlParser = new AppUrlParser(this, url);
            Intent intent = urlParser.getIntent();

            long gatheringId;
            // Switching needs a positive gathering_id that the configuration knows. An id of 0 or
            // an unknown id leaves the active gathering unchanged and leads to MainActivity.
            boolean switchToGathering = (gatheringId = intent.getLongExtra(
                "gathering_id",
                0L
            )) > 0 && appConfiguration.hasGathering(gatheringId);

            if (switchToGathering) {
              getGDApplication().setActiveGathering(
                appConfiguration.getGathering(gatheringId)
              );
            }

            boolean featureExists = false;

            // Features are checked only after the switch, when no required authentication is
            // pending and the gathering is accessible.
            if (switchToGathering && !getGDApplication().isPendingRequiredAuthentication()
                && getActiveGathering().isAccessible()) {
              if (intent.hasExtra("feature_type")) {
                featureExists = getFeatures().hasFeature(intent.getStringExtra("feature_type"))
                  && getFeatures().get(intent.getStringExtra("feature_type")).isEnabled();
              }

              // When both extras are present, the feature_id result replaces the feature_type
              // result. With neither extra, featureExists stays false and HomeActivity opens.
              if (intent.hasExtra("feature_id")) {
                long featureId = intent.getLongExtra("feature_id", 0L);
                featureExists = getFeatures().get(featureId) != null
                  && getFeatures().get(featureId).isEnabled();
              }

              if (featureExists) {
                launchActivity(intent);
              } else {
                launchActivity(HomeActivity.class);
              }
            } else {
              launchActivity(MainActivity.class);
            }
            break;
          case "oauth.login":
            OAuthLoginTask task = new OAuthLoginTask(url.getQueryParameter("code"), url.getPathSegments());
            if (!task.isCancelled()) task.execute();
            break;
          default:
            Log.w(LOG_TAG, String.format("Unknown inbound URL host: %s", host));
            launchActivity(MainActivity.class);
        }
      }
    }
  }

  @Override
  protected void onActiveGatheringChanged() {
    // No-op
  }

  void launchActivity(Class<? extends com.zenmebex.android.Activity> activity) {
    launchActivity(new Intent(this, activity));
  }

  /**
   * Finishing right after starting means this routing activity never stays in the back stack.
   */
  void launchActivity(Intent intent) {
    startActivity(intent);
    finish();
  }
}
