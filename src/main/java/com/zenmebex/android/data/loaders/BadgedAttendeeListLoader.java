/*
 * Builds a leaderboard list of attendees ranked by badge count, as an abstract
 * SimpleCursorAdapterLoader subclass. prepareQuery adds attendee and badge columns and orders by
 * badge_count descending, the binder sets text views itself, and onAttendeeClicked opens the
 * attendee screen. Rows come from the gathering's leaderboard URI unless another URI is given.
 */
package com.zenmebex.android.data.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BadgedAttendeeListLoader extends SimpleCursorAdapterLoader {

    /**
     * COUNT(ba._id) aggregates over an alias ba that this projection does not define, so it relies
     * on the join and grouping of the query behind the content URI; badge_image_urls is NULL for
     * attendees with no awards.
     */
    public static final String[] ATTENDEE_PROJECTION = new String[]{
            "attendees._id",
            "last_name",
            "full_name",
            "organization",
            "job_title",
            "photo_url",
            "COUNT(ba._id) AS badge_count",
            // Image URLs of the attendee's awarded badges, newest badge first, joined with spaces
            "(SELECT GROUP_CONCAT(badge_image_url, ' ') FROM (SELECT badges.image_url AS badge_image_url FROM badge_awards INNER JOIN badges ON badge_awards.badge_id = badges._id WHERE attendees._id = badge_awards.attendee_id ORDER BY badges._id DESC)) AS badge_image_urls"
    };
    /**
     * Pairs by index with ATTENDEE_VIEW_IDS; photo_url, badge_count and badge_image_urls are
     * fetched but have no entry here.
     */
    public static final String[] ATTENDEE_DISPLAY_COLUMNS = new String[]{
            "full_name",
            "organization",
            "job_title"
    };
    public static final int[] ATTENDEE_VIEW_IDS = new int[]{
            R.id.attendee_list_name,
            R.id.attendee_list_organization,
            R.id.attendee_list_job_title
    };
    /**
     * Lint's SparseArray hint is suppressed so the map stays a HashMap keyed by boxed view ids.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, ColorMap.TextColor> ATTENDEE_LIST_TEXT_COLORS = new HashMap<>();

    static {
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.attendee_list_name, ColorMap.TextColor.PRIMARY);
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.attendee_list_organization, ColorMap.TextColor.SECONDARY);
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.attendee_list_job_title, ColorMap.TextColor.TERTIARY);
    }

    public static final SimpleCursorAdapter.ViewBinder BADGED_ATTENDEE_VIEW_BINDER = (view, cursor, columnIndex) -> {
        // Text views get visibility and text set here; an empty or NULL column hides the view.
        if (TextView.class.isInstance(view)) {
            String text = cursor.getString(columnIndex);
            view.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            ((TextView) view).setText(text);
            // True tells the adapter the view is bound; other view types return false and get the
            // adapter's default binding.
            return true;
        } else return false;
    };

    public BadgedAttendeeListLoader(Context context, Gathering gathering) {
        // Uses the leaderboard URI rather than the plain attendee URI.
        this(context, AttendeeProvider.getLeaderboardAttendeesUri(gathering.getId()));
    }

    public BadgedAttendeeListLoader(Context context, Uri contentUri) {
        super(context, R.layout.badged_attendee_list_item, contentUri);
    }

    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
        projection.addAll(Arrays.asList(ATTENDEE_PROJECTION));
        // Most badges first; ties have no set order.
        sortOrder.add("badge_count DESC");
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return BADGED_ATTENDEE_VIEW_BINDER;
    }

    /**
     * Starts AttendeeActivity from the loader's context, passing the id under the attendee_id
     * extra.
     */
    public void onAttendeeClicked(long attendeeId) {
        Intent viewAttendee = new Intent(context, AttendeeActivity.class);
        viewAttendee.putExtra("attendee_id", attendeeId);
        context.startActivity(viewAttendee);
    }
}
