/*
 * Links events of one gathering to entries in the device calendar: inserts, finds and deletes
 * calendar events through CalendarContract and records each pairing of gathering event, calendar
 * event and local calendar in LocalCalendarEventProvider under gatheringId. The preferred calendar
 * id is kept as a string in the "application" shared preferences, and a calendar id of 0 means
 * none chosen, which makes the add, remove and lookup methods return false. Reads need
 * READ_CALENDAR and writes WRITE_CALENDAR; when one is missing, the methods skip the provider call
 * rather than ask for the permission.
 */
package com.zenmebex.android.util;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import com.zenmebex.android.data.providers.LocalCalendarEventProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarManager {
  /**
   * Scopes every mapping query, insert and delete to this gathering's content Uri.
   */
  long gatheringId;

  public CalendarManager(long gatheringId) {
    this.gatheringId = gatheringId;
  }

  // Calendar helpers

  public long getPreferredCalendar(Context context) {
    SharedPreferences sp = context.getSharedPreferences("application", Context.MODE_PRIVATE);
    PreferencesHelper preferencesHelper = new PreferencesHelper(context, sp);
    String calendarId = preferencesHelper.getString("local-calendar-id");
    // A missing preference yields 0, the no-calendar value; a stored value that isn't a base-10
    // number makes parseLong throw.
    return calendarId != null ? Long.parseLong(calendarId, 10) : 0;
  }

  public void setPreferredCalendar(Context context, String calendarId) {
    SharedPreferences sp = context.getSharedPreferences("application", Context.MODE_PRIVATE);
    PreferencesHelper preferencesHelper = new PreferencesHelper(context, sp);
    preferencesHelper.put("local-calendar-id", calendarId);
    preferencesHelper.commit();
  }

  protected long getLocalCalendarEventId(Context context, long gatheringEventId, long localCalendarId) {
    String where = "gathering_event_id = ? AND local_calendar_id = ?";
    String[] selectionArgs = new String[] {String.valueOf(gatheringEventId), String.valueOf(localCalendarId)};
    Cursor cursor = context.getContentResolver().query(LocalCalendarEventProvider.getContentUri(gatheringId),
            new String[] {"calendar_event_id"}, where, selectionArgs, null);
    long calendarEventId = 0;
    // If several mapping rows match, the last one read wins; no row or a null cursor leaves 0,
    // which callers treat as not added.
    while (cursor != null && cursor.moveToNext()) {
      calendarEventId = cursor.getLong(0);
    }
    if (cursor != null) cursor.close();
    return calendarEventId;
  }

  public boolean calendarHasEvent(Context context, long gatheringEventId, long localCalendarId) {
    if (localCalendarId == 0) return false;
    long eventId = getLocalCalendarEventId(context, gatheringEventId, localCalendarId);
    if (eventId == 0) return false;
    Uri eventUri = ContentUris.withAppendedId(
      CalendarContract.Events.CONTENT_URI, eventId);

    // Without read permission the event can't be checked, so it is reported as absent.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) return false;
    Cursor cursor = context.getContentResolver().query(eventUri, new String[] { CalendarContract.Events._ID, CalendarContract.Events.TITLE }, null, null, null);

    boolean hasEvent = false;
    // The query on a single event Uri counts whether that event is still in the system calendar,
    // so an event removed there reads as absent even while its mapping row remains.
    if (cursor != null && cursor.getCount() == 1) {
      hasEvent = true;
    }
    if (cursor != null) cursor.close();
    return hasEvent;
  }

  public boolean addEventToCalendar(Context context, long gatheringEventId, long localCalendarId, HashMap theEvent) {
    if (localCalendarId == 0) return false;

    String location = null;
    if (theEvent.get("location") != null) {
      location = String.valueOf(theEvent.get("location"));
    }

    Date startsAt = (Date)theEvent.get("starts_at");
    Date endsAt = (Date)theEvent.get("ends_at");
    String timeZone = String.valueOf(theEvent.get("time_zone"));

    // Both times go through Calendar only to get epoch milliseconds, which is what DTSTART and
    // DTEND take.
    Calendar cal = Calendar.getInstance();
    cal.setTime(startsAt);
    long startTime = cal.getTimeInMillis();

    cal = Calendar.getInstance();
    cal.setTime(endsAt);
    long endTime = cal.getTimeInMillis();

    ContentValues values = new ContentValues();
    values.put(CalendarContract.Events.CALENDAR_ID, localCalendarId);
    values.put(CalendarContract.Events.DTSTART, startTime);
    values.put(CalendarContract.Events.DTEND, endTime);
    values.put(CalendarContract.Events.TITLE, String.valueOf(theEvent.get("title")));
    if (location != null) {
      values.put(CalendarContract.Events.EVENT_LOCATION, location);
    }
    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);


    // The method returns true once a calendar is chosen; the system insert and the mapping row are
    // written only when WRITE_CALENDAR is granted.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
      Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
      // get the event ID that is the last element in the Uri
      long eventID = 0;
      if (uri != null) {
        // The new event id is the last segment of the returned Uri; if no Uri comes back the
        // mapping is stored with 0, which later lookups read as no event.
        eventID = Long.parseLong(uri.getLastPathSegment());
      }
      ContentValues contentValues = new ContentValues();
      contentValues.put("gathering_event_id", gatheringEventId);
      contentValues.put("calendar_event_id", eventID);
      contentValues.put("local_calendar_id", localCalendarId);
      context.getContentResolver().insert(LocalCalendarEventProvider.getContentUri(gatheringId), contentValues);
    }

    return true;
  }

  public boolean removeEventFromCalendar(Context context, long gatheringEventId, long localCalendarId) {
    if (localCalendarId == 0) return false;

    long localCalendarEventId = getLocalCalendarEventId(context, gatheringEventId, localCalendarId);
    if (localCalendarEventId == 0) return false;

    // The system event is deleted first, then every mapping row for this event and calendar, so
    // the pairing won't be found again.
    context.getContentResolver().delete(ContentUris.withAppendedId(
      CalendarContract.Events.CONTENT_URI, localCalendarEventId), null, null);

    String where = "gathering_event_id = ? AND local_calendar_id = ?";
    String[] selectionArgs = new String[] {String.valueOf(gatheringEventId), String.valueOf(localCalendarId)};
    context.getContentResolver().delete(LocalCalendarEventProvider.getContentUri(gatheringId), where, selectionArgs);

    return true;
  }

  public ArrayList<String[]> getLocalCalendars(Context context, long calendarId) {
    ArrayList<String[]> calendars = new ArrayList<String[]>();

    String condition = null;
    String[] selectionArgs = null;
    // A positive id limits the query to that calendar; 0 or less lists all calendars.
    if (calendarId > 0) {
      selectionArgs = new String[] {String.valueOf(calendarId)};
      condition = CalendarContract.Calendars._ID + " = ?";
    }

    // Without READ_CALENDAR the list comes back empty.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
      Cursor calendarCursor = context.getContentResolver().query(
          CalendarContract.Calendars.CONTENT_URI,
          new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME},
          condition,
          selectionArgs,
          null);

      while (calendarCursor != null && calendarCursor.moveToNext()) {
        long calId = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
        String displayName = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
        // Each entry is a pair of calendar id as text and display name.
        calendars.add(new String[]{String.valueOf(calId), displayName});
      }
      if (calendarCursor != null) calendarCursor.close();
    }
    return calendars;
  }
}
