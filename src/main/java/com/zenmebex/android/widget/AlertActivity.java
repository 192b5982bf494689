/*
 * Shows the text from the intent's "message" extra in the alert_view layout. show builds and
 * starts that intent, and onDismissPressed finishes the screen.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;

public class AlertActivity extends Activity {
    public static void show(Context context, String message) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_view);
        // Touches outside the window do not finish it, so the user has to dismiss it explicitly.
        setFinishOnTouchOutside(false);

        TextView messageView = (TextView)findViewById(R.id.message_view);
        messageView.setText(getIntent().getStringExtra("message"));
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler.
     */
    public void onDismissPressed(View view) {
        finish();
    }
}
