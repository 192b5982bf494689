package com.zenmebex.android.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.providers.PersonalEventProvider;
import com.zenmebex.android.fragments.AbstractEventListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.zenmebex.android.Host.serverList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event jobs, each from the program's start: the gathering opened and synced, then the feature as its menu button starts it. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    Application app;

    @Before
    public void openTheSummit() throws Exception {
        app = Host.openTheSummit();
    }

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    /** Opens the gathering's home as MainActivity starts it, then the feature by its button there or in the sliding menu. */
    <T extends android.app.Activity> T open(String featureType) throws Exception {
        Feature feature = app.getActiveGathering().getConfiguration().getFeatures().get(featureType);
        HomeActivity home = start(new Intent(app, HomeActivity.class).putExtra("feature_type", "home"));
        home.getSlidingMenu().showMenu(false);
        Host.await(() -> tap(home.getSlidingMenu(), feature.getLabel()) != null);
        tap(home.getSlidingMenu(), feature.getLabel()).performClick();
        Intent intent = next(home, feature.getActivityClass());
        assertEquals(feature.getId(), intent.getLongExtra("feature_id", 0));
        return start(intent);
    }

    /** The first view (deepest first) that reacts to a tap and shows the text. */
    static View tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tap(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return view.hasOnClickListeners() && texts(view).contains(text) ? view : null;
    }

    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        texts(view, text);
        return text.toString();
    }

    /** Taps the list row that shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) { list.performItemClick(row, i, list.getAdapter().getItemId(i)); return; }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    <T extends android.app.Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Intent next(android.app.Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Whether the server's list of the resource holds an item with these field values (name, value, ...). */
    boolean serverHas(String resource, String... fields) throws Exception {
        for (JsonElement item : new JsonParser().parse(serverList(resource)).getAsJsonArray()) {
            boolean all = true;
            for (int i = 0; i < fields.length; i += 2) all &= String.valueOf(item.getAsJsonObject().get(fields[i])).replace("\"", "").equals(fields[i + 1]);
            if (all) return true;
        }
        return false;
    }

    /** Today as the stand-in's sample data counts days (UTC). */
    static String today(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** A time of today's date (UTC) in one zone, shown as in another. */
    static String at(String time, String from, String to, String pattern) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone(from));
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.US);
        out.setTimeZone(TimeZone.getTimeZone(to));
        return out.format(in.parse(today("yyyy-MM-dd") + " " + time));
    }

    static String ny(String utc) throws ParseException {
        return at(utc, "UTC", "America/New_York", "h:mm a");
    }

    static List<AbstractEventListFragment> days(TabBarActivity activity) {
        List<AbstractEventListFragment> pages = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() != R.id.search_fragment && fragment instanceof AbstractEventListFragment) pages.add((AbstractEventListFragment) fragment);
        }
        return pages;
    }

    /** Each row of a list as the user reads it: the visible texts of the row, joined by " / ". */
    static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), text);
            text.append('|');
        }
        return text.toString();
    }

    static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append(" / ");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void theEventListHasADayTabPerDaySearchAndTermFilter() throws Exception {
        EventListActivity activity = open("events");
        Host.await(() -> activity.tabLayout.getTabCount() == 2 && days(activity).size() > 0 && days(activity).get(0).getListAdapter().getCount() == 2);
        assertEquals("Edge AI Poster / " + ny("13:00") + " - " + ny("13:45") + " / Hotel Lobby / Mobile / |Opening Keynote / Ada Byron Analytical Engines / Ravi Patel Tiny Robots / "
                + ny("14:00") + " - " + ny("15:00") + " / Main Hall / Cloud / |",
                rows(days(activity).get(0).getListView()));

        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("workshop", false);
        ListView results = activity.searchFragment.getListView();
        Host.await(() -> results.getAdapter().getCount() == 1);
        String london = at("15:00", "UTC", "Europe/London", "h:mm a") + " - " + at("18:00", "UTC", "Europe/London", "h:mm a z");
        assertTrue(rows(results), rows(results).contains("Cloud Workshop / Ada Byron Analytical Engines / " + london + " / Room B / Cloud"));
        search.collapseActionView();

        MenuItem filter = shadowOf(activity).getOptionsMenu().findItem(R.id.action_term_filter);
        assertTrue(filter.isVisible());
        for (boolean apply : new boolean[]{true, false}) {
            activity.onOptionsItemSelected(filter);
            Intent asked = next(activity, TermFilterActivity.class);
            TermFilterActivity filterScreen = start(asked);
            ListView categories = ((ListFragment) filterScreen.getSupportFragmentManager().findFragmentById(R.id.term_filter_fragment)).getListView();
            Host.await(() -> categories.getChildCount() == 1);
            ListView terms = (ListView) categories.getChildAt(0).findViewById(android.R.id.list);
            assertEquals("Cloud / |Mobile / |", rows(terms));
            terms.performItemClick(terms.getChildAt(1), 1, terms.getAdapter().getItemId(1));
            filterScreen.findViewById(apply ? R.id.apply_filters_button : R.id.clear_filters_button).performClick();
            shadowOf(activity).receiveResult(asked, shadowOf(filterScreen).getResultCode(), shadowOf(filterScreen).getResultIntent());
            Host.settle(300);
            assertEquals(apply ? R.drawable.ab_icon_filter_on : R.drawable.ab_icon_filter_off, shadowOf(filter.getIcon()).getCreatedFromResId());
            assertEquals(apply, activity.tabLayout.getVisibility() == View.GONE);
            if (apply) Host.await(() -> rows(results).contains("Mobile Breakout") && rows(results).contains("Edge AI Poster") && !rows(results).contains("Keynote"));
        }
    }

    /** The device's calendar (the host's part): one calendar, and the events written to it. */
    public static class DeviceCalendar extends ContentProvider {
        static final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { events.clear(); return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/calendars")) cursor.addRow(new Object[]{1L, "Personal"});
            else if (events.size() >= ContentUris.parseId(uri) && events.get((int) ContentUris.parseId(uri) - 1) != null) cursor.addRow(new Object[]{ContentUris.parseId(uri), "event"});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { events.add(values); return ContentUris.withAppendedId(uri, events.size()); }
        @Override public int delete(Uri uri, String selection, String[] args) { events.set((int) ContentUris.parseId(uri) - 1, null); return 1; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Test
    public void anEventShowsItsPartsAndIsUnfavouritedAndAddedToTheCalendar() throws Exception {
        EventListActivity list = open("events");
        Host.await(() -> days(list).size() > 0 && days(list).get(0).getListAdapter().getCount() == 2);
        tapRow(days(list).get(0).getListView(), "Opening Keynote");
        EventActivity activity = start(next(list, EventActivity.class));
        Host.await(() -> activity.eventName != null && texts(activity.findViewById(R.id.event_survey_list)).contains("Session feedback")
                && texts(activity.findViewById(R.id.comment_list_fragment)).contains("first to comment"));

        String screen = texts(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Opening Keynote / " + today("EEE, MMM d") + ", " + ny("14:00") + " - " + ny("15:00")));
        for (String part : new String[]{"Main Hall", "CE credits: 1.0", "Ada Byron", "Mobile Breakout", "Slides", "Keynote poll", "Session feedback"}) assertTrue(part + " in " + screen, screen.contains(part));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_header_image).getVisibility());
        tap(activity.findViewById(R.id.event_location), "Main Hall").performClick();
        assertEquals(1L, next(activity, LocationActivity.class).getLongExtra("location_id", 0));
        tap(activity.findViewById(R.id.event_speaker_list), "Ada Byron").performClick();
        assertEquals(201L, next(activity, SpeakerActivity.class).getLongExtra("speaker_id", 0));
        tap(activity.findViewById(R.id.event_survey_list), "Session feedback").performClick();
        assertEquals(401L, next(activity, SurveyActivity.class).getLongExtra("event_id", 0));

        MenuItem favorite = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_favorite);
        assertEquals(app.getString(R.string.event_unfavorite), favorite.getTitle().toString());
        activity.onOptionsItemSelected(favorite);
        Host.fireAlarms();
        Host.await(() -> !serverHas("favorited_events", "event_id", "401"));

        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_calendar));
        Host.await(() -> !DeviceCalendar.events.isEmpty() && app.getString(R.string.event_remove_from_calendar)
                .equals(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_calendar).getTitle().toString()));
        assertEquals("Opening Keynote", DeviceCalendar.events.get(0).getAsString("title"));
        assertEquals("America/New_York", DeviceCalendar.events.get(0).getAsString("eventTimezone"));
        assertEquals(app.getString(R.string.event_remove_from_calendar), shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_calendar).getTitle().toString());
    }

    ScheduledEventListActivity schedule() throws Exception {
        ScheduledEventListActivity activity = open("schedule");
        Host.await(() -> activity.tabLayout.getTabCount() == 2 && days(activity).size() > 0 && days(activity).get(0).getListAdapter().getCount() == 4);
        return activity;
    }

    @Test
    public void theScheduleListsFavouritedAssignedPersonalEventsAndMeetingsInTimeOrder() throws Exception {
        ScheduledEventListActivity activity = schedule();
        ListView firstDay = days(activity).get(0).getListView();
        String rows = rows(firstDay);
        String[] order = {"Opening Keynote", "Mobile Breakout", "Acme intro", "Dinner with team"};
        for (int i = 1; i < order.length; i++) assertTrue(rows, rows.indexOf(order[i - 1]) < rows.indexOf(order[i]));
        tapRow(firstDay, "Opening Keynote");
        assertEquals(401L, next(activity, EventActivity.class).getLongExtra("event_id", 0));
        tapRow(firstDay, "Acme intro");
        assertEquals(1201L, next(activity, MeetingActivity.class).getLongExtra("meeting_id", 0));
        tapRow(firstDay, "Dinner with team");
        PersonalEventActivity dinner = start(next(activity, PersonalEventActivity.class));
        Host.await(() -> dinner.nameView.getText().toString().equals("Dinner with team"));
    }

    static void pick(View field, int a, int b, int c) {
        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog) ((DatePickerDialog) dialog).updateDate(a, b, c);
        else ((TimePickerDialog) dialog).updateTime(a, b);
        ((DialogInterface.OnClickListener) dialog).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the upload's reload of the personal events has stored the saved one anew (a new row id), and the schedule has reread it. */
    void reloaded(PersonalEventActivity saved) throws Exception {
        Host.await(() -> {
            try (Cursor row = app.getContentResolver().query(PersonalEventProvider.getContentUri(1), new String[]{"id"},
                    "name = ? AND id != ?", new String[]{saved.nameView.getText().toString(), String.valueOf(saved.personalEventId)}, null)) {
                return row.getCount() == 1;
            }
        });
        Host.settle(1000);
    }

    @Test
    public void aPersonalEventIsCreatedEditedAndDeletedAndEachIsUploaded() throws Exception {
        ScheduledEventListActivity activity = schedule();
        activity.actionButton.performClick();
        PersonalEventActivity create = start(next(activity, PersonalEventActivity.class));
        create.nameView.setText("Coffee chat");
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        pick(create.startDateView, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        pick(create.startTimeView, 14, 30, 0);
        pick(create.endDateView, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        pick(create.endTimeView, 15, 15, 0);
        create.descriptionView.setText("Bring cards");
        create.onOptionsItemSelected(shadowOf(create).getOptionsMenu().findItem(R.id.menu_action_save));
        assertTrue(create.isFinishing());
        Host.fireAlarms();
        Host.await(() -> serverHas("personal_events", "name", "Coffee chat", "description", "Bring cards"));
        assertTrue(serverList("personal_events"), serverHas("personal_events", "name", "Coffee chat", "start_date", today("yyyy-MM-dd") + "T" + at("14:30", "America/New_York", "UTC", "HH:mm") + ":00Z"));

        ListView firstDay = days(activity).get(0).getListView();
        reloaded(create);
        Host.await(() -> rows(firstDay).contains("Coffee chat / 2:30 PM - 3:15 PM"));
        tapRow(firstDay, "Coffee chat");
        PersonalEventActivity edit = start(next(activity, PersonalEventActivity.class));
        Host.await(() -> edit.nameView.getText().toString().equals("Coffee chat") && edit.endTimeView.getTag() != null);
        edit.nameView.setText("Coffee and cake");
        edit.onOptionsItemSelected(shadowOf(edit).getOptionsMenu().findItem(R.id.menu_action_save));
        Host.fireAlarms();
        Host.await(() -> serverHas("personal_events", "name", "Coffee and cake") && !serverHas("personal_events", "name", "Coffee chat"));

        reloaded(edit);
        Host.await(() -> rows(firstDay).contains("Coffee and cake"));
        tapRow(firstDay, "Coffee and cake");
        PersonalEventActivity delete = start(next(activity, PersonalEventActivity.class));
        Host.await(() -> delete.endTimeView.getTag() != null);
        delete.onOptionsItemSelected(shadowOf(delete).getOptionsMenu().findItem(R.id.menu_action_delete));
        Host.fireAlarms();
        Host.await(() -> !serverHas("personal_events", "name", "Coffee and cake"));
        Host.await(() -> !rows(firstDay).contains("Coffee and cake"));
    }

    @Test
    public void aMeetingShowsItsParticipantsShowcaseSurveysMapAndShare() throws Exception {
        ScheduledEventListActivity schedule = schedule();
        tapRow(days(schedule).get(0).getListView(), "Acme intro");
        MeetingActivity meeting = start(next(schedule, MeetingActivity.class));
        Host.await(() -> texts(meeting.participantListView).contains("Jane") && texts(meeting.surveyListView).contains("Session feedback") && meeting.isMappable);
        String screen = texts(meeting.getWindow().getDecorView());
        for (String part : new String[]{"Acme intro", ny("18:00") + " - " + ny("18:30"), "Booth 12", "host", "Jane", "Acme"}) assertTrue(part + " in " + screen, screen.contains(part));
        assertEquals(View.VISIBLE, meeting.exhibitorShowcaseView.getVisibility());
        assertEquals("Clouds, on demand.", ((TextView) meeting.findViewById(R.id.exhibitor_description)).getText().toString().trim());
        tap(meeting.participantListView, "Jane").performClick();
        assertEquals(101L, next(meeting, AttendeeActivity.class).getLongExtra("attendee_id", 0));
        tap(meeting.surveyListView, "Session feedback").performClick();
        assertEquals(1201L, next(meeting, SurveyActivity.class).getLongExtra("meeting_id", 0));
        meeting.onOptionsItemSelected(shadowOf(meeting).getOptionsMenu().findItem(R.id.menu_action_map));
        assertEquals(3L, next(meeting, LocationActivity.class).getLongExtra("location_id", 0));
        assertTrue(shadowOf(meeting).getOptionsMenu().findItem(R.id.action_share).isVisible());

        MeetingActivity lunch = start(new Intent(app, MeetingActivity.class).putExtra("meeting_id", 1202L));
        Host.await(() -> lunch.participantsAdapter.getCount() == 2);
        tap(lunch.participantListView, "Ada").performClick();
        assertEquals(201L, next(lunch, SpeakerActivity.class).getLongExtra("speaker_id", 0));
        tap(lunch.participantListView, "Mei Lin").performClick();
        assertEquals(302L, next(lunch, MemberActivity.class).getLongExtra("member_id", 0));
    }

    @Test
    public void theCalendarListsTheEventsByDate() throws Exception {
        CalendarActivity activity = open("calendar");
        assertEquals("Calendar", activity.getTitle().toString());
        Host.await(() -> activity.tabLayout.getTabCount() == 2 && days(activity).size() > 0 && days(activity).get(0).getListAdapter().getCount() == 2);
        assertEquals(today("EEEE, MMMM d"), activity.tabLayout.getTabAt(0).getText().toString());
        tapRow(days(activity).get(0).getListView(), "Opening Keynote");
        assertEquals(401L, next(activity, EventActivity.class).getLongExtra("event_id", 0));
    }

    @Test
    public void thePostersAreListedSearchedAndOpened() throws Exception {
        PosterListActivity activity = open("posters");
        ListView posters = activity.posterListFragment.getListView();
        Host.await(() -> posters.getAdapter().getCount() == 1);
        assertTrue(rows(posters), rows(posters).contains("Edge AI Poster"));
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("keynote", false);
        Host.await(() -> posters.getAdapter().getCount() == 0);
        ((SearchView) search.getActionView()).setQuery("edge", false);
        Host.await(() -> posters.getAdapter().getCount() == 1);
        tapRow(posters, "Edge AI Poster");
        assertEquals(404L, next(activity, EventActivity.class).getLongExtra("event_id", 0));
    }

    static void scan(PersonCheckInActivity activity, String code) throws Exception {
        // The camera's decoded frame is the host's part: it reaches the callback the screen gave the scanner.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(activity.scanner)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void scannedAttendeesAreEachCheckedInAndUploadedAndAnUnknownCodeIsTold() throws Exception {
        EventActivity event = start(new Intent(app, EventActivity.class).putExtra("event_id", 402L));
        Host.await(() -> event.eventName != null);
        event.onOptionsItemSelected(shadowOf(event).getOptionsMenu().findItem(R.id.menu_action_check_in));
        org.robolectric.android.controller.ActivityController<PersonCheckInActivity> screen = Robolectric.buildActivity(PersonCheckInActivity.class, next(event, PersonCheckInActivity.class)).setup();
        PersonCheckInActivity activity = screen.get();
        Host.await(() -> texts(activity.eventView).contains("Mobile Breakout"));
        scan(activity, "LEAD-102");
        Host.await(() -> texts(activity.getWindow().getDecorView()).contains("Scanned: Omar Haddad"));
        Host.fireAlarms();
        Host.await(() -> serverHas("check_ins", "kind", "event", "resource_id", "402", "attendee_id", "102"));
        scan(activity, "LEAD-103");
        Host.await(() -> texts(activity.getWindow().getDecorView()).contains("Scanned: Lee Chen"));
        Host.fireAlarms();
        Host.await(() -> serverHas("check_ins", "resource_id", "402", "attendee_id", "103") && serverHas("check_ins", "resource_id", "402", "attendee_id", "102"));
        scan(activity, "LEAD-102"); // already checked in: told as scanned, not as an error
        Host.await(() -> texts(activity.getWindow().getDecorView()).contains("Scanned: Omar Haddad") && !texts(activity.getWindow().getDecorView()).contains("Lee Chen"));
        scan(activity, "NOBODY");
        Host.await(() -> texts(activity.getWindow().getDecorView()).contains("Error: Unknown badge id."));

        // A check-in that ends while the screen is paused leaves the camera closed.
        org.robolectric.android.util.concurrent.PausedExecutorService checking = Host.holdBackgroundWork();
        scan(activity, "LEAD-103");
        screen.pause();
        org.robolectric.shadows.ShadowLog.clear();
        checking.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(Host.cameraResumed());
    }

    @Test
    public void aLocationOpensTheMapOrAGeoLinkOrSaysThereIsNoMap() throws Exception {
        EventActivity poster = start(new Intent(app, EventActivity.class).putExtra("event_id", 404L));
        Host.await(() -> poster.eventName != null);
        tap(poster.findViewById(R.id.event_location), "Hotel Lobby").performClick();
        Intent lobby = next(poster, LocationActivity.class);
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode("20 Park Ave\nNew York, NY 10016")));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "Maps";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(geo, maps);
        LocationActivity address = start(lobby);
        Host.await(address::isFinishing);
        assertEquals(geo.getData(), shadowOf(address).getNextStartedActivity().getData());

        LocationActivity hall = start(new Intent(app, LocationActivity.class).putExtra("location_id", 1L));
        Host.await(hall::isFinishing);
        Intent map = next(hall, MapActivity.class);
        assertEquals(1L, map.getLongExtra("map_id", 0));
        assertEquals(1L, map.getLongExtra("location_id", 0));

        LocationActivity garden = start(new Intent(app, LocationActivity.class).putExtra("location_id", 5L));
        Host.await(garden::isFinishing);
        assertEquals(app.getString(R.string.no_map_app), ShadowToast.getTextOfLatestToast());
    }
}
