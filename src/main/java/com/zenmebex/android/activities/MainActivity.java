/*
 * Launch screen that shows a spinner, identifies the visitor through the API, loads the app
 * configuration and then routes to the next screen. onResume starts IdentifyTask when the visitor
 * is not yet identified; otherwise it registers notifications and loads the configuration. Both
 * paths end in onLoad, which picks language selection, terms, lead capture, identification,
 * unlock, registration, a single gathering or the gathering list. onActivityResult continues the
 * routing when those screens return. The registering flag stops onResume from reloading while the
 * identification screen opened after registration is pending.
 */
package com.zenmebex.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.ImageView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Identification;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.AppConfigurationLoader;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.HomeFeature;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.NotificationsHelper;
import com.zenmebex.android.util.UI;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.net.URI;

public class MainActivity extends Activity implements AppConfigurationLoader.Callback {
  /**
   * Request code for LoginRegistrationActivity. The other screens started for a result use 1,
   * which onActivityResult treats as a cue to recheck access.
   */
  int REGISTRATION_REQUEST = 2;
  /**
   * Set true after identification is opened with a registered email; the next
   * startIdentificationActivity call clears it.
   */
  boolean registering = false;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature must be requested before setContentView.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setSupportProgressBarIndeterminateVisibility(true);
    setContentView(R.layout.launch_view);
    ImageView launchImage = (ImageView) findViewById(R.id.launch_image);
    UI.scaleToImageViewWidth(launchImage);

