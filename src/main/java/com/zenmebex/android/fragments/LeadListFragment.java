/*
 * Shows a gathering's scanned leads in a list headed by a continuously decoding barcode scanner,
 * and turns each decoded code into a new lead row. The scanner view is built in onActivityCreated,
 * then paused and resumed with the fragment. Each decoded code vibrates the device and starts a
 * CreateLeadTask. The task pauses the scanner, inserts a placeholder row through the content
 * resolver off the main thread, schedules an upload when the insert succeeds, then resumes
 * scanning. The list reloads through a CursorLoader on the same provider URI, newest scan first.
 */
package com.zenmebex.android.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.LeadActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.TimeFormats;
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

public class LeadListFragment extends BasicListFragment {

    /**
     * Set in onActivityCreated, which runs before onResume, so the lifecycle methods below find it
     * set; CreateLeadTask pauses and resumes this same view.
     */
    BarcodeView barcodeView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        barcodeView = new BarcodeView(getActivity());
        // Every decoded result starts its own task. The task pauses the scanner in onPreExecute,
        // which execute() runs before it returns, so one scan is handled at a time.
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(200);
                new CreateLeadTask(result.getText()).execute();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        // Sizes the scanner from the display height. For example, 1920 pixels gives a 640-pixel
        // header; integer division drops any remainder, so 1000 gives 333.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Scanner preview takes a third of the screen height
        int height = outMetrics.heightPixels / 3;
        barcodeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // As a list header, the scanner scrolls with the rows and takes position 0; the leads
        // follow it.
        getListView().addHeaderView(barcodeView);
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public ColoredCursorAdapter createListAdapter() {
        Map<Integer, ColorMap.TextColor> textColorMapping = new HashMap<>();
        textColorMapping.put(R.id.lead_name, ColorMap.TextColor.PRIMARY);
        textColorMapping.put(R.id.lead_organization, ColorMap.TextColor.SECONDARY);
        textColorMapping.put(R.id.lead_job_title, ColorMap.TextColor.TERTIARY);
        textColorMapping.put(R.id.lead_scanned_at, ColorMap.TextColor.BODY);

        String[] from = {"name", "organization", "job_title", "scanned_at"};
        ColoredCursorAdapter adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), textColorMapping, getActivity(), R.layout.lead_list_item, from, new int[]{R.id.lead_name, R.id.lead_organization, R.id.lead_job_title, R.id.lead_scanned_at}) {
            // Reporting never empty keeps the ListView from treating the list as empty when there
            // are no leads, so the list and its scanner header stay shown instead of any empty
            // view.
            @Override
            public boolean isEmpty() {
                return false;
            }
        };
        // Hides any bound view whose value is null or empty, for example a lead with no job title.
        // For scanned_at the binder fills in the formatted scanned_at string itself and returns
        // true; for other columns it returns false, so the adapter sets the text.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                String value = cursor.getString(columnIndex);
                view.setVisibility(!TextUtils.isEmpty(value) ? View.VISIBLE : View.GONE);
                if (view.getId() == R.id.lead_scanned_at ) {
                    ((TextView) view).setText(String.format(getResources().getString(R.string.scanned_at), value));
                    return true;
                }
                return false;
            }
        });
        return adapter;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition counts the header, so a tap on the scanner gives null and is ignored.
        Cursor listItem = (Cursor) l.getItemAtPosition(position);
        if (listItem == null) return;

        Intent intent = getListItemClickIntent(id);
        // LeadActivity learns which lead to show only from the lead_code extra; the intent from
        // getListItemClickIntent carries no row id.
        intent.putExtra("lead_code", listItem.getString(listItem.getColumnIndex("lead_code")));
        startActivity(intent);
    }

    @Override
    public Intent getListItemClickIntent(long id) {
        return new Intent(getActivity(), LeadActivity.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // lead_code is fetched for the click handler. The sort uses sort_scanned_at, the raw
        // server-format time the task stores, not the formatted scanned_at text shown in the rows.
        String[] projection = {BaseColumns._ID, "lead_code", "name", "organization", "job_title", "scanned_at"};
        return new CursorLoader(getActivity(), LeadProvider.getContentUri(getGathering().getId()), projection, null, null, "sort_scanned_at DESC");
    }

    /**
     * Its fields are set when it is constructed on the main thread while the fragment is attached,
     * so doInBackground never calls into the fragment.
     */
    private class CreateLeadTask extends AsyncTask<Void, Void, Void> {

        private final String code;
        // Taken while the fragment is attached; the insert may run after the user has left.
        private final Context appContext = getActivity().getApplicationContext();
        private final Gathering gathering = getGathering();
        /**
         * Stays null unless the lead is missing after a failed insert; it is written in
         * doInBackground and read in onPostExecute.
         */
        private String message;

        public CreateLeadTask(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barcodeView.pause();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // scannedAt is the current time in the server format. The formatter turns it into
            // display text in the gathering's time zone, using the month-day-year-hour-minute
            // pattern TimeFormats picks for this gathering.
            ServerDateTimeFormatter serverDateTimeFormatter = new ServerDateTimeFormatter(gathering.getTimeZone());
            String scannedAt = DateFormats.getServerFormat().format(new Date());
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", "Pending");
            contentValues.put("lead_code", code);
            String scannedAtFormatted = serverDateTimeFormatter.format(scannedAt,
                    appContext.getResources().getString(TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.monthDayYearHourMinute)));
            contentValues.put("scanned_at", scannedAtFormatted);
            // The raw timestamp goes into both sort_scanned_at and dirty_at; only scanned_at holds
            // the display text.
            contentValues.put("sort_scanned_at", scannedAt);
            contentValues.put("dirty_at", scannedAt);

            // An SQLiteException schedules no upload. The unique lead_code also refuses a code
            // scanned before; only a lead that is not stored is reported.
            try {
                appContext.getContentResolver().insert(LeadProvider.getContentUri(gathering.getId()), contentValues);
                UploadManager.scheduleUpload(appContext);
            } catch (SQLiteException e) {
                Cursor stored = appContext.getContentResolver().query(LeadProvider.getContentUri(gathering.getId(), code),
                        new String[]{BaseColumns._ID}, null, null, null);
                if (stored == null || stored.getCount() == 0) {
                    message = "Error: Lead could not be saved.";
                }
                // A null cursor counts as no stored row, and is the only case not closed.
                if (stored != null) stored.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Uses the application context, so the toast can still show after the user has left
            // the fragment.
            if (message != null) Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            // Resumes scanning whether or not the insert succeeded, unless the fragment was paused
            // meanwhile; onResume resumes it then.
            if (isResumed()) barcodeView.resume();
        }
    }
}
