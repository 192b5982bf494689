/*
 * Asks the user for one line of text and hands it back to the caller. show starts this activity
 * for a result, with the prompt and OK label as extras, and onCreate puts them on screen. OK
 * finishes with RESULT_OK and a value extra; cancel finishes with RESULT_CANCELED and no data. The
 * caller matches the reply by its requestCode in onActivityResult.
 */
package com.zenmebex.android.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.util.UI;

public class PromptActivity extends Activity
{
    private EditText valueField;

    public static void show(final Activity activity, final int requestCode, final String prompt, final String okLabel) {
        Intent intent = new Intent(activity, PromptActivity.class);
        intent.putExtra("prompt", prompt);
        intent.putExtra("ok_label", okLabel);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prompt_view);

        valueField = (EditText) findViewById(R.id.value);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.prompt)).setText(intent.getStringExtra("prompt"));

        // Without this extra, the button keeps the label from the layout.
        if (intent.hasExtra("ok_label")) {
            ((Button) findViewById(R.id.ok_button)).setText(intent.getStringExtra("ok_label"));
        }
    }

    @Override
    protected void onResume() {
        UI.activateKeyboardOnEditText(valueField);

        super.onResume();
    }

    public void onOkPressed(View view) {
        Intent intent = new Intent();
        Editable text = valueField.getText();
        // A null Editable is sent back as an empty string, so the value extra is always present on
        // OK.
        if (text != null) {
            intent.putExtra("value", text.toString());
        } else {
            intent.putExtra("value", "");
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onCancelPressed(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
