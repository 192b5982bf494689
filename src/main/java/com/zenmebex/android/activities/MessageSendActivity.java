/*
 * Lets the user write a message and post it to a recipient from the active gathering's recipient
 * list. The recipient field suggests entries from RecipientProvider by name, organization or
 * title. Picking a suggestion, or an author id and kind from the intent that RecipientLoader
 * resolves to a name, sets recipientId, recipientKind and recipientName. onSendMessage checks
 * login, the chosen name, the subject and the body in that order, and focuses the first field that
 * fails. Only when every check passes does MessageTask post the Params object and show a dialog
 * based on the HTTP status.
 */
package com.zenmebex.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.RecipientProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UserTracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

public class MessageSendActivity extends Activity {
    /**
     * Row id that MessageTask sends; onSendMessage treats any value of 0 or below as no recipient.
     */
    long recipientId;
    /**
     * Sent with the id and also matched by RecipientLoader's query; null when the intent has no
     * author_kind and no suggestion was picked.
     */
    String recipientKind;
    // The name the field showed when the recipient was set; a preselected one starts with the empty
    // field.
    String recipientName = "";
    AutoCompleteTextView recipientEditText;
    EditText subjectEditText;
    EditText bodyEditText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 0 means no preselected recipient. Sending stays blocked until a suggestion is picked and
        // sets a positive id, and while the field shows another name than the recipient's.
        recipientId = getIntent().getLongExtra("author_id", 0);
        recipientKind = getIntent().getStringExtra("author_kind");
        setContentView(R.layout.message_send_view);

        recipientEditText = (AutoCompleteTextView) findViewById(R.id.recipient_edit_text);
        subjectEditText = (EditText) findViewById(R.id.subject_edit_text);
        bodyEditText = (EditText) findViewById(R.id.body_edit_text);

        // Maps each text view in the suggestion row layout to the theme colour role the adapter
        // applies to it.
        Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();
        textColors.put(R.id.attendee_list_name, ColorMap.TextColor.PRIMARY);
        textColors.put(R.id.attendee_list_organization, ColorMap.TextColor.SECONDARY);
        textColors.put(R.id.attendee_list_job_title, ColorMap.TextColor.TERTIARY);

