/*
 * Asks the user to confirm a message and reports the answer to the calling Activity through
 * onActivityResult, using the request code given to show. The Bundle passed to show travels in the
 * "data" extra and comes back as the result's extras on OK, so the caller gets back whatever it
 * put there.
 */
package com.zenmebex.android.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;

public class ConfirmationActivity extends Activity {
    public static void show(Activity activity, int requestCode, String message, String okLabel, Bundle data) {
        Intent intent = new Intent(activity, ConfirmationActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("ok_label", okLabel);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_view);

        Intent intent = getIntent();
        TextView messageView = (TextView)findViewById(R.id.message);
        messageView.setText(intent.getStringExtra("message"));

        // The button keeps its layout text unless the intent carries ok_label.
        if (intent.hasExtra("ok_label")) {
            Button okButton = (Button)findViewById(R.id.ok_button);
            okButton.setText(intent.getStringExtra("ok_label"));
        }
    }

    public void onOkPressed(View view) {
        Intent intent = new Intent();
        Bundle data = getIntent().getBundleExtra("data");
        // Without data an empty Bundle is used, so an OK result always carries an intent.
        if (data == null) {
            data = new Bundle();
        }
        intent.putExtras(data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onCancelPressed(View view) {
        // Cancel sets no intent, so the caller receives null data with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
