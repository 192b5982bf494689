package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.api.JsonRequestBody;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PreferencesHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Response;

/**
 * The app-level lead form MainActivity requires before anything else: the configuration's header,
 * then name, organization, job title and email, POSTed as JSON to the app lead URL. A 2xx answer
 * marks the lead as submitted (the preference Application.isPendingRequiredAppLeadSubmission
 * reads) and finishes with RESULT_OK; leaving with back gives RESULT_CANCELED.
 */
public class AppLeadActivity extends AppActivity {

  static final String[] FIELDS = { "first_name", "last_name", "organization", "job_title", "email" };
  static final int[] FIELD_IDS = { R.id.first_name_edit_text, R.id.last_name_edit_text, R.id.organization_edit_text,
      R.id.job_title_edit_text, R.id.email_edit_text };

  AppCompatEditText[] fields = new AppCompatEditText[FIELDS.length];
  AppCompatButton submitButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_registration_view);
    for (int i = 0; i < FIELDS.length; i++) {
      fields[i] = (AppCompatEditText) findViewById(FIELD_IDS[i]);
    }
    submitButton = (AppCompatButton) findViewById(R.id.submit_button);
    submitButton.setText(R.string.app_lead_submit);
    findViewById(R.id.login_text).setVisibility(View.GONE);
    findViewById(R.id.login_button).setVisibility(View.GONE);
    ((TextView) findViewById(R.id.header_text)).setText(getAppConfiguration().getAppLeadHeader());
    applyDesignCustomizations();
  }

  @Override protected AppCompatButton[] buttons() {
    return new AppCompatButton[]{ submitButton };
  }

  @Override protected AppCompatEditText[] editTextViews() {
    return fields;
  }

  @Override protected int actionBarTitleResource() {
    return R.string.app_lead_title;
  }

  /**
   * Named by the layout's submit button. Empty fields are left out; the email is required.
   */
  public void onSubmit(View view) {
    ContentValues values = new ContentValues(FIELDS.length);
    for (int i = 0; i < FIELDS.length; i++) {
      String value = fields[i].getText().toString().trim();
      if (!value.isEmpty()) {
        values.put(FIELDS[i], value);
      }
    }
    if (!values.containsKey("email")) {
      fields[FIELDS.length - 1].setError(getString(R.string.is_required));
      return;
    }
    submitButton.setEnabled(false);
    new SubmitTask(this).execute(values);
  }

  private static class SubmitTask extends AsyncTask<ContentValues, Void, Boolean> {
    final WeakReference<AppLeadActivity> activityReference;

    SubmitTask(AppLeadActivity activity) {
      activityReference = new WeakReference<>(activity);
    }

    @Override protected Boolean doInBackground(ContentValues... values) {
      AppLeadActivity activity = activityReference.get();
      if (activity == null) return false;
      try (Response response = activity.getGDApplication().getAPIEndpoint()
          .post(activity.getAppConfiguration().getAppLeadUri(), JsonRequestBody.create(values[0]))) {
        return response.isSuccessful();
      } catch (IOException e) {
        Log.printStackTrace(e);
        return false;
      }
    }

    @Override protected void onPostExecute(Boolean submitted) {
      AppLeadActivity activity = activityReference.get();
      if (activity == null || activity.isFinishing()) return;
      activity.submitButton.setEnabled(true);
      if (submitted) {
        PreferencesHelper preferences = activity.getGDApplication().getPreferences();
        preferences.put("app_lead_submitted", true);
        preferences.commit();
        activity.setResult(RESULT_OK);
        activity.finish();
      } else if (!activity.isDestroyed()) {
        // A rotation during the request destroyed this screen and its window.
        new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light)
            .setMessage(R.string.app_lead_failed)
            .setPositiveButton(R.string.button_ok, null)
            .show();
      }
    }
  }
}
