package com.zenmebex.android.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.configuration.CalendarFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.EventsFeature;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.ScheduleFeature;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.loaders.SpeakerListLoader;
import com.zenmebex.android.data.loaders.SurveyListLoader;
import com.zenmebex.android.data.providers.EventLinkProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.websockets.CommentManager;
import com.zenmebex.android.fragments.CommentStaticListFragment;
import com.zenmebex.android.util.CalendarManager;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.LinkManager;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One event: header image, name, day and time (stored formatted in the event's own time zone),
 * location, credits, description, speakers, breakout sessions, related links, poll, surveys and,
 * when commentable, comments. The menu favourites it, exports it to the device calendar and opens
 * check-in, as the features allow. A gathering that has no events feature but a calendar feature
 * configures its events there.
 */
public class EventActivity extends FeatureActivity {

    long eventId;
    String eventName;
    long locationId;
    boolean favorite;
    HashMap<String, Object> calendarEvent;
    CalendarManager calendarManager;
    LinkManager linkManager;
    CommentManager commentManager;
    CommentStaticListFragment commentListFragment;
    EventsFeature eventsFeature;

    public EventActivity() {
        super("events", false);
    }

    @Override
    public String getNotePath() {
        return String.format(Locale.US, "%s/%d", featureType, eventId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        eventId = getIntent().getLongExtra("event_id", 0);
        if (!getFeatures().get("events").isEnabled() && getFeatures().get("calendar").isEnabled()) {
            featureType = "calendar";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        Feature feature = getFeature();
        eventsFeature = feature instanceof EventsFeature ? (EventsFeature) feature : null;
        CalendarFeature calendarFeature = feature instanceof CalendarFeature ? (CalendarFeature) feature : null;
        boolean commentable = eventsFeature != null ? eventsFeature.isCommentable() : calendarFeature.isCommentable();
        if (eventsFeature != null ? eventsFeature.nativeCalendarExport() : calendarFeature.nativeCalendarExport()) {
            calendarManager = new CalendarManager(getActiveGathering().getId());
        }
        final String creditsLabel = eventsFeature != null ? eventsFeature.getCreditsLabel() : calendarFeature.getCreditsLabel();

        ColorMap colors = getGatheringDesign().getColors();
        UI.setTextColor(colors, (TextView) findViewById(R.id.event_name), ColorMap.TextColor.PRIMARY);
        UI.setTextColor(colors, (TextView) findViewById(R.id.event_day_time), ColorMap.TextColor.SECONDARY);
        UI.setTextColor(colors, (TextView) findViewById(R.id.event_location), ColorMap.TextColor.ACTION);
        UI.setTextColor(colors, (TextView) findViewById(R.id.event_credits), ColorMap.TextColor.TERTIARY);
        UI.setTextColor(colors, (TextView) findViewById(R.id.event_poll), ColorMap.TextColor.ACTION);
        final WebView description = WebViews.setupWebView(this, R.id.event_description);
        linkManager = new LinkManager(this, getActiveGathering());
        long gatheringId = getActiveGathering().getId();

        getSupportLoaderManager().initLoader(generateLoaderId(), null, new FeatureResourceLoader(this, EventListActivity.class) {
            @Override
            public @NonNull Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String[] projection = {EventProvider.Columns._ID, EventProvider.Columns.NAME, "day", "day_time", "approximated",
                        "description", "credits", "header_image_url", "header_image_link", "poll_name", "poll_link", "location_id",
                        EventProvider.Columns.LOCATION_NAME, EventProvider.Columns.MAPPABLE, EventProvider.Columns.FAVORITE,
                        "starts_at", "ends_at", "time_zone"};
                return new CursorLoader(EventActivity.this, EventProvider.getContentUri(gatheringId, eventId), projection, null, null, null);
            }

            @Override
            public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
                CursorHelper event = new CursorHelper(cursor);
                eventName = event.getString("name");
                setTitle(eventName);
                if (commentListFragment != null) {
                    commentListFragment.title = eventName;
                }
                setText(R.id.event_name, eventName);
                setText(R.id.event_day_time, event.getString(event.getBoolean("approximated") ? "day" : "day_time"));
                setText(R.id.event_credits, event.getString("credits") == null ? null
                        : String.format("%s: %s", creditsLabel != null ? creditsLabel : getString(R.string.event_credits), event.getString("credits")));
                setText(R.id.event_poll, event.getString("poll_name") == null ? null : String.format("%s: %s",
                        header(eventsFeature == null ? null : eventsFeature.getPollsHeader(), R.string.event_polls), event.getString("poll_name")));
                String pollLink = event.getString("poll_link");
                findViewById(R.id.event_poll).setOnClickListener(v -> linkManager.fetchLinkUrl(pollLink));

                locationId = event.getLong("location_id");
                TextView location = setText(R.id.event_location, event.getString("location_name"));
                location.setOnClickListener(!event.getBoolean("mappable") ? null : v ->
                        startActivity(new Intent(EventActivity.this, LocationActivity.class).putExtra("location_id", locationId)));

                WebImageView header = (WebImageView) findViewById(R.id.event_header_image);
                String headerLink = event.getString("header_image_link");
                header.setVisibility(event.getString("header_image_url") == null ? View.GONE : View.VISIBLE);
                if (event.getString("header_image_url") != null) {
                    header.setImageURL(event.getString("header_image_url"));
                }
                header.setOnClickListener(headerLink == null ? null : v -> linkManager.fetchLinkUrl(headerLink));

                description.setVisibility(event.getString("description") == null ? View.GONE : View.VISIBLE);
                if (event.getString("description") != null) {
                    WebViews.displayFragment(EventActivity.this, description, event.getString("description"));
                }

                favorite = event.getBoolean("favorite");
                calendarEvent = new HashMap<>();
                calendarEvent.put("title", eventName);
                calendarEvent.put("location", event.getString("location_name"));
                String timeZone = event.getString("time_zone");
                calendarEvent.put("time_zone", timeZone != null ? timeZone : getActiveGathering().getTimeZone().getID());
                try {
                    calendarEvent.put("starts_at", DateFormats.getServerFormat().parse(event.getString("starts_at")));
                    String endsAt = event.getString("ends_at") != null ? event.getString("ends_at") : event.getString("starts_at");
                    calendarEvent.put("ends_at", DateFormats.getServerFormat().parse(endsAt));
                } catch (ParseException | NullPointerException e) {
                    calendarEvent = null;
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {}
        });

        StaticHeaderListView speakerList = (StaticHeaderListView) findViewById(R.id.event_speaker_list);
        SpeakerListLoader speakerLoader = new SpeakerListLoader(this, getActiveGathering(), EventProvider.getSpeakersUri(gatheringId, eventId)) {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                speakerList.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                super.onLoadFinished(loader, cursor);
            }
        };
        showList(speakerList, header(eventsFeature == null ? null : eventsFeature.getSpeakersHeader(), R.string.event_speakers),
                speakerLoader.getAdapter(), (l, v, position, id) -> speakerLoader.onSpeakerClicked(id));
        getSupportLoaderManager().initLoader(generateLoaderId(), null, speakerLoader);

        StaticHeaderListView surveyList = (StaticHeaderListView) findViewById(R.id.event_survey_list);
        SurveyListLoader surveyLoader = new SurveyListLoader(this, getActiveGathering(), EventProvider.getSurveysUri(gatheringId, eventId), eventId, 0L) {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                surveyList.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                super.onLoadFinished(loader, cursor);
            }
        };
        showList(surveyList, header(eventsFeature == null ? null : eventsFeature.getSurveysHeader(), R.string.event_surveys),
                surveyLoader.getAdapter(), (l, v, position, id) -> surveyLoader.onSurveyClicked(id, eventId, 0L));
        getSupportLoaderManager().initLoader(generateLoaderId(), null, surveyLoader);

        getSupportLoaderManager().initLoader(generateLoaderId(), null, new NamedRowListLoader(this,
                EventLinkProvider.getContentUri(gatheringId), new String[]{"_id", "name", "url"}, "event_id = ?", eventId,
                (StaticHeaderListView) findViewById(R.id.event_link_list),
                header(eventsFeature == null ? null : eventsFeature.getRelatedLinksHeader(), R.string.event_links),
                (l, v, position, id) -> linkManager.fetchLinkUrl(new CursorHelper((Cursor) l.getItemAtPosition(position)).getString("url"))));

        if (commentable) {
            (new FetchResource(this, "events").new FetchComments(eventId)).execute();
            commentManager = new CommentManager(this, getActiveGathering());
            Bundle args = new Bundle();
            args.putString("feature_type", "events");
            args.putLong("entity_id", eventId);
            commentListFragment = new CommentStaticListFragment();
            commentListFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.comment_list_fragment, commentListFragment).commit();
        }
    }

    TextView setText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return view;
    }

    String header(String configured, int fallback) {
        return configured != null ? configured : getString(fallback);
    }

    void showList(StaticHeaderListView list, String header, android.widget.ListAdapter adapter, StaticHeaderListView.OnListItemClickListener listener) {
        ColorMap colors = getGatheringDesign().getColors();
        list.setHeaderAndBorder(header, colors);
        UI.addInsetStyleWithBorder(list, colors, 1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (commentManager != null) {
            commentManager.bindChannelEvents("events", eventId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commentManager != null) {
            commentManager.unbindChannelEvents();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_menu, menu);
        ScheduleFeature schedule = getFeatures().get("schedule", ScheduleFeature.class);
        MenuItem favoriteItem = menu.findItem(R.id.menu_action_favorite);
        favoriteItem.setVisible(schedule.isFavoritedEvents() && eventName != null);
        if (favorite) {
            favoriteItem.setTitle(R.string.event_unfavorite);
        } else if (schedule.getFavoritableLabel() != null) {
            favoriteItem.setTitle(schedule.getFavoritableLabel());
        }
        MenuItem calendarItem = menu.findItem(R.id.menu_action_calendar);
        calendarItem.setVisible(calendarManager != null && calendarEvent != null);
        if (calendarManager != null) {
            calendarItem.setTitle(calendarManager.calendarHasEvent(this, eventId, calendarManager.getPreferredCalendar(this))
                    ? R.string.event_remove_from_calendar : R.string.event_add_to_calendar);
        }
        menu.findItem(R.id.menu_action_check_in).setVisible(eventsFeature != null && eventsFeature.eventCheckIns());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_favorite:
                if (getFeatures().get("schedule", ScheduleFeature.class).isFavoritedEventsAuthenticationRequired()
                        && !getGDApplication().isAuthenticated()) {
                    VisitorIdentificationActivity.promptToLogin(getGDApplication(), this, R.string.event_favorite_login_prompt, false);
                } else {
                    setFavorite(this, FavoriteResourceProvider.getEventsContentUri(getActiveGathering().getId()), eventId, !favorite);
                    favorite = !favorite;
                    invalidateOptionsMenu();
                }
                return true;
            case R.id.menu_action_calendar:
                toggleCalendarEvent();
                return true;
            case R.id.menu_action_check_in:
                startActivity(new Intent(this, PersonCheckInActivity.class).putExtra("event_id", eventId));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void toggleCalendarEvent() {
        String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 104);
            return;
        }
        long calendarId = calendarManager.getPreferredCalendar(this);
        if (calendarId == 0) {
            // The first calendar the device lists becomes the one events are exported to.
            ArrayList<String[]> calendars = calendarManager.getLocalCalendars(this, 0);
            if (calendars.isEmpty()) {
                Toast.makeText(this, R.string.event_no_calendar, Toast.LENGTH_LONG).show();
                return;
            }
            calendarManager.setPreferredCalendar(this, calendars.get(0)[0]);
            calendarId = Long.parseLong(calendars.get(0)[0]);
        }
        if (calendarManager.calendarHasEvent(this, eventId, calendarId)) {
            calendarManager.removeEventFromCalendar(this, eventId, calendarId);
        } else {
            calendarManager.addEventToCalendar(this, eventId, calendarId, calendarEvent);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 104 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            toggleCalendarEvent();
        }
    }

    /**
     * Marks an event or exhibitor (by the favourites collection URI) as favourite or not, dirty
     * for the uploader. A row removed earlier is revived in place, because the provider refuses a
     * second row for the same entity.
     */
    static void setFavorite(Context context, Uri favoritesUri, long entityId, boolean favorite) {
        String now = DateFormats.getServerFormat().format(new Date());
        ContentValues values = new ContentValues(3);
        values.put("dirty_at", now);
        values.put("removed_at", favorite ? null : now);
        ContentResolver resolver = context.getContentResolver();
        if (resolver.update(ContentUris.withAppendedId(favoritesUri, entityId), values, null, null) == 0 && favorite) {
            values.put("entity_id", entityId);
            resolver.insert(favoritesUri, values);
        }
        UploadManager.scheduleUpload(context);
    }

    /**
     * Rows named by their "name" column (related links, an exhibitor's videos) in a
     * StaticHeaderListView that hides itself while empty.
     */
    static class NamedRowListLoader extends SimpleCursorAdapterLoader {
        final StaticHeaderListView view;
        final String[] columns;
        final String selection;
        final long ownerId;

        NamedRowListLoader(FeatureActivity activity, Uri uri, String[] columns, String selection, long ownerId,
                           StaticHeaderListView view, String header, StaticHeaderListView.OnListItemClickListener listener) {
            super(activity, R.layout.related_link_list_item, uri);
            this.view = view;
            this.columns = columns;
            this.selection = selection;
            this.ownerId = ownerId;
            ColorMap colors = activity.getGatheringDesign().getColors();
            view.setHeaderAndBorder(header, colors);
            UI.addInsetStyleWithBorder(view, colors, 1);
            view.setAdapter(getAdapter());
            view.setOnItemClickListener(listener);
        }

        @Override
        protected SimpleCursorAdapter createAdapter(Context context, int layout) {
            return new StaticHeaderListView.SimpleCursorAdapter(context, layout, null, new String[]{"name"}, new int[]{R.id.link_name}, 0) {
                @Override
                public void bindView(View row, Context context, Cursor cursor) {
                    UI.setTextColor(((com.zenmebex.android.Activity) context).getGatheringDesign().getColors(),
                            (TextView) row.findViewById(R.id.link_name), ColorMap.TextColor.PRIMARY);
                    super.bindView(row, context, cursor);
                }
            };
        }

        @Override
        protected void prepareQuery(Bundle params, List<String> projection, List<String> selections, List<String> selectionArgs, List<String> sortBy) {
            projection.addAll(Arrays.asList(columns));
            selections.add(selection);
            selectionArgs.add(String.valueOf(ownerId));
        }

        @Override
        protected SimpleCursorAdapter.ViewBinder createViewBinder() {
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            view.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
            super.onLoadFinished(loader, cursor);
        }
    }
}
