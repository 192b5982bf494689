package com.zenmebex.android.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.CheckInLoader;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.google.gson.JsonElement;

import java.util.Date;

/**
 * Self check-in to the event whose check-in window is open now (the earliest one to open). Until
 * the user has checked in, the text fades between the event's name and a prompt (the "prompt"
 * setting, else a default) every 5 seconds; a tap records the check-in for upload. The panel is
 * hidden while no check-in is open.
 */
public class PanelCheckinView extends PanelView {

    final Activity activity;
    final TextView promptView;
    final CheckinPromptFadeAnimator animator;
    DelayedFadeHandler fadeHandler;
    final int checkInLoaderId;
    long eventId;
    String eventName;
    boolean checkedIn;
    boolean fading;
    boolean showingPrompt;
    final String prompt;

    public PanelCheckinView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        activity = (Activity) context;
        PanelSupport.addLabel(this, panel.label);
        promptView = new TextView(context);
        int padding = UI.dpToPx(context, 10);
        promptView.setPadding(padding, padding, padding, padding);
        promptView.setGravity(Gravity.CENTER);
        promptView.setTextColor(primaryTextColor);
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        addView(promptView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        animator = new CheckinPromptFadeAnimator(promptView);
        JsonElement promptSetting = getSettingValue("prompt");
        prompt = promptSetting != null ? promptSetting.getAsString() : getResources().getString(R.string.panel_checkin_prompt);
        fadeHandler = new DelayedFadeHandler(() -> {
            showingPrompt = !showingPrompt;
            animator.animate(showingPrompt ? prompt : eventName);
            fadeHandler.postDelayed();
        });
        checkInLoaderId = activity.generateLoaderId();
        setVisibility(GONE);
        setOnClickListener(view -> checkIn());
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                stopFading();
                activity.getSupportLoaderManager().destroyLoader(checkInLoaderId);
            }
        });

        // check_in_*_at are server timestamps, which compare as text.
        String now = DateFormats.getServerFormat().format(new Date());
        PanelSupport.load(this, EventProvider.getContentUri(activity.getActiveGathering().getId()), new String[]{"_id", "name"},
                "check_in_starts_at <= ? AND check_in_ends_at >= ?", new String[]{now, now}, "check_in_starts_at ASC", this::showEvent);
    }

    void showEvent(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            stopFading();
            setVisibility(GONE);
            return;
        }
        eventId = cursor.getLong(0);
        eventName = cursor.getString(1);
        setVisibility(VISIBLE);
        activity.getSupportLoaderManager().restartLoader(checkInLoaderId, null,
                new CheckInLoader(activity, activity.getActiveGathering().getId(), eventId, "event") {
                    @Override
                    protected void onCheckInStateLoaded(boolean checkedIn) {
                        showState(checkedIn);
                    }
                });
    }

    void showState(boolean checkedIn) {
        this.checkedIn = checkedIn;
        stopFading();
        if (checkedIn) {
            animator.animate(getResources().getString(R.string.panel_checked_in, eventName));
        } else {
            showingPrompt = false;
            promptView.setText(eventName);
            fading = true;
            fadeHandler.postDelayed();
        }
    }

    void stopFading() {
        if (fading) {
            fadeHandler.cancelDelayedRunnable();
            fading = false;
        }
    }

    void checkIn() {
        if (checkedIn || eventId == 0) {
            return;
        }
        String timestamp = DateFormats.getServerFormat().format(new Date());
        ContentValues values = new ContentValues(5);
        Long attendeeId = activity.getGDApplication().userProfile().getAsLong("_id");
        if (attendeeId != null) {
            values.put("attendee_id", attendeeId);
        }
        values.put("kind", "event");
        values.put("resource_id", eventId);
        values.put("checked_in_at", timestamp);
        values.put("dirty_at", timestamp);
        getContext().getContentResolver().insert(CheckInProvider.getContentUri(activity.getActiveGathering().getId()), values);
        UploadManager.scheduleUpload(getContext());
    }
}