        // The adapter starts with no cursor, and every cursor it shows comes from the filter
        // provider below; the from/to arrays bind name, organization and title to the row's three
        // text views.
        ColoredCursorAdapter adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), textColors,
                this, R.layout.attendee_autocomplete_item, null,
                new String[] { "name", "organization", "title" },
                new int[] { R.id.attendee_list_name, R.id.attendee_list_organization, R.id.attendee_list_job_title });
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint becomes empty, so the pattern is %% and every recipient of the
                // gathering matches.
                if (constraint == null) {
                    constraint = "";
                }
                // The cursor adapter needs _id, which also becomes the id passed to onItemClick;
                // kind is read back when a suggestion is picked.
                final String[] projection = new String[] { "_id", "name", "organization", "title", "kind" };
                // The typed text is wrapped as %text% and bound three times, so typing "ann"
                // matches any row whose name, organization or title contains "ann"; the text goes
                // in as arguments, not into the clause, and the null sort order leaves the row
                // order unset.
                return getContentResolver().query(RecipientProvider.getContentUri(getActiveGathering()
                            .getId()), projection,
                        "name LIKE ? OR organization LIKE ? OR title LIKE ?",
                        new String[] { "%" + constraint + "%", "%" + constraint + "%", "%" + constraint + "%" },
                        null);
            }
        });

        // Column 1 of the projection is name, so choosing a suggestion fills the field with the
        // recipient's name, the same string that onSendMessage compares to recipientName.
        adapter.setStringConversionColumn(1);

        recipientEditText.setAdapter(adapter);
        recipientEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id is the _id column, so this is the recipient's id.
                recipientId = id;
                // The item is the adapter's cursor at the clicked row, so kind and name come from
                // that row.
                CursorHelper cursor = new CursorHelper((Cursor) parent.getAdapter().getItem(position));
                recipientKind = cursor.getString("kind");
                recipientName = cursor.getString("name");
                // Moves the user on to the subject once the recipient is set.
                UI.activateKeyboardOnEditText(subjectEditText);
            }
        });

        // Only a positive preselected id is looked up; the loader writes the name into the field
        // so the name check in onSendMessage passes without a pick.
        if (recipientId > 0) {
            getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(),
                    new RecipientLoader(this, recipientId, recipientKind));
        }
    }

    /**
     * Looks up one recipient's name by id and kind, then sets both recipientName and the field
     * text. It keeps its own copy of the id and kind from construction, so a later pick does not
     * change its query.
     */
    private class RecipientLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        private Context context;
        private final Long recipientId;
        private final String recipientKind;

        public RecipientLoader(Context context, Long recipientId, String recipientKind) {
            this.context = context;
            this.recipientId = recipientId;
            this.recipientKind = recipientKind;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only the name column is fetched, which onLoadFinished reads as column 0, and a row
            // must match both _id and kind.
            return new CursorLoader(context,
                    RecipientProvider.getContentUri(getActiveGathering().getId()),
                    new String[] { "name" },
                    "_id = ? AND kind = ?",
                    new String[] { recipientId.toString(), recipientKind }, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Only the first match is read. An empty result leaves the field unchanged.
            if (cursor.moveToFirst()) {
                recipientName = cursor.getString(0);
                recipientEditText.setText(recipientName);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // hasExtra is true even for an author_id of 0, so focus goes to the subject whenever the
        // extra is present and to the recipient field otherwise.
        UI.activateKeyboardOnEditText(getIntent().hasExtra("author_id") ? subjectEditText : recipientEditText);
        // Runs on every start and shows no message; onSendMessage repeats the check and adds a
        // flash message.
        if (! getGDApplication().getIdentification().isAuthenticated()) {
            startActivity(new Intent(this, VisitorIdentificationActivity.class));
        }
        // Locale.US keeps the numbers in the path as ASCII digits, whatever the device locale is.
        UserTracker.pageView("messages/new", "New Message", String.format(Locale.US, "/apps/%d/gatherings/%d/messages/new",
                2703, getActiveGathering().getId()));
    }

    /**
     * Click handler for the send button.
     */
    public void onSendMessage(View view) {
        if (! getGDApplication().getIdentification().isAuthenticated()) {
            Intent intent = new Intent(this, VisitorIdentificationActivity.class);
            intent.putExtra("flash_message", "Please login before sending a message.");
            startActivity(intent);
        } else {
            // Fails both when no recipient is set and when the field was edited after a pick, e.g.
            // picking "Ann Lee" and then deleting to "Ann L" blocks sending until a suggestion is
            // picked again.
            if (recipientId <= 0 || !recipientEditText.getText().toString().equals(recipientName)) {
                UI.activateKeyboardOnEditText(recipientEditText);
            } else if (TextUtils.isEmpty(subjectEditText.getText())) {
                UI.activateKeyboardOnEditText(subjectEditText);
            } else if (TextUtils.isEmpty(bodyEditText.getText())) {
                UI.activateKeyboardOnEditText(bodyEditText);
            } else {
                // Reached only with a positive id, a field matching recipientName, and a non-empty
                // subject and body.
                new MessageTask().execute(new Params(recipientId, recipientKind, subjectEditText.getText().toString(), bodyEditText.getText().toString()));
            }
        }
    }

    /**
     * The object MessageTask passes whole to GsonRequestBody.createFromObject, so these fields
     * make up the request body.
     */
    static class Params {
        String subject;
        String body;
        long recipient_id;
        String recipient_kind;

        Params(long recipient_id, String recipient_kind, String subject, String body) {
            this.recipient_id = recipient_id;
            this.recipient_kind = recipient_kind;
            this.subject = subject;
            this.body = body;
        }
    }

    /**
     * Posts one message. It shows a progress dialog before the request and a result dialog after
     * it, and returns the HTTP status, or 0 when the request threw.
     */
    class MessageTask extends AsyncTask<Params, Void, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request
            // runs.
            progressDialog = ProgressDialog.show(MessageSendActivity.this, null, "Sending message", true, false);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Params... args) {
            // Stays 0 after an IOException, which lands in the default case of onPostExecute.
            int responseCode = 0;
            Response response = null;
            try {
                URI messagesUri = getGatheringConfiguration().getResourceUri("messages");
                // Only args[0] is sent.
                response = getActiveGathering().getEndpoint().post(messagesUri, GsonRequestBody.createFromObject(args[0]));
                responseCode = response.code();
            } catch (IOException e) {
                Log.printStackTrace(e);
            } finally {
                // The body is closed whatever the status; the code was already read, so nothing
                // after this needs the response.
                if (response != null) {
                    response.body().close();
                }
            }

            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer messageSendStatus) {
            // A rotation or close during the send destroyed this activity and took its windows
            // with it, so neither dialog can be touched.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MessageSendActivity.this, R.style.DialogTheme_Style_Light);
            // Not cancelable, so the user has to press the button, and after a success that button
            // is the only way to finish.
            dialogBuilder.setCancelable(false);

            dialogBuilder.setTitle("Message Delivery");
            // Plain OK only dismisses; the success case replaces it with Done.
            dialogBuilder.setPositiveButton("OK", null);

            // e.g. 201 or 200 reports success with a Done button that closes the form; 401 asks
            // for login; 400, 403 and 404 report a rejection; any other code, including 0 from a
            // failed request, suggests trying later.
            switch (messageSendStatus) {
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.setMessage("Your message was rejected by the server. Sorry!");
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.setMessage("Please login to send messages.");
                    break;

                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_OK:
                    dialogBuilder.setMessage("Your message has been sent!");
                    dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    break;

                default:
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.setMessage("Unable to send your message. Please try again later.");
                    break;
            }

            dialogBuilder.create().show();
        }
    }

}
