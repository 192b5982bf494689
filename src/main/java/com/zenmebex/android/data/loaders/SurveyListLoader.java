/*
 * Lists surveys with a computed answered flag into a list adapter, scoped to an event, a meeting
 * or neither. prepareQuery appends the base columns and one correlated subquery whose filter
 * depends on which id is positive; the view binder then reads that flag by column position to show
 * or clear a checkmark beside the survey name. Clicking a survey opens the survey screen with the
 * survey, event and meeting ids.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.SurveyActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticHeaderListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SurveyListLoader extends SimpleCursorAdapterLoader {
    public static final String[] SURVEYS_PROJECTION = {
            "_id",
            "name",
    };
    public static final String[] SURVEY_DISPLAY_COLUMNS = new String[] {
            "name",
            "answered"
    };
    public static final int[] SURVEY_VIEW_IDS = new int[] {
            R.id.survey_name
    };
    public static final Map<Integer, ColorMap.TextColor> SURVEY_LIST_TEXT_COLORS = new HashMap<>();

    /**
     * A value of zero or less means no scope; the first constructor sets both ids to 0, which
     * selects responses that belong to no event and no meeting.
     */
    final long meetingId;
    final long eventId;
    final Gathering gathering;
    /**
     * Taken once from the gathering design and used to tint the checkmark icon.
     */
    final ColorMap colorMap;

    static {
        SURVEY_LIST_TEXT_COLORS.put(R.id.survey_name, ColorMap.TextColor.PRIMARY);
    }

    public SurveyListLoader(Context context, Gathering gathering, Uri contentUri) {
        super(context, R.layout.survey_list_item, contentUri);
        this.colorMap = gathering.getDesign().getColors();
        this.gathering = gathering;
        this.meetingId = 0;
        this.eventId = 0;
    }

    public SurveyListLoader(Context context, Gathering gathering, Uri contentUri, long eventId, long meetingId) {
        super(context, R.layout.survey_list_item, contentUri);
        this.colorMap = gathering.getDesign().getColors();
        this.gathering = gathering;
        this.meetingId = meetingId;
        this.eventId = eventId;
    }

    @Override
    protected SimpleCursorAdapter createAdapter(Context context, int listItemId) {
        return new StaticHeaderListView.SimpleCursorAdapter(context, R.layout.survey_list_item, null, SURVEY_DISPLAY_COLUMNS, SURVEY_VIEW_IDS, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                UI.setTextColors(gathering.getDesign().getColors(), view, SURVEY_LIST_TEXT_COLORS);
                super.bindView(view, context, cursor);
            }
        };
    }

    @Override
    protected void prepareQuery(Bundle params, List<String> projection, List<String> selections, List<String> selectionArgs, List<String> sortBy) {
        projection.addAll(Arrays.asList(SURVEYS_PROJECTION));
        // The subquery yields 1 when a matching response row exists and NULL otherwise; without a
        // meeting it matches only responses with both event_id and meeting_id NULL.
        String meetingOrGeneralAnsweredColumn =
                meetingId > 0
                        ?
                        String.format(Locale.US, "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.meeting_id = %d) AS answered", meetingId)
                        :
                        "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.event_id IS NULL AND sr.meeting_id IS NULL) AS answered";
        // eventId takes precedence: with eventId 3 and meetingId 7 the filter is sr.event_id = 3,
        // and with eventId 0 and meetingId 7 it is sr.meeting_id = 7. Locale.US keeps the
        // formatted digits ASCII.
        final String answeredColumn = eventId > 0
                ?
                String.format(Locale.US, "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.event_id = %d) AS answered", eventId)
                :
                meetingOrGeneralAnsweredColumn;

        // Added last, after _id and name, so answered sits at column index 2, which the view
        // binder reads directly.
        projection.add(answeredColumn);
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new  SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                String text = cursor.getString(columnIndex);
                if (view instanceof TextView && setViewVisibility(view, text)) {
                    TextView textView = (TextView) view;
                    textView.setText(text);

                    // Index 2 is the answered column from prepareQuery, so reordering the
                    // projection would change what this check reads.
                    if (Integer.valueOf(cursor.getInt(2)) > 0) {
                        // mutate gives this drawable its own state, so tinting it does not change
                        // other users of the same resource; explicit 65-pixel bounds are needed
                        // because setCompoundDrawables uses the drawable's bounds as given.
                        Drawable img = context.getResources().getDrawable(R.drawable.icon_checkmark, null).mutate();
                        img.setBounds(0, 0, 65, 65);
                        UI.setIconColor(colorMap, img, ColorMap.TextColor.ACTION);
                        textView.setCompoundDrawables(null, null, img, null);
                    } else {
                        // Clearing is needed because list rows are recycled and may still carry a
                        // checkmark from another survey.
                        textView.setCompoundDrawables(null, null, null, null);
                    }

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
     * Ids are passed as long extras named survey_id, meeting_id and event_id; the caller supplies
     * the event and meeting ids rather than this loader's fields.
     */
    public void onSurveyClicked(long surveyId, long eventId, long meetingId) {
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra("survey_id", surveyId);
        intent.putExtra("meeting_id", meetingId);
        intent.putExtra("event_id", eventId);
        context.startActivity(intent);
    }
}
