/*
 * Lists events for a content URI with one computed row per event. The projection uses correlated
 * subqueries to produce speaker names, the location name, listable category terms and track
 * colours as delimited strings. The view binder turns these strings into views: a styled TextView
 * per speaker, one colour strip per coloured term, and hidden location and term views when absent.
 * Name and time fall through to the adapter's default binding. Clicking an event opens
 * EventActivity with its id.
 */
package com.zenmebex.android.data.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.EventActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class EventListLoader extends SimpleCursorAdapterLoader {

    /**
     * Each subquery runs per event row. speaker_names joins event_speaker_name values with "||" in
     * events_speakers.position order; listable_category_terms joins names of terms in listable
     * categories with " | "; colored_category_terms joins non-null term colours with ",". The
     * binder splits on exactly these separators, so they must change together.
     */
    public static final String[] EVENTS_PROJECTION = {
        "events._id as _id",
        "events.name as name",
        "(SELECT GROUP_CONCAT(event_speaker_name, '||') FROM " +
                "(SELECT event_speaker_name FROM events_speakers " +
                    "JOIN speakers ON events_speakers.speaker_id = speakers._id " +
                    "WHERE events_speakers.event_id = events._id ORDER BY events_speakers.position)" +
            ") AS speaker_names",
        "time",
        "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_name",
        "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (" +
            "SELECT terms.name AS term_name " +
            "FROM events_terms " +
            "JOIN terms ON events_terms.term_id = terms._id " +
            "JOIN categories ON terms.category_id = categories._id " +
            "WHERE categories.listable = 1 " +
            "AND events_terms.event_id = events._id " +
            "ORDER BY events_terms.rowid" +
        ")) AS listable_category_terms",
        "(SELECT GROUP_CONCAT(term_color, ',') FROM (" +
            "SELECT terms.color as term_color " +
            "FROM events_terms JOIN terms ON events_terms.term_id = terms._id " +
            "JOIN categories ON terms.category_id = categories._id " +
            "WHERE terms.color IS NOT NULL " +
            "AND events_terms.event_id = events._id " +
            "ORDER BY events_terms.rowid" +
        ")) AS colored_category_terms",
        "approximated"
    };

    /**
     * Paired by index with EVENT_VIEW_IDS: name to event_list_name, speaker_names to
     * event_list_speakers, time to event_time, location_name to event_location,
     * listable_category_terms to event_list_category_terms, colored_category_terms to
     * track_colors; both arrays hold six entries.
     */
    public static final String[] EVENT_DISPLAY_COLUMNS = {
        "name",
        "speaker_names",
        "time",
        "location_name",
        "listable_category_terms",
        "colored_category_terms"
    };

    /**
     * Same pairing as EVENT_DISPLAY_COLUMNS but with day_time in place of time; day_time is not
     * produced by EVENTS_PROJECTION, so a query using these columns has to supply it.
     */
    public static final String[] SPEAKER_EVENT_DISPLAY_COLUMNS = {
        "name",
        "speaker_names",
        "day_time",
        "location_name",
        "listable_category_terms",
        "colored_category_terms"
    };

    public static final int[] EVENT_VIEW_IDS = {
        R.id.event_list_name,
        R.id.event_list_speakers,
        R.id.event_time,
        R.id.event_location,
        R.id.event_list_category_terms,
        R.id.track_colors,
    };

    /**
     * Text colour role per view id; the speakers and track colour views are absent because their
     * content is built in the binder.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, ColorMap.TextColor> EVENT_LIST_TEXT_COLORS = new HashMap<>();

    static {
        EVENT_LIST_TEXT_COLORS.put(R.id.event_list_name, ColorMap.TextColor.PRIMARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.event_time, ColorMap.TextColor.SECONDARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.event_location, ColorMap.TextColor.TERTIARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.event_list_category_terms, ColorMap.TextColor.TERTIARY);
    }


    public EventListLoader(Context context, Uri contentUri) {
        super(context, R.layout.event_list_item, contentUri);
    }

    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
        // Appends to the lists handed in by the base, so a subclass calling this can still add its
        // own columns or clauses; rows sort by sort_starts_at, then sort_ends_at, then name to
        // break ties.
        projection.addAll(Arrays.asList(EVENTS_PROJECTION));
        sortOrder.add("sort_starts_at ASC, sort_ends_at ASC, name ASC");
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        // Returns true only when it has filled the view itself; false lets the adapter's default
        // binding run, which covers name and time, and also a location or terms view that was just
        // hidden for a null value.
        return new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Every column is read as a string, so the same value drives both the visibility
                // checks and the split-based parsing below.
                String value = cursor.getString(columnIndex);

                if (view.getId() == R.id.event_location) {
                    if (setViewVisibility(view, value)) {
                        TextView tv = ((TextView) view);
                        tv.setText(value);
                        return true;
                    }
                } else if (view.getId() == R.id.event_list_speakers) {
                    // The layout is emptied on every bind because row views are recycled, and
                    // otherwise speakers from a previous row would pile up; a null value leaves it
                    // empty but still returns true.
                    LinearLayout llayout = ((LinearLayout) view);
                    llayout.removeAllViews();
                    if (value != null) {
                        for (TextView tv : buildSpeakersList(value)) {
                            llayout.addView(tv);
                        }
                    }
                    return true;

                } else if (view.getId() == R.id.event_list_category_terms) {
                    if (setViewVisibility(view, value)) {
                        TextView tv = ((TextView) view);
                        tv.setText(value);
                        return true;
                    }
                } else if (view.getId() == R.id.track_colors) {
                    // Each comma-separated colour becomes a child with height 0 and weight 1, so
                    // strips share the layout equally; "#ff0000,#00ff00" gives two halves.
                    // Color.parseColor throws IllegalArgumentException for any entry it cannot
                    // parse.
                    LinearLayout tracksLayout = ((LinearLayout) view);
                    tracksLayout.removeAllViews();
                    if (value != null) {
                        for (String color : value.split(",")) {
                            View colorView = new View(context, null);
                            colorView.setBackgroundColor(Color.parseColor(color));
                            colorView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                            tracksLayout.addView(colorView);
                        }
                    }
                    return true;
                }

                return false;
            }

            // Shows the view and returns true for any non-null text, including an empty string;
            // null hides it and returns false.
            private Boolean setViewVisibility(View view, String text) {
                if (text != null) {
                    view.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    view.setVisibility(View.GONE);
                    return false;
                }
            }

            private ArrayList<TextView> buildSpeakersList(String speakers) {
                // Splits on the literal "||" used by the speaker_names GROUP_CONCAT, escaped
                // because split takes a regex; "Ann|Chair||Bob" gives ["Ann|Chair", "Bob"], and
                // each part becomes its own TextView.
                String[] speaker_list =  speakers.split("\\|\\|");
                ArrayList<TextView> views = new ArrayList<>();

                for (int i = 0; i < speaker_list.length;i++) {
                    SpannableString spannable = buildSpeakerSpannable(speaker_list[i]);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(layoutParams);
                    tv.setText(spannable, TextView.BufferType.SPANNABLE);
                    views.add(tv);
                }

                return views;
            }

            // Each speaker entry is split on a single "|" into name and optional title;
            // "Ann|Chair" renders "Ann " in the secondary colour at 14sp followed by "Chair" in
            // the tertiary colour at 12sp.
            private SpannableString buildSpeakerSpannable(String speaker) {
                // The cast requires the loader's context to be the app's Activity, whose gathering
                // design supplies the colours; it is looked up again for each speaker.
                ColorMap colors = ((Activity) getContext()).getGatheringDesign().getColors();
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                String[] speaker_details = speaker.split("\\|");


                if (speaker_details[0] != null) {

                    String speakerName = speaker_details[0] + " ";
                    Spannable spannableName = new SpannableString(speakerName);
                    spannableName.setSpan(
                            new ForegroundColorSpan(
                                colors.getColor(ColorMap.TextColor.SECONDARY.colorName)
                            ),
                            0,
                            spannableName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    spannableName.setSpan(
                            new AbsoluteSizeSpan(
                                context.getResources().getDimensionPixelSize(R.dimen.text_14sp)
                            ),
                            0,
                            spannableName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    // Covers the same range as the two spans above, since speakerName and
                    // spannableName have the same length.
                    spannableName.setSpan(
                            new Strings.DefinedLineHeightSpan(2),
                            0,
                            speakerName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    spannableBuilder.append(spannableName);

                    // The title is appended only when a second part exists; any parts after the
                    // second are ignored.
                    if (speaker_details.length > 1 && speaker_details[1] != null) {

                        String speakerTitle = speaker_details[1];
                        Spannable spannableTitle = new SpannableString(speakerTitle);
                        spannableTitle.setSpan(
                                new ForegroundColorSpan(
                                    colors.getColor(ColorMap.TextColor.TERTIARY.colorName)
                                ),
                                0,
                                spannableTitle.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        spannableTitle.setSpan(
                                new AbsoluteSizeSpan(
                                    context.getResources().getDimensionPixelSize(R.dimen.text_12sp)
                                ),
                                0,
                                spannableTitle.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        spannableBuilder.append(spannableTitle);
                    }
                }

                // Copies the builder into a SpannableString that keeps all the spans set above.
                return SpannableString.valueOf(spannableBuilder);
            }
        };
    }



    /**
     * Starts EventActivity with the event id under the "event_id" extra; the context must be able
     * to start activities.
     */
    public void onEventClicked(long eventId) {
        Intent intent = new Intent(context, EventActivity.class);
        intent.putExtra("event_id", eventId);
        context.startActivity(intent);
    }

}
