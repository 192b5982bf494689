/*
 * Collects a registration form (first name, last name, organization, job title, email), checks the
 * required fields and posts them as JSON to the gathering's login-registration URL on a background
 * task. onSubmit validates through collectTextViewValues, disables the inputs and starts
 * SubmitTask. The task then does one of three things: it reloads the configuration and returns
 * RESULT_OK; it shows a success alert and finishes three seconds later with the registered email;
 * or it re-enables the inputs and shows a failure alert. onLogin offers a separate path to the
 * unlock or identification screen, and an OK result from there also finishes this screen with OK.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;

import com.zenmebex.android.R;
import com.zenmebex.android.api.JsonRequestBody;
import com.zenmebex.android.data.configuration.AppConfigurationLoader;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginRegistrationActivity extends AppActivity {

  @BindView(R.id.login_registration_form) View formView;
  @BindView(R.id.header_text) TextView headerTextView;
  @BindView(R.id.first_name_edit_text) AppCompatEditText firstNameTextView;
  @BindView(R.id.last_name_edit_text) AppCompatEditText lastNameTextView;
  @BindView(R.id.organization_edit_text) AppCompatEditText organizationTextView;
  @BindView(R.id.job_title_edit_text) AppCompatEditText jobTitleTextView;
  @BindView(R.id.email_edit_text) AppCompatEditText emailTextView;
  @BindView(R.id.submit_button) AppCompatButton submitButton;
  @BindView(R.id.login_text) TextView loginTextView;
  @BindView(R.id.login_button) AppCompatButton loginButton;
  /**
   * The five text fields plus the submit button, toggled together by setInputsEnabled. loginButton
   * is not in the list, so it stays usable during a submission.
   */
  @BindViews({ R.id.first_name_edit_text, R.id.last_name_edit_text, R.id.organization_edit_text, R.id.job_title_edit_text, R.id.email_edit_text, R.id.submit_button }) List<View> inputs;
  /**
   * Kept so that onStop can cancel the submission. It stays set after the task ends; cancelling an
   * AsyncTask that has already finished has no effect.
   */
  SubmitTask submitTask;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any bound field such as headerTextView is read below.
    setContentView(R.layout.login_registration_view);
    UI.forceDialogToFillScreen(getWindow());
    applyDesignCustomizations();
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    String registrationHelp = getGathering().getLoginRegistrationHelp();
    headerTextView.setText(registrationHelp);

    // An authenticated user gets their login prefilled as the email and cannot edit it.
    // setInputsEnabled keeps that field disabled later on.
    if (getGDApplication().getIdentification().isAuthenticated()) {
      String login = getGDApplication().getIdentification().getLogin();
      emailTextView.setText(login);
      emailTextView.setEnabled(false);
    }

    // The login option is shown only for a gathering that is not yet accessible and requires
    // self-registration. Otherwise both views keep the visibility set in the layout.
    if (!getGathering().isAccessible() && getGathering().isSelfRegistrationRequired()) {
      loginTextView.setVisibility(View.VISIBLE);
      loginButton.setVisibility(View.VISIBLE);
    }

  }

  @Override protected AppCompatButton[] buttons() {
    return new AppCompatButton[]{ submitButton, loginButton };
  }

  @Override protected AppCompatEditText[] editTextViews() {
    return new AppCompatEditText[]{ firstNameTextView, lastNameTextView, organizationTextView, jobTitleTextView, emailTextView };
  }

  @Override protected int actionBarTitleResource() {
    return R.string.register;
  }

  /**
   * Saves the five field texts under keys that onRestoreInstanceState reads back. The two methods
   * must use the same keys.
   */
  @Override protected void onSaveInstanceState(Bundle bundle) {
    bundle.putString("first_name", firstNameTextView.getText().toString());
    bundle.putString("last_name", lastNameTextView.getText().toString());
    bundle.putString("organization", organizationTextView.getText().toString());
    bundle.putString("job_title", jobTitleTextView.getText().toString());
    bundle.putString("email", emailTextView.getText().toString());
    super.onSaveInstanceState(bundle);
  }

  /**
   * This runs after onCreate, so a saved email replaces whatever onCreate prefilled.
   */
  @Override protected void onRestoreInstanceState(@NonNull Bundle bundle) {
    firstNameTextView.setText(bundle.getString("first_name"));
    lastNameTextView.setText(bundle.getString("last_name"));
    organizationTextView.setText(bundle.getString("organization"));
    jobTitleTextView.setText(bundle.getString("job_title"));
    emailTextView.setText(bundle.getString("email"));
    super.onRestoreInstanceState(bundle);
  }

  /**
   * Does nothing when validation fails, because the failing field has already been flagged. Only
   * the failure path of onPostExecute and a cancelled task re-enable the inputs.
   */
  public void onSubmit(View view) {
    // A null result means a required field failed validation and has already been marked with an
    // error.
    ContentValues contentValues = collectTextViewValues();
    if (contentValues != null) {
      // The spinner is shown and the inputs disabled before the task starts, so the submit button
      // cannot launch a second task while one is running.
      setSupportProgressBarIndeterminateVisibility(true);
      setInputsEnabled(false);
      submitTask = new SubmitTask(this);
      submitTask.execute(contentValues);
    }
  }

  public void onLogin(View view) {
    // Opens the unlock screen when the gathering can be unlocked, otherwise visitor
    // identification. The gathering id is passed on, or 0 if this screen received none.
    Class activityClass = getGathering().isUnlockable() ? GatheringUnlockActivity.class : VisitorIdentificationActivity.class;
    Intent intent = new Intent(LoginRegistrationActivity.this, activityClass);
    intent.putExtra("gathering_id", getIntent().getLongExtra("gathering_id", 0));
    startActivityForResult(intent, 0);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The request code is not checked because onLogin is the only startActivityForResult here. Any
    // result other than OK leaves this screen open.
    if (resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish(); // should fall through to MainActivity, which will recheck for authentication
    }
  }

  /**
   * A cancelled task never reaches onPostExecute, so none of its result handling runs; its
   * onCancelled enables the form again for when the user comes back.
   */
  @Override protected void onStop() {
    if (submitTask != null) {
      // cancel(true) also interrupts the background thread. AsyncTask then calls onCancelled
      // instead of onPostExecute.
      submitTask.cancel(true);
    }
    super.onStop();
  }

  @Override protected void onResume() {
    super.onResume();

    // Focus goes to first name for an authenticated user and to email otherwise; email is the
    // first field validated.
    if (getGDApplication().isAuthenticated()) {
      UI.activateKeyboardOnEditText(firstNameTextView);
    } else {
      UI.activateKeyboardOnEditText(emailTextView);
    }
  }

  /**
   * Static, and holds the activity only weakly, so a pending task does not keep a closed screen
   * alive. Every callback re-reads the reference and returns early when the activity is gone or
   * finishing.
   */
  private static class SubmitTask extends AsyncTask<ContentValues, Void, Integer> {

    WeakReference<LoginRegistrationActivity> contextReference;

    public SubmitTask(LoginRegistrationActivity activity) {
      contextReference = new WeakReference<>(activity);
    }

    @Override protected Integer doInBackground(ContentValues... contentValues) {
      LoginRegistrationActivity activity = this.contextReference.get();
      // -1 marks a skipped post. Any value other than 201 is handled as a failure in
      // onPostExecute.
      if (activity == null || activity.isFinishing()) return -1;

      Response response = null;
      // Stays 0 when the post throws an IOException, so a network error ends in the failure alert.
      int responseCode = 0;
      URI submitUrl = activity.getGathering().getLoginRegistrationUrl();
      try {
        // Only the first ContentValues is used; onSubmit always passes exactly one.
        response = activity.getGDApplication().getAPIEndpoint().post(submitUrl, JsonRequestBody.create(contentValues[0]));
        responseCode = response.code();
      } catch (IOException e) {
        Log.printStackTrace(e);
      } finally {
        // The body is closed in finally whether or not the code was read, since only the status
        // code is needed.
        if (response != null) {
          ResponseBody responseBody = response.body();
          if (responseBody != null) responseBody.close();
        }
      }
      return responseCode;
    }

    @Override protected void onPostExecute(Integer responseCode) {
      LoginRegistrationActivity activity = this.contextReference.get();
      if (activity == null || activity.isFinishing()) return;

      // Only 201 counts as success; for example, a 200 response still shows the failure alert.
      boolean isSuccessful = responseCode == 201;
      // For an authenticated user, the configuration is reloaded first. The callback then hides
      // the spinner, returns OK and closes the screen.
      if (isSuccessful && activity.getGDApplication().isAuthenticated()) {
        AppConfigurationLoader.Callback callback = appConfiguration -> {
          activity.setSupportProgressBarIndeterminateVisibility(false);
          activity.setResult(RESULT_OK);
          activity.finish();
        };
        activity.getGDApplication().reloadConfiguration(activity, callback);
      } else if (isSuccessful && !activity.getGDApplication().isAuthenticated()) {
        activity.setSupportProgressBarIndeterminateVisibility(false);
        showSuccessAlert(activity);
        new Handler().postDelayed(() -> {
          finishWithRegistrationData(activity);
        }, 3000);
      } else {
        activity.setSupportProgressBarIndeterminateVisibility(false);
        activity.setInputsEnabled(true);
        showFailureAlert(activity);
      }
    }

    /**
     * Runs on the main thread in place of onPostExecute after a cancel, putting the form back into
     * an editable state.
     */
    @Override protected void onCancelled(Integer responseCode) {
      LoginRegistrationActivity activity = this.contextReference.get();
      if (activity == null || activity.isFinishing()) return;
      activity.setSupportProgressBarIndeterminateVisibility(false);
      activity.setInputsEnabled(true);
    }

    private void finishWithRegistrationData(LoginRegistrationActivity activity) {
      Intent returnIntent = new Intent(activity, VisitorIdentificationActivity.class);
      returnIntent.putExtra("force_registration", false);
      // MainActivity reads this value with getCharSequenceExtra to prefill its identification
      // screen; force_registration is set to false alongside it.
      returnIntent.putExtra("registered_email", activity.emailTextView.getText());
      activity.setResult(RESULT_OK, returnIntent);
      activity.finish();
    }

    private void showSuccessAlert(LoginRegistrationActivity activity) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light);
      builder.setTitle(activity.getResources().getString(R.string.login_registration_succeeded));
      builder.setMessage(activity.getResources().getString(R.string.login_registration_submission_successful));
      // The dialog has no button and cannot be cancelled; it stays up until the delayed finish
      // closes the activity.
      builder.setCancelable(false);
      builder.show();
    }

    private void showFailureAlert(LoginRegistrationActivity activity) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light);
      builder.setTitle(activity.getResources().getString(R.string.login_registration_failed));
      builder.setMessage(activity.getResources().getString(R.string.login_registration_submission_error));
      // A null listener means OK simply dismisses the dialog; the form is already re-enabled.
      builder.setPositiveButton(R.string.button_ok, null);
      builder.show();
    }

  }

  /**
   * Checks email, first name and last name in that order and stops at the first failure. It sets
   * an error on that field, moves the keyboard there and returns null. A value needs at least two
   * characters after trimming: " A " fails, "Al" passes.
   */
  private ContentValues collectTextViewValues() {
    // The capacity matches the five keys that can be stored.
    ContentValues values = new ContentValues(5);
    if (emailTextView.getText().toString().trim().length() > 1) {
      values.put("email", emailTextView.getText().toString().trim());
    } else {
      emailTextView.setError(getResources().getString(R.string.hint_email) + " " + getResources().getString(R.string.is_required));
      UI.activateKeyboardOnEditText(emailTextView);
      return null;
    }
    if (firstNameTextView.getText().toString().trim().length() > 1) {
      values.put("first_name", firstNameTextView.getText().toString().trim());
    } else {
      firstNameTextView.setError(getResources().getString(R.string.hint_first_name) + " " + getResources().getString(R.string.is_required));
      UI.activateKeyboardOnEditText(firstNameTextView);
      return null;
    }
    if (lastNameTextView.getText().toString().trim().length() > 1) {
      values.put("last_name", lastNameTextView.getText().toString().trim());
    } else {
      lastNameTextView.setError(getResources().getString(R.string.hint_last_name) + " " + getResources().getString(R.string.is_required));
      UI.activateKeyboardOnEditText(lastNameTextView);
      return null;
    }
    // Organization and job title are optional, so a one-character value is simply left out rather
    // than flagged.
    if (organizationTextView.getText().toString().trim().length() > 1) {
      values.put("organization", organizationTextView.getText().toString().trim());
    }
    if (jobTitleTextView.getText().toString().trim().length() > 1) {
      values.put("job_title", jobTitleTextView.getText().toString().trim());
    }
    return values;
  }

  /**
   * Enables or disables every view in inputs. The email field stays disabled while identification
   * reports an authenticated user, matching the lock applied in onCreate.
   */
  private void setInputsEnabled(Boolean value) {
    for (View view : inputs) {
      view.setEnabled(value && !(view == emailTextView && getGDApplication().getIdentification().isAuthenticated()));
    }
  }

}
