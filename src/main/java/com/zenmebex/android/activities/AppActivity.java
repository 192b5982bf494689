package com.zenmebex.android.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.Window;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.AppDesign;
import com.zenmebex.android.data.configuration.Gathering;

/**
 * Base of the dialog-like login, registration, unlock and password screens. The gathering they
 * concern comes from the intent's "gathering_id" extra and may be absent; its design (else the
 * app's) colours the buttons and text fields.
 */
public abstract class AppActivity extends Activity {

    protected abstract AppCompatButton[] buttons();

    protected abstract AppCompatEditText[] editTextViews();

    protected abstract int actionBarTitleResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(actionBarTitleResource());
    }

    /**
     * The gathering named by the intent's "gathering_id" extra, or null without one.
     */
    protected Gathering getGathering() {
        return getAppConfiguration().getGathering(getIntent().getExtras());
    }

    @Override
    protected AppDesign getCurrentDesign() {
        Gathering gathering = getGathering();
        return gathering != null ? gathering.getDesign() : getAppDesign();
    }

    protected int toolbarColor() {
        return getCurrentDesign().getColors().getColor("toolbar");
    }

    /**
     * Only the action bar, buttons and text fields take the design's toolbar colour; the form
     * keeps the theme's background, on which its texts are readable.
     */
    @Override
    protected void applyDesignCustomizations() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getCurrentDesign().getColors().getDrawable("toolbar"));
        }
        ColorStateList tint = ColorStateList.valueOf(toolbarColor());
        for (AppCompatButton button : buttons()) {
            if (button != null) {
                ViewCompat.setBackgroundTintList(button, tint);
                button.setTextColor(Color.WHITE);
            }
        }
        for (AppCompatEditText editText : editTextViews()) {
            if (editText != null) {
                ViewCompat.setBackgroundTintList(editText, tint);
            }
        }
    }
}