    // install current security providers
    try {
      // Updates the security provider through Google Play services. Both failure types are only
      // logged, and launch continues.
      ProviderInstaller.installIfNeeded(this);
    } catch (GooglePlayServicesRepairableException e) {
      Log.logException(e);
    } catch (GooglePlayServicesNotAvailableException e) {
      Log.logException(e);
    }

  }

  /**
   * Called back by loadAppConfiguration and reloadConfiguration; a null configuration means the
   * load failed.
   */
  @Override public void onLoad(AppConfiguration appConfiguration) {
    setSupportProgressBarIndeterminateVisibility(false);

    if (appConfiguration == null) {
      alertLoadFailureAndAllowRetry();
      return;
    }

    // When no language has been chosen yet, more than one supported language opens the selection
    // screen and stops routing. Otherwise the supported list is stored directly.
    if (!getGDApplication().getPreferences().getBoolean("language_chosen", false)) {
      if (appConfiguration.getSupportedLanguages().size() > 1) {
        startActivity(new Intent(MainActivity.this, LanguageSelectionActivity.class));
        return;
      } else {
        LanguageSelectionActivity.setSelectedLanguages(getGDApplication(), appConfiguration.getSupportedLanguages());
      }
    }

    // Only the first pending step is started, in this order: terms, lead, authentication, then the
    // gathering named in the intent.
    if (getGDApplication().isPendingRequiredTermsOfService()) {
      displayTermsOfService();
    } else if (getGDApplication().isPendingRequiredAppLeadSubmission()) {
      startLeadActivity();
    } else if (getGDApplication().isPendingRequiredAuthentication()) {
      startIdentificationActivity();
    } else if (getIntent().hasExtra("gathering_id")) {
      Gathering gathering = getGDApplication().getGathering(getIntent().getExtras());
      if (gathering.isAccessible()) {
        startGatheringActivity(gathering);
      } else if (gathering.isUnlockable()) {
        startGatheringUnlockActivity(gathering);
      } else if (gathering.isSelfRegistrationRequired() || (gathering.isRegistrable() && getGDApplication().isAuthenticated())) {
        startRegistrationActivity();
      } else {
        startIdentificationActivity();
      }
    } else {
      // Without a gathering id, a multi-gathering app shows the list; otherwise the first
      // gathering opens directly.
      if (appConfiguration.isMultiGathering()) {
        startGatheringListActivity();
      } else {
        Gathering gathering = appConfiguration.getFirstGathering();
        startGatheringActivity(gathering);
      }
    }
  }

  @Override protected void onActiveGatheringChanged() {
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled child screen leads to the list only in a multi-gathering app with no pending
    // authentication; otherwise the launch screen stays.
    if (resultCode == RESULT_CANCELED) {
      boolean authenticationPending = getGDApplication().isPendingRequiredAuthentication();
      boolean isMultiGatheringApplication = getAppConfiguration().isMultiGathering();
      if (!authenticationPending && isMultiGatheringApplication) {
        startGatheringListActivity();
      }
    } else if (requestCode == 1 && getIntent().hasExtra("gathering_id")) {
      Gathering gathering = getGDApplication().getGathering(getIntent().getExtras());
      if (gathering.isAccessible()) {
        startGatheringActivity(gathering);
      } else {
        startIdentificationActivity();
      }
    } else if (requestCode == REGISTRATION_REQUEST && resultCode == RESULT_OK && getIntent().hasExtra("gathering_id")) {
      if (getGDApplication().isAuthenticated()) {
        // Reuses the request-code-1 branch, so access is checked right away.
        onActivityResult(1, resultCode, data); // skip the identification activity
      } else {
        CharSequence email;
        email = data.getCharSequenceExtra("registered_email");
        // A missing email becomes empty, which startIdentificationActivity treats as no email and
        // adds no extra.
        if (email == null) {
          email = "";
        }
        startIdentificationActivity(email);
        registering = true; // so we don't re-check on resume & re-bypass the identification screen
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override protected void onResume() {
    super.onResume();

    // Not identified leads to IdentifyTask. Identified and not registering leads to a
    // configuration load. While registering, nothing runs.
    if (!getGDApplication().getIdentification().isIdentified()) {
      new IdentifyTask().execute();
    } else if (!registering) {
      NotificationsHelper.register(getGDApplication());
      getGDApplication().loadAppConfiguration(this, this);
    }
  }

  /**
   * The retry reloads the configuration with this activity as the callback, so the result comes
   * back through onLoad.
   */
  void alertLoadFailureAndAllowRetry() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme_Style_Light);
    builder
        .setMessage("We are sorry! This app's setup could not be completed. Please make sure that this device has an active Internet connection.")
        .setCancelable(false)
        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            setSupportProgressBarIndeterminateVisibility(true);
            getGDApplication().reloadConfiguration(MainActivity.this, MainActivity.this);
          }
        });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Marks the gathering active, opens its home feature's activity with the feature type, and
   * finishes the launch screen so Back does not return to it.
   */
  void startGatheringActivity(Gathering gathering) {
    getGDApplication().setActiveGathering(gathering);
    HomeFeature homeFeature = gathering.getConfiguration().getFeatures().get("home", HomeFeature.class);
    Intent target = new Intent(this, homeFeature.getActivityClass());
    target.putExtra("feature_type", homeFeature.getType());
    startActivity(target);
    finish();
  }

  void startGatheringListActivity() {
    startActivity(new Intent(MainActivity.this, GatheringListActivity.class));
    finish();
  }

  void startGatheringUnlockActivity(Gathering gathering) {
    Intent intent = new Intent(MainActivity.this, GatheringUnlockActivity.class);
    intent.putExtra("gathering_id", gathering.getId());
    // Request code 1 sends a successful unlock into the access recheck in onActivityResult.
    startActivityForResult(intent, 1);
  }

  void startIdentificationActivity() {
    startIdentificationActivity("");
  }

  /**
   * Resolves the gathering from the launch intent's extras. Without one, plain visitor
   * identification opens and no gathering id is passed.
   */
  void startIdentificationActivity(CharSequence email) {
    Intent intent;
    Gathering gathering = getAppConfiguration().getGathering(getIntent().getExtras());
    if (gathering == null) {
      intent = new Intent(MainActivity.this, VisitorIdentificationActivity.class);
    } else {
      Class activityClass = gathering.isUnlockable() ? GatheringUnlockActivity.class : VisitorIdentificationActivity.class;
      intent = new Intent(MainActivity.this, activityClass);
      intent.putExtra("gathering_id", getIntent().getLongExtra("gathering_id", 0));
    }
    if (!email.toString().isEmpty()) {
      intent.putExtra("registered_email", email);
    }
    startActivityForResult(intent, 1);
    // Cleared here, after the screen is launched. The registration branch sets it to true again
    // after this call returns.
    registering = false;
  }

  void startRegistrationActivity() {
    Intent intent = new Intent(MainActivity.this, LoginRegistrationActivity.class);
    intent.putExtra("gathering_id", getIntent().getLongExtra("gathering_id", 0));
    // Uses REGISTRATION_REQUEST so the result lands in the registration branch of
    // onActivityResult.
    startActivityForResult(intent, REGISTRATION_REQUEST);
  }

  void startLeadActivity() {
    Intent intent = new Intent(this, AppLeadActivity.class);
    if (getIntent().hasExtra("gathering_id")) {
      intent.putExtra("gathering_id", getIntent().getLongExtra("gathering_id", 0));
    }
    // Request code 1, so a finished lead screen leads to the same access recheck.
    startActivityForResult(intent, 1);
  }

  void displayTermsOfService() {
    Intent intent = new Intent(this, TermsOfServiceActivity.class);
    startActivity(intent);
  }

  /**
   * A non-static inner class, so it can call this activity's getGDApplication and build dialogs on
   * it.
   */
  class IdentifyTask extends AsyncTask<Void, Void, Identification> {

    @Override protected Identification doInBackground(Void... voids) {
      URI identitiesUrl = URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities");
      return getGDApplication().getAPIEndpoint().identify(identitiesUrl);
    }

    @Override protected void onPostExecute(Identification identification) {
      // A null identification means the request produced no result and is handled like an
      // unidentified one.
      boolean identified = identification != null && identification.isIdentified();
      if (identified) {
        // Stores the identification, then loads the configuration, which continues in onLoad.
        getGDApplication().identified(identification);
        getGDApplication().loadAppConfiguration(MainActivity.this, MainActivity.this);
      } else if (!isDestroyed()) {
        // A destroyed (rotated) screen has no window; its successor identifies on resume.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme_Style_Light);
        builder
            .setMessage("We are sorry! This app's setup could not be completed. Please make sure that this device has an active Internet connection.")
            .setCancelable(false)
            .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                // Shows the spinner again and retries with a fresh task, since an AsyncTask can
                // run only once.
                setSupportProgressBarIndeterminateVisibility(true);
                new IdentifyTask().execute();
              }
            });
        AlertDialog alert = builder.create();
        alert.show();
      }
    }
  }

}
