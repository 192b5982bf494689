/*
 * Lists speakers from a content URI, optionally filtered by a search term, into a sectioned list
 * adapter whose rows are recolored from the gathering's design on each bind. A custom view binder
 * hides any row view whose column is null, loads the photo URL into the image view and sets text
 * on text views. Clicking a speaker opens the speaker screen with its id.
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
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeakerListLoader extends SimpleCursorAdapterLoader {
    /**
     * The computed group_name column is the uppercased first letter of last_name for speakers with
     * no featured_position (last_name "smith" gives "S"), and 'Spotlight' for featured ones.
     */
    public static final String[] SPEAKERS_PROJECTION = {
            "_id",
            "kind",
            "full_name",
            "CASE WHEN featured_position IS NULL THEN upper(substr(last_name,1,1)) ELSE 'Spotlight' END AS group_name",
            "organization",
            "job_title",
            "photo_url"
    };
    /**
     * Paired by position with SPEAKER_VIEW_IDS: kind goes to speaker_kind, full_name to
     * speaker_name, and so on through photo_url to speaker_image.
     */
    public static final String[] SPEAKER_DISPLAY_COLUMNS = new String[] {
            "kind",
            "full_name",
            "organization",
            "job_title",
            "photo_url"
    };
    public static final int[] SPEAKER_VIEW_IDS = new int[] {
            R.id.speaker_kind,
            R.id.speaker_name,
            R.id.speaker_organization,
            R.id.speaker_job_title,
            R.id.speaker_image
    };
    /**
     * Maps row view ids to design text roles; speaker_image has no entry, so only the four text
     * views are recolored.
     */
    public static final Map<Integer, ColorMap.TextColor> SPEAKER_LIST_TEXT_COLORS = new HashMap<>();

    final Gathering gathering;

    static {
        SPEAKER_LIST_TEXT_COLORS.put(R.id.speaker_kind, ColorMap.TextColor.TERTIARY);
        SPEAKER_LIST_TEXT_COLORS.put(R.id.speaker_name, ColorMap.TextColor.PRIMARY);
        SPEAKER_LIST_TEXT_COLORS.put(R.id.speaker_organization, ColorMap.TextColor.SECONDARY);
        SPEAKER_LIST_TEXT_COLORS.put(R.id.speaker_job_title, ColorMap.TextColor.TERTIARY);
    }

    public SpeakerListLoader(Context context, Gathering gathering, Uri contentUri) {
        super(context, R.layout.speaker_list_item, contentUri);
        this.gathering = gathering;
    }

    @Override
    protected SimpleCursorAdapter createAdapter(Context context, int listItemId) {
        return new StaticHeaderListView.SimpleCursorAdapter(context, R.layout.speaker_list_item, null, SPEAKER_DISPLAY_COLUMNS, SPEAKER_VIEW_IDS, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Colors are applied before the base bind on every row, and gathering is read at
                // bind time, after the constructor has assigned it.
                UI.setTextColors(gathering.getDesign().getColors(), view, SPEAKER_LIST_TEXT_COLORS);
                super.bindView(view, context, cursor);
            }
        };
    }

    @Override
    protected void prepareQuery(Bundle params, List<String> projection, List<String> selections, List<String> selectionArgs, List<String> sortBy) {
        String query = params.getString("query");
        // A query of "ann" adds the selection "search_index LIKE ?" with argument "%ann%"; a
        // missing or empty query adds no filter. No sort column is added, so generateSortOrder
        // returns null.
        if (!TextUtils.isEmpty(query)) {
            selections.add("search_index LIKE ?");
            selectionArgs.add("%" + query + "%");
        }
        projection.addAll(Arrays.asList(SPEAKERS_PROJECTION));
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning true marks the view as bound; returning false leaves it to
                // SimpleCursorAdapter's default binding.
                String text = cursor.getString(columnIndex);
                // setViewVisibility runs inside each condition, so a null value hides the view as
                // a side effect even when its branch is skipped.
                if (view.getId() == R.id.speaker_image && setViewVisibility(view, text)) {
                    ((WebImageView) view).setImageURL(text, null);
                    return true;
                }
                else if (view instanceof TextView && setViewVisibility(view, text)) {
                    ((TextView) view).setText(text);
                    return true;
                }

                return false;
            }

            private Boolean setViewVisibility(View view, String text) {
                if (text == null) {
                    view.setVisibility(View.GONE);
                    return false;
                }
                view.setVisibility(View.VISIBLE);
                return true;
            }
        };
    }

    /**
     * The speaker id travels as the long extra "speaker_id".
     */
    public void onSpeakerClicked(long speakerId) {
        Intent intent = new Intent(context, SpeakerActivity.class);
        intent.putExtra("speaker_id", speakerId);
        context.startActivity(intent);
    }
}
