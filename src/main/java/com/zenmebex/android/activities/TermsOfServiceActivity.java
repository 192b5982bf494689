/*
 * Shows the terms of service fetched from the configured URI and records whether the user accepts
 * them. onCreate starts a TermsFetcher, which shows the indeterminate progress indicator. It then
 * reads and parses a JSON TermsOfService off the main thread, and back on the main thread fills
 * the text view and links web addresses and phone numbers. Accepting stores "has_accepted_terms"
 * as true in preferences and opens MainActivity. Cancelling starts a new instance of this screen
 * and finishes the current one.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.TermsOfService;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import okhttp3.Response;

public class TermsOfServiceActivity extends Activity {

    private TextView termsTextView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the request throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.terms_of_service);

        setTitle(R.string.terms_of_service);

        termsTextView = findViewById(R.id.terms_text_view);
        new TermsFetcher()
                .execute();
    }

    public void onAccept(View view) {
        PreferencesHelper prefs = getGDApplication().getPreferences();
        prefs.put("has_accepted_terms", true);
        prefs.commit();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void onCancel(View view) {
        // The user stays on the terms screen, and the new instance fetches the text again.
        startActivity(new Intent(this, this.getClass()));
        finish();
    }


    /**
     * Non-static inner class: it reads the application and configuration through the enclosing
     * activity and writes to termsTextView.
     */
    public class TermsFetcher
            extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            TermsOfServiceActivity.this
                    .setSupportProgressBarIndeterminateVisibility(true);
        }

        /**
         * Runs off the main thread. Returns null when the request fails, the status is not
         * successful, or the body cannot be read or parsed.
         */
        protected String doInBackground(Void... unused) {
            String terms = null;
            Gson gson = new Gson();
            Response response = null;

            try {
                response = getGDApplication().getAPIEndpoint()
                        .get(getAppConfiguration().getTermsOfServiceURI());

                // A non-successful status leaves terms null without reading the body.
                if (response.isSuccessful()) {
                    Reader in = new InputStreamReader(response.body().byteStream());
                    TermsOfService tos =
                            gson.fromJson(new JsonReader(in), TermsOfService.class);
                    if (tos != null) { terms = tos.getText(); }
                }
            } catch (IOException | JsonParseException e) {
                Log.printStackTrace(e);
            } finally {
				// response is still null if the get call threw, so there is no body to close.
				// Otherwise the body is closed whether parsing succeeded or not.
				if (null != response) { response.body().close(); }
            }

            return terms;
        }

        @Override
        protected void onPostExecute(String result) {
            setSupportProgressBarIndeterminateVisibility(false);
            // A failed fetch shows empty text.
            termsTextView.setText((result == null) ? "" : result);
            Linkify.addLinks(
                    termsTextView,
                    Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        }


    }
}
