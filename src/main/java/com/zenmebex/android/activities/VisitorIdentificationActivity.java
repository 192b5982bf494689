/*
 * Runs the login screen: a banner and name for the app or the current gathering, email and
 * password fields, optional OAuth provider buttons, and links for password requests, registration
 * and support. Each part is filled or hidden from the app configuration and the current gathering
 * in a fixed series of update calls in onCreate, after which both credential fields are emptied.
 * Pressing login disables all inputs and starts a LoginTask that authenticates off the UI thread.
 * On success it reloads the configuration and finishes with RESULT_OK; on failure it re-enables
 * the form. Registration runs as a sub-activity whose result either finishes this screen or
 * prefills the email.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.Identification;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.OAuthProvider;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.NotificationsHelper;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.TextViews;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class VisitorIdentificationActivity extends AppActivity {
  /**
   * Preference key recording that the one-time login prompt has already been shown.
   */
  public static final String ONE_TIME_LOGIN_PROMPT = "ONE_TIME_LOGIN_PROMPT";

    /**
     * Receives a decoded provider logo from the download thread and applies it to one OAuth
     * button. It handles messages on the looper of the thread that created it, which for
     * showOauthButtons is the UI thread.
     */
    static class OAuthIconHandler extends Handler {
      Button oAuthButton;
      public OAuthIconHandler(Button oAuthButton) {
        this.oAuthButton = oAuthButton;
      }
      @Override
      public void handleMessage(Message msg) {
        Drawable drawable = (Drawable) msg.obj;
        // The logo may not decode into a drawable
        if (drawable == null) {
          return;
        }
        // The bounds give a 75 by 75 icon placed 25 pixels from the left (25 to 100 across, 0 to
        // 75 down). The padding of -75 pulls the label back by the icon's width, so the icon does
        // not push the text to the right.
        drawable.setBounds(25,0,100, 75);
        oAuthButton.setCompoundDrawablePadding(-75);
        oAuthButton.setCompoundDrawables(drawable, null, null, null);
      }
    }
  static final String LOG_TAG = "Authentication";
  /**
   * Request code for the registration sub-activity, matched in onActivityResult.
   */
  private static final int REGISTRATION_REQUEST = 0;
  @BindView(R.id.app_banner) WebImageView appBanner;
  @BindView(R.id.email_edit_text) AppCompatEditText emailEditText;
  @BindView(R.id.password_edit_text) AppCompatEditText passwordEditText;
  @BindView(R.id.login_button) AppCompatButton loginButton;
  @BindView(R.id.request_password_label) TextView requestPasswordLabel;
  @BindView(R.id.request_password_button) AppCompatButton requestPasswordButton;
  @BindView(R.id.register_button) AppCompatButton registerButton;
  @BindView(R.id.gathering_name) TextView gatheringNameTextView;
  @BindView(R.id.support_view) TextView supportTextView;
  @BindView(R.id.login_help_text) TextView loginHelpTextView;
  /**
   * These are the views that setInputsEnabled switches off while a login request runs.
   */
  @BindViews({ R.id.email_edit_text, R.id.password_edit_text,
               R.id.login_button, R.id.request_password_button,
               R.id.register_button, R.id.support_view }) List<View> inputs;
  @BindView(R.id.form) View formView;
  @BindView(R.id.oauth_buttons) LinearLayout oAuthButtons;
  @BindView(R.id.separator_line) RelativeLayout separatorView;
  /**
   * The login request in flight, or null; onStop cancels it.
   */
  LoginTask loginTask;
  @Override
  protected AppCompatButton[] buttons() {
    return new AppCompatButton[]{ loginButton, requestPasswordButton, registerButton };
  }
  @Override
  protected AppCompatEditText[] editTextViews() {
    return new AppCompatEditText[]{ emailEditText, passwordEditText };
  }

  /**
   * Shows a dialog offering to open this screen. With oneTime false, the dialog appears on every
   * call. With oneTime true, it appears only while the ONE_TIME_LOGIN_PROMPT flag is unset, and
   * the flag is committed before the dialog is shown. For example, a first call with oneTime true
   * shows the dialog, and every later oneTime call does nothing, even if the user chose not now.
   */
  public static void promptToLogin(Application application, Activity activity, int messageId, boolean oneTime) {
    PreferencesHelper preferencesHelper = application.getPreferences();
    boolean oneTimeLoginPrompt = preferencesHelper.getBoolean(ONE_TIME_LOGIN_PROMPT, false);
    if (!oneTime || !oneTimeLoginPrompt) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light);
      builder.setTitle(R.string.label_login_prompt)
             .setMessage(messageId)
             .setPositiveButton(R.string.label_login, (dialog, id) ->
                 activity.startActivity(new Intent(activity, VisitorIdentificationActivity.class))
             )
             .setNegativeButton(R.string.not_now, (dialog, id) -> { });
      if (oneTime) {
        preferencesHelper.put(ONE_TIME_LOGIN_PROMPT, true);
        preferencesHelper.commit();
      }
      builder.show();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.visitor_identification_view);
    applyDesignCustomizations();
    updateAppBanner();
    updateGatheringNameTextView();
    updateFormView();
    updateRequestPasswordLabel();
    updateRegisterButton();
    updateSupportTextViews();
    updateFormPlaceholders();
    // Emptying the fields last makes them start blank; saved text comes back later through
    // onRestoreInstanceState, which runs after onStart.
    clearCredentialFields();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // A registered_email extra prefills the email and moves focus to the password field, so only
    // the password remains to be typed.
    if (getIntent().hasExtra("registered_email")) {
      emailEditText.setText(getIntent().getCharSequenceExtra("registered_email"));
      UI.activateKeyboardOnEditText(passwordEditText);
    }
  }

  @Override
  protected void onStop() {
    if (loginTask != null) {
      // cancel returns false when the task has already completed; onPostExecute then handles the
      // form itself. After a successful cancel, AsyncTask calls onCancelled instead of
      // onPostExecute, so the spinner and inputs are restored here.
      if (loginTask.cancel(true)) {
        setSupportProgressBarIndeterminateVisibility(false);
        setInputsEnabled(true);
      }
      loginTask = null;
    }
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Repeats the keyboard request on each resume, so it also follows a pause that did not stop
    // the screen.
    if (getIntent().hasExtra("registered_email")) {
      UI.activateKeyboardOnEditText(passwordEditText);
    }
  }

  @Override
  protected void applyDesignCustomizations(){
    super.applyDesignCustomizations();
    themeGatheringNameTextView(getCurrentDesign().getColors().getColor("toolbar"), Color.WHITE);
  }

  @Override
  protected void onActivityResult (final int requestCode, int resultCode, final Intent data) {
    // Only a successful registration is handled; any other result leaves the screen as it is.
    if (requestCode == REGISTRATION_REQUEST && resultCode == RESULT_OK) {
      // If registration also signed the user in, the configuration is reloaded and the screen
      // finishes with RESULT_OK inside the callback, so the caller sees success only after the
      // reload. Otherwise, the returned email is prefilled when present.
      if (getGDApplication().isAuthenticated()) {
        final VisitorIdentificationActivity activity = this;
        getGDApplication().reloadConfiguration(this, (configuration) -> {
          activity.setSupportProgressBarIndeterminateVisibility(false);
          activity.setResult(RESULT_OK);
          activity.finish();
        });
      } else if (data != null) {
        if (data.hasExtra("registered_email")) {
          emailEditText.setText(data.getCharSequenceExtra("registered_email"));
          UI.activateKeyboardOnEditText(passwordEditText);
        }
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString("email", emailEditText.getText().toString());
    outState.putString("password", passwordEditText.getText().toString());
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Runs after onCreate has cleared both fields, so the saved values are the ones shown.
    emailEditText.setText(savedInstanceState.getString("email"));
    passwordEditText.setText(savedInstanceState.getString("password"));
    super.onRestoreInstanceState(savedInstanceState);
  }

  private void updateAppBanner() {
    // The banner image is loaded only when no gathering is set and the configured banner has a
    // URL; otherwise the view keeps its layout content.
    if (getGathering() == null) {
      if (getAppConfiguration().getBannerImage() != null && getAppConfiguration().getBannerImage().getUrl() != null) {
        appBanner.setImageURL(getAppConfiguration().getBannerImage().getUrl());
        UI.scaleToImageViewWidth(appBanner);
      }
    }
  }

  private void updateGatheringNameTextView() {
    if (getGathering() != null) {
      gatheringNameTextView.setText(getGathering().getName());
    } else {
      gatheringNameTextView.setText(getAppConfiguration().getName());
    }
  }

  private void updateSupportTextViews() {
    URI supportUri = getAppConfiguration().getAuthenticationSupportUri();
    if (supportUri != null) {
      showSupportTextView(supportUri);
    } else {
      supportTextView.setVisibility(View.GONE);
    }
    // Login help comes from the gathering first, then from the app configuration; the view is
    // hidden when neither has any.
    if (getGathering() != null && getGathering().getLoginHelp() != null) {
      loginHelpTextView.setText(getGathering().getLoginHelp());
    } else if (getAppConfiguration().getLoginHelp() != null) {
      loginHelpTextView.setText(getAppConfiguration().getLoginHelp());
    }else {
      loginHelpTextView.setVisibility(View.GONE);
    }
  }

  private void updateRequestPasswordLabel() {
    // Without a password request URL only the button is hidden; the label keeps its layout
    // visibility.
    if (getAppConfiguration().getPasswordRequestUrl() != null) {
      showRequestPasswordLabel();
    } else {
      requestPasswordButton.setVisibility(View.GONE);
    }
  }

  private void updateRegisterButton() {
    // Registration is offered only for a gathering that is registrable and does not require self
    // registration; with no gathering the button is hidden.
    boolean gatheringRegistrable = getGathering() != null && getGathering().isRegistrable();
    if (gatheringRegistrable && !getGathering().isSelfRegistrationRequired()) {
      registerButton.setVisibility(View.VISIBLE);
    } else {
      registerButton.setVisibility(View.GONE);
    }
  }

  private void updateFormView() {
    // Without OAuth, both the provider row and the separator line are hidden, leaving only the
    // email form.
    if (getGDApplication().getAppConfiguration().isOAuthRequested()) {
      showOauthButtons();
    } else {
      oAuthButtons.setVisibility(View.GONE);
      separatorView.setVisibility(View.GONE);
    }
  }

  private void updateFormPlaceholders() {
    // Each hint prefers the gathering's label, then the app's; when neither is set, the layout's
    // hint stays.
    if (getGathering() != null && getGathering().getLoginEmailLabel() != null) {
      emailEditText.setHint(getGathering().getLoginEmailLabel());
    } else if (getGDApplication().getAppConfiguration().getLoginEmailLabel() != null) {
      emailEditText.setHint(getGDApplication().getAppConfiguration().getLoginEmailLabel());
    }

    if (getGathering() != null && getGathering().getLoginPasswordLabel() != null) {
      passwordEditText.setHint(getGathering().getLoginPasswordLabel());
    } else if (getGDApplication().getAppConfiguration().getLoginPasswordLabel() != null) {
      passwordEditText.setHint(getGDApplication().getAppConfiguration().getLoginPasswordLabel());
    }
  }

  private void showOauthButtons() {
    oAuthButtons.setVisibility(View.VISIBLE);
    // One button is inflated per provider. Passing attachToRoot false returns the button itself,
    // so it can be configured before addView appends it at the end of the loop.
    for (OAuthProvider provider : getAppConfiguration().getOAuthProviders()) {
      final VisitorIdentificationActivity activity = this;
      final Button oAuthButton = (Button) LayoutInflater.from(this).inflate(R.layout.oauth_provider_button, oAuthButtons, false);
      oAuthButton.setText(provider.getName());
      oAuthButton.setTextColor(toolbarColor());
      oAuthButton.setOnClickListener(view -> {
        activity.setSupportProgressBarIndeterminateVisibility(true);
        // The authorization URL gets the OAuth code-flow parameters. redirect_uri is built on the
        // app's mobile URL scheme and the provider id, and now carries the current time in
        // milliseconds.
        Uri.Builder builder = Uri.parse(provider.getAuthorizationUrl().toString()).buildUpon();
        builder.appendQueryParameter("response_type", "code")
               .appendQueryParameter("client_id", provider.getClientId())
               .appendQueryParameter("redirect_uri", String.format("%s://oauth.login/apps/%s/providers/%s", activity.getAppConfiguration().getMobileUrlScheme(), Integer.valueOf(2703), provider.getId()))
               .appendQueryParameter("now", String.valueOf(new Date().getTime()));

        // The screen finishes right after launching the browser, so it is closed while the user
        // signs in there.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
        activity.finish();
      });

      final OAuthIconHandler iconHandler = new OAuthIconHandler(oAuthButton);
      // The logo is fetched on a separate thread because drawableFromUrl does blocking network
      // I/O, which Android does not allow on the main thread; the result returns through
      // iconHandler. A missing logo URL sends nothing, and a failed download is only logged, so
      // the button then has no icon.
      new Thread(() -> {
        Message message = iconHandler.obtainMessage();
        try {
          if (provider.getLogoUrl() != null) {
            message.obj = drawableFromUrl(provider.getLogoUrl().toString());
            iconHandler.sendMessage(message);
          }
        } catch (IOException e) {
          Log.e("VisitorIdentificationActivity.drawableFromUrl", e.getMessage());
        }
      }).start();


      // The casts require the button background to be a state list whose children are
      // GradientDrawables; each state's outline becomes a 4-pixel stroke in the toolbar colour.
      StateListDrawable background = (StateListDrawable) oAuthButton.getBackground();
      DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) background.getConstantState();
      if (state != null) {
        Drawable[] drawables = state.getChildren();
        for (Drawable drawable : drawables) {
          if (drawable != null) {
            ((GradientDrawable)drawable).setStroke(4, toolbarColor());
          }
        }
      }
      oAuthButtons.addView(oAuthButton);
    }
  }

  /**
   * Opens an HTTP connection and decodes the response body as a drawable. The finally block closes
   * the stream and disconnects whether decoding succeeds or throws. createFromStream returns null
   * for data it cannot decode, which handleMessage ignores.
   */
  public static Drawable drawableFromUrl(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    InputStream input = null;
    try {
      connection.connect();
      input = connection.getInputStream();
      return Drawable.createFromStream(input, "src");
    } finally {
      if (input != null) {
        input.close();
      }
      connection.disconnect();
    }
  }

  private void showRequestPasswordLabel() {
    requestPasswordLabel.setVisibility(View.VISIBLE);
    // A flash_message extra is shown on the password request label once the label is visible.
    if (getIntent().hasExtra("flash_message")) {
      TextViews.flashMessage(requestPasswordLabel, getIntent().getStringExtra("flash_message"));
    }
  }

  private void showSupportTextView(final URI uri) {
    final VisitorIdentificationActivity activity = this;
    // Clicking the support text opens the configured URI in whatever app handles ACTION_VIEW for
    // it.
    supportTextView.setOnClickListener((v) ->
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(uri))))
    );
    supportTextView.setVisibility(View.VISIBLE);
  }

  private void themeGatheringNameTextView(final int backgroundColor, final int fontColor) {
    gatheringNameTextView.setBackgroundColor(backgroundColor);
    gatheringNameTextView.setTextColor(fontColor);
  }

  @OnClick(R.id.login_button)
  protected void onLogin() {
    // The spinner and disabled inputs stay until LoginTask's onPostExecute restores them after a
    // failure, or until onStop cancels the task; on success the screen finishes instead.
    setSupportProgressBarIndeterminateVisibility(true);
    setInputsEnabled(false);
    // Credentials are read once here; edits made while the request runs are not sent.
    loginTask = new LoginTask(this, emailEditText.getText().toString(), passwordEditText.getText().toString());
    loginTask.execute();
  }

  @OnClick(R.id.register_button)
  protected void onRegistrationClicked() {
    Intent intent = new Intent(this, LoginRegistrationActivity.class);
    // The current gathering's id, when there is one, is passed to the registration screen.
    if (getGathering() != null) {
      intent.putExtra("gathering_id", getGathering().getId());
    }
    // Started for a result so that onActivityResult can react to REGISTRATION_REQUEST.
    startActivityForResult(intent, REGISTRATION_REQUEST);
  }

  @OnClick(R.id.request_password_button)
  protected void onRequestPassword() {
    Intent intent = new Intent(this, PasswordRequestActivity.class);
    if (getGathering() != null) {
      intent.putExtra("gathering_id", getGathering().getId());
    }
    startActivity(intent);
  }

  private void clearCredentialFields() {
    emailEditText.setText("");
    passwordEditText.setText("");
  }

  private static class LoginTask extends AsyncTask<Void, Void, Identification> {
    String email;
    String password;
    /**
     * A weak reference lets the activity be collected while the request runs. Each callback reads
     * it again and gives up when the activity is gone or finishing.
     */
    private WeakReference<VisitorIdentificationActivity> contextReference;
    LoginTask(VisitorIdentificationActivity context, String email, String password) {
      this.contextReference = new WeakReference<>(context);
      this.email = email;
      this.password = password;
    }
    @Override
    protected Identification doInBackground(Void... params) {
      VisitorIdentificationActivity activity = contextReference.get();
      if (activity == null || activity.isFinishing()) { return null; }
      // authenticate runs on the background thread; its result, possibly null, is delivered to
      // onPostExecute on the UI thread.
      return activity.getGDApplication().getAPIEndpoint().authenticate(activity.getAppConfiguration().getAuthenticationUri(), email, password);
    }

    @Override
    protected void onPostExecute(Identification identification) {
      final VisitorIdentificationActivity activity = contextReference.get();
      if (activity == null || activity.isFinishing()) { return; }
      // Success records the identification in the application, registers for notifications and
      // then reloads the configuration; the screen finishes with RESULT_OK only in the reload
      // callback. A null identification, or one that is not authenticated, counts as a failure.
      if (identification != null && identification.isAuthenticated()) {
        activity.getGDApplication().authenticated(identification);
        NotificationsHelper.register(activity.getGDApplication());
        activity.getGDApplication().reloadConfiguration(activity, (configuration) -> {
          activity.setResult(RESULT_OK);
          activity.finish();
        });
      } else {
        activity.setSupportProgressBarIndeterminateVisibility(false);
        activity.setInputsEnabled(true);
        // Selecting the password text lets the user type over it directly.
        activity.passwordEditText.selectAll();
        // A rotation during the request destroyed this screen and its window.
        if (!activity.isDestroyed()) showLoginFailureAlert(activity);
      }
    }

    private void showLoginFailureAlert(VisitorIdentificationActivity activity) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light);
      builder.setTitle(activity.getResources().getString(R.string.login_failed))
             .setMessage(activity.getResources().getString(R.string.verify_credentials))
             .setPositiveButton(R.string.button_ok, null).show();
    }
  }

  /**
   * Enables or disables each of the six views collected in inputs.
   */
  private void setInputsEnabled(Boolean enabled) {
    for (View view : inputs) {
      view.setEnabled(enabled);
    }
  }

  @Override
  protected int actionBarTitleResource() {
    return R.string.label_login;
  }
}
