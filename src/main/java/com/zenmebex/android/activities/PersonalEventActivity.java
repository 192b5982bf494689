/*
 * Runs the add/edit form for a personal schedule event in the active gathering, storing it through
 * the personal-event content provider. A positive "personal_event_id" extra selects edit mode,
 * where a loader fills the fields from the stored row. Otherwise the form starts empty. The date
 * and time pickers and the loader put the chosen Date into each field's view tag, and those tags,
 * not the visible text, are what validation and saving read. Saving or deleting builds
 * ContentValues through the inner PersonalEvent, updates or inserts the row, stamps it dirty and
 * schedules an upload.
 */
package com.zenmebex.android.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zenmebex.android.R;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.PersonalEventProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.TimeFormats;
import com.zenmebex.android.util.UploadManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class PersonalEventActivity extends FeatureActivity {

  /**
   * Built with the gathering's time zone, so shown text and sort strings follow that zone rather
   * than the device zone.
   */
  ServerDateTimeFormatter dateTimeFormatter;
  /**
   * 0 means a new event and a positive value is a row id; it picks update or insert, delete
   * visibility and the tracking strings.
   */
  long personalEventId;
  /**
   * Comes from the loaded row, or is generated when a new row is inserted; it stays null until
   * then.
   */
  String uuid;
  /**
   * Filled from the loaded row's "_id" column.
   */
  long entityId;
  EditText nameView;
  EditText startDateView;
  EditText startTimeView;
  EditText endDateView;
  EditText endTimeView;
  EditText descriptionView;

  public PersonalEventActivity() {
    super("schedule", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.personal_event_add_view);

    dateTimeFormatter = new ServerDateTimeFormatter(getActiveGathering().getTimeZone());
    // Defaults to 0 when the extra is missing, which puts the screen in create mode.
    personalEventId = getIntent().getLongExtra("personal_event_id", 0);
    nameView = (EditText) findViewById(R.id.personal_event_name);
    startDateView = (EditText) findViewById(R.id.personal_event_start_date);
    startTimeView = (EditText) findViewById(R.id.personal_event_start_time);
    endDateView = (EditText) findViewById(R.id.personal_event_end_date);
    endTimeView = (EditText) findViewById(R.id.personal_event_end_time);
    descriptionView = (EditText) findViewById(R.id.personal_event_description);

    startDateView.setOnClickListener(new DateFieldClickListener(startDateView));
    endDateView.setOnClickListener(new DateFieldClickListener(endDateView));

    startTimeView.setOnClickListener(new TimeFieldClickListener(startTimeView));
    endTimeView.setOnClickListener(new TimeFieldClickListener(endTimeView));

    // Only existing events are loaded; a new event keeps empty fields and null tags.
    if (personalEventId > 0) {
      // The extras are passed as loader args, but the query itself reads the personalEventId
      // field.
      getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), new PersonalEventLoader(this));
    }
  }

  @Override
  String getTrackingScreen() {
    // For example, id 7 gives "personal_events/edit" and id 0 gives "personal_events/new".
    return String.format("personal_events/%s", personalEventId > 0 ? "edit" : "new");
  }

  @Override
  String getTrackingTitle() {
    return String.format("Personal Events - %s", personalEventId > 0 ? "Edit" : "New");
  }

  @Override
  String getTrackingPath() {
    // Locale.US keeps the %d numbers in ASCII digits whatever the device locale is.
    return String.format(Locale.US, "/apps/%d/gatherings/%d/personal_events/%s", 2703, getActiveGathering().getId(), personalEventId > 0 ? "edit" : "new");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.personal_event, menu);
    // The delete action is shown only when an existing row is being edited.
    menu.findItem(R.id.menu_action_delete).setVisible(personalEventId > 0);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.menu_action_save:
        // A field counts as filled only once a picker or the loader has set its tag; typed text
        // alone is not checked.
        if(startDateView.getTag() == null || startTimeView.getTag() == null) {
          Snackbar.make(getAboveContentView(), "Start Date and Time are required", Snackbar.LENGTH_LONG).show();
        } else if(endDateView.getTag() == null || endTimeView.getTag() == null) {
          Snackbar.make(getAboveContentView(), "End Date and Time are required", Snackbar.LENGTH_LONG).show();
        } else if(getEndTime().before(getStartTime())) {
          Snackbar.make(getAboveContentView(), "End Date is before Start Date", Snackbar.LENGTH_LONG).show();
        } else {
          // The content resolver write returns before finish() closes the screen.
          updateOrCreatePersonalEvent(false);
          finish();
        }
        return true;
      case R.id.menu_action_delete:
        // Deleting an unsaved event writes nothing and just closes the form.
        if(personalEventId > 0) {
          updateOrCreatePersonalEvent(true);
        }
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Returns a calendar in the gathering's zone, set to the given date, or to the current time when
   * the date is null.
   */
  public Calendar getCalendar(@Nullable Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone(getActiveGathering().getTimeZone());
    if(date != null) {
      cal.setTime(date);
    }
    return cal;
  }

  // Combines the day from the date field with the time of day from the time field.
  Date getStartTime() {
    // The year, month and day are copied from the date tag onto the time tag's calendar, which
    // keeps its hour and minute. For example, a date tag at midnight of day D and a time tag at
    // 14:30 on another day give 14:30 on day D.
    Calendar date = getCalendar((Date) startDateView.getTag());
    Calendar time = getCalendar((Date) startTimeView.getTag());
    time.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    return time.getTime();
  }

  /**
   * Works like getStartTime, using the end fields.
   */
  Date getEndTime() {
    Calendar date = getCalendar((Date) endDateView.getTag());
    Calendar time = getCalendar((Date) endTimeView.getTag());
    time.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    return time.getTime();
  }

  /**
   * A null date is ignored and leaves the old tag and text in place; the tag holds the full Date
   * and the text shows only "yyyy, MMM d".
   */
  void setDate(EditText dateView, Date date) {
    if(date != null) {
      dateView.setTag(date);
      dateView.setText(dateTimeFormatter.format(date, "yyyy, MMM d"));
    }
  }

  /**
   * The text shows the time of day in "h:mm a" form, for example "2:05 PM", in the gathering's
   * zone.
   */
  void setTime(EditText timeView, Date date) {
    if(date != null) {
      timeView.setTag(date);
      timeView.setText(dateTimeFormatter.format(date, "h:mm a"));
    }
  }

  ContentValues getContentValues() {
    // For a new event uuid is still null here; updateOrCreatePersonalEvent then writes a generated
    // value over it.
    PersonalEvent event = new PersonalEvent(uuid, nameView.getText().toString(), getStartTime(), getEndTime(), descriptionView.getText().toString());
    return event.toContentValues();
  }

  /**
   * Holds one event's values and turns them into provider column values.
   */
  class PersonalEvent {
    private final String uuid;
    private final String name;
    private final Date startsAt;
    private Date endsAt;
    private String description;

    public PersonalEvent(String uuid, String name, Date startsAt, Date endsAt, String description) {
      this.uuid = uuid;
      this.name = name;
      this.startsAt = startsAt;
      this.endsAt = endsAt;
      this.description = description;
    }

    ContentValues toContentValues() {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", name);
      cv.put("description", description);
      // The display patterns are string resource ids chosen per gathering.
      TimeFormats formats = TimeFormats.getFormats(getActiveGathering());

      if(startsAt != null) {
        // starts_at uses the server format, while sort_starts_at uses zero-padded
        // "yyyy-MM-dd-HH:mm" in the gathering zone, so sorting these strings as text gives time
        // order.
        cv.put("starts_at", DateFormats.getServerFormat().format(startsAt));
        // "time" holds the start–end range text that buildTime makes.
        cv.put("time", buildTime(dateTimeFormatter, formats));
        cv.put("day", dateTimeFormatter.format(startsAt, getResources().getString(formats.get(TimeFormats.FormatName.weekdayMonthDay))));
        cv.put("sort_starts_at", dateTimeFormatter.format(startsAt, "yyyy-MM-dd-HH:mm"));
      }

      if(endsAt != null) {
        cv.put("ends_at", DateFormats.getServerFormat().format(endsAt));
        cv.put("sort_ends_at", dateTimeFormatter.format(endsAt, "yyyy-MM-dd-HH:mm"));
      }

      return cv;
    }

    String buildTime(ServerDateTimeFormatter formatter, TimeFormats formats) {
      StringBuilder builder = new StringBuilder();
      // Formats the start with the gathering's hourMinute pattern and, when there is an end, adds
      // " - " and the end in the same pattern.
      builder.append(formatter.format(startsAt, getResources().getString(formats.get(TimeFormats.FormatName.hourMinute))));

      if(endsAt != null) {
        builder.append(" - ");
        builder.append(formatter.format(endsAt, getResources().getString(formats.get(TimeFormats.FormatName.hourMinute))));
      }

      return builder.toString();
    }
  }

  /**
   * Saves the form as an update or an insert. When remove is true the same write only marks the
   * row as removed; no row is deleted.
   */
  private void updateOrCreatePersonalEvent(boolean remove) {
    // One timestamp is shared by dirty_at and removed_at, so both record the same moment.
    String timeStamp = DateFormats.getServerFormat().format(new Date());
    ContentValues contentValues = getContentValues();
    contentValues.put("dirty_at", timeStamp);

    if (remove) {
      contentValues.put("removed_at", timeStamp);
    } else {
      // An explicit null clears any earlier removal mark when the row is saved again.
      contentValues.putNull("removed_at");
    }

    if (personalEventId > 0) {
      String where = "id = ?";
      String[] args = new String[]{String.valueOf(personalEventId)};

      getContentResolver().update(PersonalEventProvider.getContentUri(getActiveGathering().getId()), contentValues, where, args);
    } else {
      // A random UUID in upper case; it is also stored in the field.
      uuid = String.valueOf(UUID.randomUUID()).toUpperCase();
      contentValues.put("uuid", uuid);

      Uri newUri = getContentResolver().insert(PersonalEventProvider.getContentUri(getActiveGathering().getId()), contentValues);
      // parseId reads the id at the end of the returned Uri. Keeping it means a later save from
      // this same screen updates the row instead of inserting a second one.
      personalEventId = ContentUris.parseId(newUri);
    }

    UploadManager.scheduleUpload(this);
  }

  /**
   * One instance serves each date field, so the picker's result goes back to the field that opened
   * it.
   */
  class DateFieldClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private EditText field;

    public DateFieldClickListener(EditText field) {
      this.field = field;
    }

    @Override
    public void onClick(View v) {
      // The picker opens on the field's current date, or on today when no date has been set.
      Calendar cal = getCalendar((Date) field.getTag());

      new DatePickerDialog(PersonalEventActivity.this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
      Calendar cal = getCalendar(null);
      // Stores midnight of the chosen day in the gathering zone; only its year, month and day are
      // read later.
      cal.set(year, month, day, 0, 0);
      setDate(field, cal.getTime());
    }
  }

  class TimeFieldClickListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    private EditText field;

    public TimeFieldClickListener(EditText field) {
      this.field = field;
    }

    @Override
    public void onClick(View v) {
      Calendar cal = getCalendar((Date) field.getTag());

      // false asks for a 12-hour picker, which matches the "h:mm a" text.
      new TimePickerDialog(PersonalEventActivity.this, this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
      Calendar cal = getCalendar(null);
      // The day is today's; only hour and minute matter, because getStartTime and getEndTime put
      // in the day from the date field.
      cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hour, minute);
      cal.set(Calendar.SECOND, 0);
      setTime(field, cal.getTime());
    }
  }

  /**
   * Loads the single row with the current personalEventId and fills the form from it.
   */
  private class PersonalEventLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    Context context;

    public PersonalEventLoader(Context context) {
      this.context = context;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      String[] projection = {
              "_id",
              "uuid",
              "name",
              "description",
              "starts_at",
              "ends_at"
      };
      String where = "id = ?";
      String[] whereArgs = new String[] { String.valueOf(personalEventId) };

      return new CursorLoader(context, PersonalEventProvider.getContentUri(getActiveGathering().getId()), projection, where, whereArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      // When no row matches, the fields and tags stay empty.
      if (cursor.moveToFirst()) {
        CursorHelper helper = new CursorHelper(cursor);
        uuid = helper.getString("uuid");
        entityId = helper.getLong("_id");
        nameView.setText(helper.getString("name"));
        descriptionView.setText(helper.getString("description"));
        // The same starts_at and ends_at values feed both the date and the time field. A
        // ParseException skips the remaining setters, and the fields set before it keep their
        // values.
        try {
          setDate(startDateView, helper.getDate("starts_at"));
          setTime(startTimeView, helper.getDate("starts_at"));
          setDate(endDateView, helper.getDate("ends_at"));
          setTime(endTimeView, helper.getDate("ends_at"));
        } catch (ParseException ignore) {
        }
      }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
  }

}
