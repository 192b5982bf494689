/*
 * Shows credit awards in a tab bar: queryTabs gives one tab row per distinct award label, and puts
 * a Total Credits row first when there is more than one label. getTabFragment gives each row a
 * list fragment that gets the row's identifier as labelCondition. PagedMyCreditsListFragment
 * treats the Total Credits identifier as no filter, and MyCreditsListFragment is returned as the
 * null fragment. Menu actions either reload the credit_awards resource or ask the server to email
 * a report, each in a background task.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.providers.CreditAwardProvider;
import com.zenmebex.android.fragments.AbstractCreditAwardListFragment;
import com.zenmebex.android.fragments.SearchableCreditAwardListFragment;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Credit awards shown as a total tab and one tab per distinct award label, plus search, refresh
 * and an email export.
 */
public class MyCreditsListActivity extends SearchableTabBarActivity<SearchableCreditAwardListFragment> {
    public MyCreditsListActivity() {
        super("my_credits", R.menu.my_credits_menu, true);
    }

    @Override
    Cursor queryTabs() {
        List<Cursor> cursors = new ArrayList<>();
        // Each distinct label is both a tab's identifier and its title, sorted ascending.
        Cursor cursor = getContentResolver().query(
                CreditAwardProvider.getContentUri(getActiveGathering().getId()),
                new String[]{ "DISTINCT label AS tab_identifier", "label AS tab_label"},
                null, null, "label ASC");
        // With one label or none, no label tabs are produced and the cursor is closed here, e.g.
        // labels A and B give the rows Total Credits, A, B, but a single label A gives no rows.
        if (cursor != null && cursor.getCount() > 1) {
            // The total tab comes first, with the "source" column added to the tab columns. Its
            // identifier "Total Credits" leaves its list unfiltered.
            MatrixCursor totalCreditsCursor = new MatrixCursor(new String[] { "tab_identifier", "tab_label", "source" });
            totalCreditsCursor.addRow(new Object[] { "Total Credits", "Total Credits", null });
            cursors.add(totalCreditsCursor);
            cursors.add(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
        // An empty list becomes a one-slot array holding null, so MergeCursor always gets an
        // array; it skips null entries, so the result then has zero rows.
        return new MergeCursor(cursors.toArray(new Cursor[cursors.size() > 0 ? cursors.size() : 1]));
    }


    @Override
    Fragment getTabFragment(String tabIdentifier, String tabTitle, Cursor cursor) {
        // Each tab gets a new paged fragment, and only the identifier is passed on, as
        // labelCondition.
        Fragment listFragment = new PagedMyCreditsListFragment();
        Bundle args = new Bundle();
        args.putString("labelCondition", tabIdentifier);
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    public Fragment getNullFragment() {
        return new MyCreditsListFragment();
    }

    @Override
    protected SearchableCreditAwardListFragment getSearchFragment() {
        return new SearchableCreditAwardListFragment();
    }

    /**
     * Reloads the gathering configuration's credit_awards dependency in the background, with the
     * given resources and content resolver, and shows the progress spinner meanwhile.
     */
    private class RefreshCreditAwards extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getGatheringConfiguration().getResourceDependency("credit_awards").load(getResources(), getContentResolver());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setSupportProgressBarIndeterminateVisibility(false);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Posts an empty body to the credit_awards URI plus /email_report and reports the outcome in a
     * dialog. AsyncTask.Status serves as a two-valued result: FINISHED for success and PENDING for
     * anything else.
     */
    private class EmailReportExporter extends AsyncTask<Void, Void, Status> {
        Context context;

        public EmailReportExporter(Context context) {
            this.context = context;
        }

        @Override
        protected Status doInBackground(Void... params) {
            int responseCode = 0;
            Endpoint endpoint = getActiveGathering().getEndpoint();
            Response response = null;
            try {
                URI exportUri = getGatheringConfiguration().getResourceUri("credit_awards");
                // The suffix is joined to the string form, so a URI ending in /credit_awards
                // becomes .../credit_awards/email_report; a URISyntaxException or IOException
                // leaves the code at 0.
                response = endpoint.post(new URI(exportUri.toString() + "/email_report"), GsonRequestBody.createFromObject(null));
                responseCode = response.code();
            } catch (IOException | URISyntaxException e) {
                Log.printStackTrace(e);
            } finally {
                 if (response != null) {
                     response.body().close();
                 }
            }

            // e.g. 200 or 204 gives FINISHED, while 401, 500 or 0 after an exception gives
            // PENDING.
            return (responseCode >= 200 && responseCode < 300) ? Status.FINISHED : Status.PENDING;
        }

        @Override
        protected void onPostExecute(Status result) {
            super.onPostExecute(result);
            // A rotation or close during the request destroyed this activity and its window.
            if (isDestroyed()) return;

            // Uses the context given at construction, which onOptionsItemSelected passes as this
            // activity.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.DialogTheme_Style_Light);
            if (result == Status.FINISHED) {
                alertBuilder.setTitle("Report Sent");
                alertBuilder.setMessage("Your report has been sent to your email address!");
            } else {
                alertBuilder.setTitle("Error");
                alertBuilder.setMessage("Your report was not sent. Are you logged in as an attendee?");
            }
            // The empty listener leaves the button only to dismiss the dialog.
            alertBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertBuilder.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh: {
                // Each press starts a new task; nothing stops a second refresh while one is
                // running.
                new RefreshCreditAwards().execute();
                return true;
            }
            case R.id.action_export: {
                new EmailReportExporter(this).execute();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Unfiltered list with a chart, returned by getNullFragment; it adds no query conditions.
     */
    public static final class MyCreditsListFragment extends AbstractCreditAwardListFragment {

        @Override
        protected void prepareQuery(Bundle arguments, List<String> projection, List<String> selectionClause, List<String> selectionArgs, List<String> sortColumns) {
            // No alterations
        }

        @Override
        protected void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            super.onLoadFinished(loader, data);
            // The chart is rebuilt from the same cursor as the list each time a load finishes.
            loadChartData(data);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // The chart view is added to the view the base class inflated before it is returned.
            addChartView(inflater, view);

            return view;
        }
    }

    /**
     * Per-tab list with a chart, filtered by the labelCondition argument that getTabFragment sets.
     */
    public static final class PagedMyCreditsListFragment extends AbstractCreditAwardListFragment {
        @Override
        protected void prepareQuery(Bundle arguments, List<String> projection, List<String> selectionClause, List<String> selectionArgs, List<String> sortColumns) {
            String labelCondition = arguments.getString("labelCondition");
            // A missing argument and the Total Credits identifier both leave the query unfiltered;
            // any other label adds one bound condition, e.g. "Workshop" adds label = ? with
            // "Workshop".
            if (labelCondition != null && !labelCondition.equals("Total Credits")) {
                selectionClause.add("label = ?");
                selectionArgs.add(labelCondition);
            }
        }

        @Override
        protected void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            super.onLoadFinished(loader, data);
            // Rebuilds the chart from this tab's filtered cursor, so it matches the tab's list.
            loadChartData(data);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            addChartView(inflater, view);

            return view;
        }
    }
}
