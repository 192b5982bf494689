/*
 * Lets a user ask the server for a password reset by entering an email address. onCreate shows the
 * configured help text. onSendPassword copies the typed email into passwordResetParams, disables
 * the button and starts SendPasswordTask, which posts those params as JSON off the UI thread. The
 * reset counts as successful only when the reply is 201 and its body echoes the same email. On
 * success a flash message is shown whose callback finishes the screen; on failure the button is
 * enabled again and a failure message is flashed.
 */
package com.zenmebex.android.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.TextViews;
import com.zenmebex.android.util.UI;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class PasswordRequestActivity extends AppActivity {
    private static final String LOG_TAG = "PasswordRequest";

    @Override
    protected int actionBarTitleResource() {
        return R.string.label_request_password;
    }

    @BindView(R.id.email_edit_text) AppCompatEditText emailEditText;
    @BindView(R.id.textview) TextView messageView;
    @BindView(R.id.send_password_button) AppCompatButton sendPasswordButton;

    PasswordResetParams passwordResetParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_request_view);
        applyDesignCustomizations();
        // Fresh params hold no email yet, so the email field starts empty.
        passwordResetParams = new PasswordResetParams();
        String helpText  = getAppConfiguration().getPasswordRequestHelp();
        messageView.setText(helpText);
        emailEditText.setText(passwordResetParams.getEmail());
    }

    @Override
    protected AppCompatButton[] buttons() {
        return new AppCompatButton[] {sendPasswordButton};
    }

    @Override
    protected AppCompatEditText[] editTextViews() {
        return new AppCompatEditText[] {emailEditText};
    }

    @Override
    protected void onResume() {
        super.onResume();
        UI.activateKeyboardOnEditText(emailEditText);
    }

    /**
     * A null Editable becomes an empty string, so the params never hold a null email when the task
     * compares it with the reply.
     */
    public void onSendPassword(View view) {
        Editable email = emailEditText.getText();
        passwordResetParams.setEmail(email != null ? email.toString() : "");
        // The button stays disabled while the request runs so a second task cannot start; only the
        // failure path enables it again.
        sendPasswordButton.setEnabled(false);
        new SendPasswordTask(this).execute();
    }

    private void onSendPasswordSucceeded() {
        final PasswordRequestActivity ctx = this;
        TextViews.flashMessage(messageView, R.string.password_reset_succeeded,
                view -> ctx.finish());
    }

    void onSendPasswordFailed() {
        sendPasswordButton.setEnabled(true);
        TextViews.flashMessage(messageView, R.string.password_reset_failed);
    }

    /**
     * Static and holding the activity only weakly, so a pending request does not keep a closed
     * screen in memory; both steps check the reference before use.
     */
    private static class SendPasswordTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<PasswordRequestActivity> contextReference;

        SendPasswordTask(PasswordRequestActivity targetContext) {
            contextReference = new WeakReference<>(targetContext);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            PasswordRequestActivity ctx = contextReference.get();
            if (ctx == null || ctx.isFinishing()) {
                return false;
            }

            // Without a configured URL the task fails without any network call.
            URI resetUrl = ctx.getAppConfiguration().getPasswordRequestUrl();
            if (resetUrl == null) {
                return false;
            }

            Response response = null;
            try {
                response = ctx.getGDApplication().getAPIEndpoint().post(resetUrl, GsonRequestBody.createFromObject(ctx.passwordResetParams));
                ResponseBody body = response.body();
                // Any other status fails; for example, a 200 with the same body still returns
                // false.
                if (response.code() == 201 && body != null) {
                    PasswordResetParams result = new Gson().fromJson(body.charStream(), PasswordResetParams.class);
                    // The echoed email must equal the sent one exactly, so a reply differing only
                    // in letter case counts as failure. The body is read here, before the finally
                    // block closes the response.
                    return result != null && ctx.passwordResetParams.getEmail().equals(result.getEmail());
                }
            } catch (IOException | JsonParseException e) {
                // Network and parse errors are logged and end in the false below.
                Log.printStackTrace(e);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            // Runs on the UI thread; if the activity is gone or finishing the result is dropped.
            PasswordRequestActivity ctx = contextReference.get();
            if (ctx == null || ctx.isFinishing()) {
                return;
            }
            else if (succeeded) {
                ctx.onSendPasswordSucceeded();
            }
            else {
                ctx.onSendPasswordFailed();
            }
        }
    }

    /**
     * Serves both as the request body and as the type the reply is parsed into; its only field is
     * the email.
     */
    private class PasswordResetParams {
        String email;

        public PasswordResetParams() {}

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
