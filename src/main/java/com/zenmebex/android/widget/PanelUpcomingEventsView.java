package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.EventActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.Date;

/**
 * The next events that have not ended yet (by the gathering's clock), soonest first, with their
 * time and place; the "limit" setting gives how many (3 when unset). Tapping one opens it.
 */
public class PanelUpcomingEventsView extends PanelView {

    final LinearLayout events;

    public PanelUpcomingEventsView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        PanelSupport.addLabel(this, panel.label);
        events = new LinearLayout(context);
        events.setOrientation(VERTICAL);
        addView(events);

        Gathering gathering = ((Activity) context).getActiveGathering();
        // sort_*_at are stored as yyyy-MM-dd-HH:mm, so they compare as text.
        String now = new ServerDateTimeFormatter(gathering.getTimeZone()).format(new Date(), "yyyy-MM-dd-HH:mm");
        String[] projection = {"_id", "name", "day_time",
            "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_name"};
        PanelSupport.load(this, EventProvider.getContentUri(gathering.getId(), PanelSupport.getInt(this, "limit", 3)), projection,
                "COALESCE(sort_ends_at, sort_starts_at) >= ?", new String[]{now}, "sort_starts_at ASC, name ASC", this::showEvents);
    }

    void showEvents(Cursor cursor) {
        events.removeAllViews();
        int padding = UI.dpToPx(getContext(), 6);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            CursorHelper row = new CursorHelper(cursor);
            final long eventId = row.getLong("_id");
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(getContext());
            name.setTypeface(null, Typeface.BOLD);
            name.setTextColor(primaryTextColor);
            name.setText(row.getString("name"));
            item.addView(name);
            TextView details = new TextView(getContext());
            details.setTextColor(UI.setColorAlpha(primaryTextColor, 190));
            String location = row.getString("location_name");
            details.setText(TextUtils.isEmpty(location) ? row.getString("day_time") : row.getString("day_time") + ", " + location);
            item.addView(details);
            item.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), EventActivity.class);
                intent.putExtra("event_id", eventId);
                getContext().startActivity(intent);
            });
            events.addView(item);
        }
    }
}
