/*
 * Scans attendee badges with the camera and records each scanned person as checked in to one
 * event. onCreate requests camera permission on newer Android versions and, when the intent
 * carries an event id, loads that event into the header view through EventLoader and
 * SimpleViewAdapter. Each decoded barcode vibrates the device and starts CheckInPersonTask, which
 * pauses the scanner, looks up the attendee by lead code, inserts a check-in row and schedules an
 * upload. When the task ends it shows its message in a snackbar and resumes scanning. onPause and
 * onResume pause and resume the scanner along with the screen.
 */
package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.ArrayUtils;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.PermissionManager;
import com.zenmebex.android.util.SimpleViewAdapter;
import com.zenmebex.android.util.UploadManager;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteException;

public class PersonCheckInActivity extends FeatureActivity {
    /**
     * Parallel to CHECKIN_PREVIEW_VIEW_IDS: the column at each index is shown in the view at the
     * same index, so "day_time" goes to R.id.event_time.
     */
    public static final String[] CHECKIN_PREVIEW_DISPLAY_COLUMNS = new String[] {
            "name",
            "day_time",
            "location_name"
    };

    public static final int[] CHECKIN_PREVIEW_VIEW_IDS = new int[] {
            R.id.event_list_name,
            R.id.event_time,
            R.id.event_location
    };

    /**
     * Text color per preview view id; a HashMap with Integer keys is kept, so the lint hint for
     * sparse arrays is suppressed.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, ColorMap.TextColor> CHECKIN_PREVIEW_TEXT_COLORS = new HashMap<>();

    static {
        CHECKIN_PREVIEW_TEXT_COLORS.put(R.id.event_list_name, ColorMap.TextColor.PRIMARY);
        CHECKIN_PREVIEW_TEXT_COLORS.put(R.id.event_time, ColorMap.TextColor.SECONDARY);
        CHECKIN_PREVIEW_TEXT_COLORS.put(R.id.event_location, ColorMap.TextColor.TERTIARY);
    }

    @BindView(R.id.scanner) BarcodeView scanner;
    @BindView(R.id.event_view) LinearLayout eventView;
    SimpleViewAdapter eventViewAdapter;
    /**
     * Stays 0 when the intent has no "event_id" extra; the task then records nothing and shows no
     * message.
     */
    private long eventId;

    public PersonCheckInActivity() {
        super("attendees", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime camera permission exists only from Android 6.0 on, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.requestCameraPermission(this, 103);
        }

        setContentView(R.layout.activity_person_check_in);
        setTitle("Check In");

        // Without an event id neither the adapter nor the loader is created, so the event header
        // stays empty.
        if (getIntent().hasExtra("event_id")) {
            this.eventId = getIntent().getLongExtra("event_id", 0);

            eventViewAdapter = new SimpleViewAdapter(this, eventView,
                    getGatheringDesign().getColors(),
                    CHECKIN_PREVIEW_TEXT_COLORS,
                    CHECKIN_PREVIEW_DISPLAY_COLUMNS,
                    CHECKIN_PREVIEW_VIEW_IDS);

            // Load the event shown above the scanner.
            getLoaderManager().initLoader(1, getIntent().getExtras(), new EventLoader());
        }

        // Continuous decoding reports every code it reads; each report starts a task whose
        // onPreExecute pauses the scanner at once, so the same badge is not handled again while
        // its check-in runs.
        scanner.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Vibrator v = (Vibrator) PersonCheckInActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                // A 200 ms vibration confirms each read.
                v.vibrate(200);
                new CheckInPersonTask(result.getText()).execute();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });

    }

    @Override
    protected void applyDesignCustomizations() {
        super.applyDesignCustomizations();

    }

    @Override
    protected void onPause() {
        // Stops the camera preview while the screen is not in front; onResume restarts it.
        scanner.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.resume();
    }

    class EventLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reads the event id from the intent extras handed to initLoader, defaulting to 0, and
            // scopes the URI to the active gathering.
            Uri uri = EventProvider.getContentUri(
                    getActiveGathering().getId(), args.getLong("event_id", 0));
            // Adds "day_time" to the event projection because the preview displays that column.
            String[] projection = ArrayUtils.append(EventListLoader.EVENTS_PROJECTION,
                    "day_time");
            return new CursorLoader(PersonCheckInActivity.this, uri, projection, null, null,
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            eventViewAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor from the adapter when the loader resets it.
            eventViewAdapter.swapCursor(null);
        }
    }

    private class CheckInPersonTask extends AsyncTask<Void, Void, Void> {
        /**
         * leadCode is the raw barcode text; message stays null unless there is something to show.
         */
        private String leadCode;
        private String message;

        public CheckInPersonTask(String leadCode) {
            this.leadCode = leadCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scanner.pause();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String[] display = new String[]{
                    "attendees._id",
                    "full_name"
            };

            long gatheringId = getActiveGathering().getId();

            // Finds the attendee whose lead code equals the scanned text, passed as a bound query
            // argument.
            final Cursor cursor = getContentResolver().query(
                    AttendeeProvider.getContentUri(gatheringId),
                    display,
                    "lead_code = ?",
                    new String[]{leadCode},
                    null
            );

            // Without a positive event id the attendee is not checked in and no message is set.
            if (cursor != null && eventId > 0) {
                // Only the first matching attendee is checked in; no match reports an unknown
                // badge.
                if (cursor.moveToFirst()) {
                    CursorHelper attendee = new CursorHelper(cursor);
                    final String fullName = attendee.getString("full_name");
                    // Set before the insert and kept when the insert succeeds.
                    message = String.format("Scanned: %s", fullName);

                    // The same server-format time fills both checked_in_at and dirty_at.
                    String timestamp = DateFormats.getServerFormat().format(new Date());

                    // A capacity of 5 matches the five values put below.
                    ContentValues checkInValues = new ContentValues(5);
                    checkInValues.put("attendee_id", attendee.getLong("_id"));
                    checkInValues.put("kind", "event");
                    checkInValues.put("resource_id", eventId);
                    checkInValues.put("checked_in_at", timestamp);
                    checkInValues.put("dirty_at", timestamp);
                    try {
                        getContentResolver().insert(
                            CheckInProvider.getContentUri(gatheringId),
                            checkInValues);
                        // Runs only when the insert above succeeded.
                        UploadManager.scheduleUpload(PersonCheckInActivity.this);
                    }
                    catch (SQLiteException ex) {
                        // The provider also refuses a check-in that is already stored; only one
                        // that is not stored is reported.
                        Cursor stored = getContentResolver().query(CheckInProvider.getContentUri(gatheringId), new String[]{"_id"},
                            "kind = 'event' AND resource_id = ? AND attendee_id = ?",
                            new String[]{String.valueOf(eventId), String.valueOf(attendee.getLong("_id"))}, null);
                        // For example, rescanning a badge already checked in to this event keeps
                        // the "Scanned: …" message.
                        if (stored == null || stored.getCount() == 0) {
                            message = "Error: Check-in could not be saved.";
                        }
                        if (stored != null) stored.close();
                    }
                } else {
                    message = "Error: Unknown badge id.";
                }
                // The attendee cursor is closed on both branches here, and in the branch below
                // when no event id is set.
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The message is shown here, on the UI thread.
            if (message != null) Snackbar.make(getAboveContentView(), message, Snackbar.LENGTH_INDEFINITE).show();
            // Scanning resumes after every task, whether or not a check-in was recorded, unless the
            // screen was paused meanwhile; onResume resumes it then.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) scanner.resume();
        }
    }
}
