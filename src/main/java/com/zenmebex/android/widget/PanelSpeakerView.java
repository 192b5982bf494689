package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured speakers in their featured order (as many as the "limit" setting gives, all when
 * unset), each as photo and name in a sideways scrolling row. Tapping one opens the speaker.
 */
public class PanelSpeakerView extends PanelView {

    final LinearLayout speakersView;

    public PanelSpeakerView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        PanelSupport.addLabel(this, panel.label);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        speakersView = new LinearLayout(context);
        scrollView.addView(speakersView);
        addView(scrollView);

        String[] projection = {"_id", "full_name", "photo_url"};
        long gatheringId = ((Activity) context).getActiveGathering().getId();
        PanelSupport.load(this, SpeakerProvider.getContentUri(gatheringId), projection,
                "featured_position IS NOT NULL", null, "featured_position", this::showSpeakers);
    }

    void showSpeakers(Cursor cursor) {
        List<FeaturedSpeaker> speakers = new ArrayList<>();
        cursor.moveToPosition(-1);
        int limit = PanelSupport.getInt(this, "limit", Integer.MAX_VALUE);
        while (speakers.size() < limit && cursor.moveToNext()) {
            CursorHelper row = new CursorHelper(cursor);
            FeaturedSpeaker speaker = new FeaturedSpeaker();
            speaker.id = row.getLong("_id");
            speaker.fullName = row.getString("full_name");
            speaker.photoUrl = row.getString("photo_url");
            speakers.add(speaker);
        }

        speakersView.removeAllViews();
        int size = UI.dpToPx(getContext(), 72);
        int padding = UI.dpToPx(getContext(), 6);
        for (FeaturedSpeaker speaker : speakers) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(padding, padding, padding, padding);
            WebImageView photo = new WebImageView(getContext());
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(photo, new LayoutParams(size, size));
            photo.setImageURL(speaker.photoUrl);
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setMaxLines(2);
            name.setTextColor(primaryTextColor);
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            name.setText(speaker.fullName);
            item.addView(name, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), SpeakerActivity.class);
                intent.putExtra("speaker_id", speaker.id);
                getContext().startActivity(intent);
            });
            speakersView.addView(item);
        }
    }
}
