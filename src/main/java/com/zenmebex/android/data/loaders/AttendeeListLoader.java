/*
 * Builds the attendee list as an abstract SimpleCursorAdapterLoader subclass. prepareQuery adds
 * the attendee columns and sort_name ordering, the binder hides empty fields and loads photos, and
 * onAttendeeClicked opens the attendee screen. The public static projection, display-column,
 * view-id and colour tables are shared constants; display columns and view ids line up by
 * position, five each.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AttendeeListLoader extends SimpleCursorAdapterLoader {

    /**
     * Every column the list query selects; _id and last_name have no matching view, and an
     * attendee with no listable terms gets NULL from GROUP_CONCAT, which the binder treats as
     * empty.
     */
    public static final String[] ATTENDEE_PROJECTION = new String[]{
            "attendees._id",
            "last_name",
            "full_name",
            "organization",
            "job_title",
            // Listable category term names of the attendee, joined with " | "
            "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM attendees_terms JOIN terms ON attendees_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND attendees_terms.attendee_id = attendees._id ORDER BY attendees_terms.rowid)) AS listable_category_terms",
            "photo_url"
    };
    /**
     * Cursor columns shown in a row; each lines up by index with ATTENDEE_VIEW_IDS, so reordering
     * one array needs the same change to the other.
     */
    public static final String[] ATTENDEE_DISPLAY_COLUMNS = new String[]{
            "full_name",
            "organization",
            "job_title",
            "listable_category_terms",
            "photo_url"
    };
    /**
     * Row view ids in display-column order; attendee_image receives photo_url.
     */
    public static final int[] ATTENDEE_VIEW_IDS = new int[]{
            R.id.attendee_list_name,
            R.id.attendee_list_organization,
            R.id.attendee_list_job_title,
            R.id.attendee_list_category_terms,
            R.id.attendee_image
    };
    /**
     * Text colour role per row view id; attendee_image has no entry because it shows an image.
     */
    public static final Map<Integer, ColorMap.TextColor> ATTENDEE_LIST_TEXT_COLORS = new HashMap<>();

    static {
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.attendee_list_name, ColorMap.TextColor.PRIMARY);
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.attendee_list_organization, ColorMap.TextColor.SECONDARY);
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.attendee_list_job_title, ColorMap.TextColor.TERTIARY);
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.attendee_list_category_terms, ColorMap.TextColor.TERTIARY);
    }

    public static final SimpleCursorAdapter.ViewBinder ATTENDEE_VIEW_BINDER = new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // The image view is bound entirely here and returns true so the adapter skips its
            // default binding; a null URL hides the view.
            if (view.getId() == R.id.attendee_image) {
                String url = cursor.getString(columnIndex);
                // An empty string is not null, so it is still passed to setImageURL and the view
                // shown.
                if(url != null) {
                    ((WebImageView)view).setImageURL(url, null);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                return true;
            } else {
                // For text views only visibility is set; returning false lets the adapter fill in
                // the text, e.g. a NULL organization leaves that line GONE.
                String text = cursor.getString(columnIndex);
                view.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            }
            return false;
        }
    };

    public AttendeeListLoader(Context context, Gathering gathering) {
        // Delegates with the gathering's attendee content URI.
        this(context, AttendeeProvider.getContentUri(gathering.getId()));
    }

    public AttendeeListLoader(Context context, Uri contentUri) {
        super(context, R.layout.attendee_list_item, contentUri);
    }

    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
        // Appends to the lists the caller passes in; args are not used, and sort_name is not among
        // the projected columns.
        projection.addAll(Arrays.asList(ATTENDEE_PROJECTION));
        sortOrder.add("sort_name");
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
            return ATTENDEE_VIEW_BINDER;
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
