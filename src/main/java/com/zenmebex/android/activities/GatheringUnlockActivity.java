/*
 * Screen where a visitor enters a code to unlock a gathering, or goes to log in instead. onUnlock
 * disables the inputs, shows the progress indicator and runs UnlockTask off the main thread, which
 * sends the code to the gathering's unlock URL. On success the app configuration is reloaded
 * before the screen finishes with RESULT_OK; on failure the inputs come back and an error dialog
 * is shown. The login path starts the identification screen and, if it returns RESULT_OK, passes
 * that result on and finishes too, so a caller sees RESULT_OK from either route.
 */
package com.zenmebex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.util.UI;

import java.lang.ref.WeakReference;

public class GatheringUnlockActivity extends AppActivity {
    public static final int LOGIN_REQUEST_CODE = 2;

    @BindView(R.id.help_text) TextView helpTextView;
    @BindView(R.id.unlock_field) AppCompatEditText unlockField;
    @BindView(R.id.code_submit_button) AppCompatButton codeSubmitButton;
    @BindView(R.id.login_button) AppCompatButton loginButton;
    @BindView(R.id.gathering_name) TextView gatheringNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gathering_unlock_view);

        // Runs after setContentView because it colours gatheringNameTextView, which must already
        // be bound.
        applyDesignCustomizations();
        if (this.getGathering() != null) {
            helpTextView.setText(getGathering().getUnlockHelp());
        }
        // Falls back to the app configuration's name when no gathering is set.
        updateGatheringNameTextView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UI.activateKeyboardOnEditText(unlockField);
    }

    @Override
    protected void applyDesignCustomizations() {
        super.applyDesignCustomizations();

        int color = getCurrentDesign().getColors().getColor("toolbar");

        gatheringNameTextView.setBackgroundColor(color);
        gatheringNameTextView.setTextColor(Color.WHITE);
    }

    @Override
    protected AppCompatButton[] buttons() {
        return new AppCompatButton[] {codeSubmitButton, loginButton};
    }

    @Override
    protected AppCompatEditText[] editTextViews() {
        return new AppCompatEditText[] {unlockField};
    }


    private void updateGatheringNameTextView() {
        if (this.getGathering() != null) {
            gatheringNameTextView.setText(getGathering().getName());
        } else {
            gatheringNameTextView.setText(getAppConfiguration().getName());
        }
    }


    /**
     * Covers the field and both buttons, so no second unlock or login can start while a request is
     * running.
     */
    private void setInputsEnabled(Boolean enabled) {
        for (View v : new View[] {unlockField, codeSubmitButton, loginButton}) {
            v.setEnabled(enabled);
        }
    }

    @Override protected int actionBarTitleResource() {
        return R.string.unlock;
    }

    public void onUnlock(View view) {
        setSupportProgressBarIndeterminateVisibility(true);
        setInputsEnabled(false);
        // The field text is read here on the main thread and reaches the task as params[0].
        new UnlockTask(this).execute(unlockField.getText().toString());
    }

    public void onLogin(View view) {
        Intent intent = new Intent(this, VisitorIdentificationActivity.class);
        if (this.getGathering() != null) {
            // Without a gathering, the extra is left out entirely.
            intent.putExtra("gathering_id", this.getGathering().getId());
        }
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other request code or result, including a cancelled login, leaves this screen open.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Holds the activity only weakly, so a pending request does not keep a closed screen alive;
     * each callback fetches it again and checks it.
     */
    static class UnlockTask extends AsyncTask<String, Void, Boolean> {
        WeakReference<GatheringUnlockActivity> activityRef;
        UnlockTask(GatheringUnlockActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            GatheringUnlockActivity activity = activityRef.get();
            // Returning null skips the network call, and onPostExecute then takes the failure
            // branch because null is not Boolean.TRUE.
            if (activity == null || activity.isFinishing() || activity.getGathering() == null) return null;

            return activity.getGDApplication().getAPIEndpoint().unlockGathering(activity.getGathering().getUnlockUrl(), params[0]);
        }

        @Override
        protected void onPostExecute(Boolean unlocked) {
            GatheringUnlockActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (Boolean.TRUE.equals(unlocked)) {
                // The result is set and the activity finished only when the reload calls back, so
                // the inputs stay disabled until then.
                activity.getGDApplication().reloadConfiguration(activity, (configuration) -> {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                });
            } else {
                activity.setInputsEnabled(true);
                // Selects the rejected code so that typing replaces it.
                activity.unlockField.selectAll();

                activity.setSupportProgressBarIndeterminateVisibility(false);
                // A rotation during the request destroyed this screen and its window.
                if (activity.isDestroyed()) return;
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light);
                dialog.setTitle(activity.getResources().getString(R.string.unlock_failed));
                dialog.setPositiveButton(R.string.button_ok, null);
                dialog.show();
            }
        }
    }
}
