/*
 * Displays one message of the active gathering. onCreate reads message_id from the intent and
 * starts MessageLoader, whose row handler fills in the sender, date, subject and HTML body and
 * stores the author fields. For an unread message, the handler also inserts a view record and
 * schedules an upload. The options menu depends on the author fields, so the handler ends by
 * invalidating it. Deleting stamps removal on the same views URI and then closes the screen.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.TimeFormats;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.util.WebViews;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MessageActivity extends FeatureActivity {

    TextView senderNameView;
    TextView sentAtView;
    TextView subjectView;
    WebView messageView;
    long authorId;
    String authorKind;
    /**
     * Becomes true only when the loaded row has a positive author_id. It controls whether the
     * reply and profile menu items are shown.
     */
    boolean personMessage = false;

    private long messageId;
    String subjectName;

    public MessageActivity() {
        super("messages", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_view);
        senderNameView = (TextView) findViewById(R.id.sender_name);
        sentAtView = (TextView) findViewById(R.id.sent_at);
        subjectView = (TextView) findViewById(R.id.subject);
        messageView = WebViews.setupWebView(this, R.id.body);
        // Defaults to 0 when the extra is missing. This id feeds the content and views URIs, the
        // tracking path and the note path.
        messageId = getIntent().getLongExtra("message_id", 0);
        Bundle bundle = getIntent().getExtras();
        LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new MessageLoader(this, MessageListActivity.class);
        // The whole intent extras bundle is passed as the loader arguments.
        getSupportLoaderManager().initLoader(generateLoaderId(), bundle, loaderCallbacks);
        disableIndeterminateProgressBar = true;
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/show", featureType);
    }

    @Override
    String getTrackingTitle() {
        return String.format("%s - View", getFeature().getLabel());
    }

    @Override
    String getTrackingPath() {
        // Locale.US keeps the numbers as ASCII digits on any device. For example, gathering 12 and
        // message 345 make the path end in "/gatherings/12/messages/345".
        return String.format(Locale.US, "/apps/%d/gatherings/%d/messages/%d", 2703, getActiveGathering().getId(), messageId);
    }

    @Override
    public String getNoteTitle() {
        // subjectName is only filled once the row has loaded.
        return getTitle().toString() + " " + subjectName;
    }

    @Override
    public String getNotePath() {
        return String.format(Locale.US, "%s/%d", getFeature().getType(), messageId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.message_menu, menu);
        MenuItem profile = menu.findItem(R.id.menu_action_profile);
        // personMessage stays false until the row loads. The invalidateOptionsMenu call at the end
        // of onLoadFinishedWithRow rebuilds the menu with the loaded value.
        profile.setVisible(personMessage);
        MenuItem reply = menu.findItem(R.id.menu_action_reply);
        reply.setVisible(personMessage);
        Drawable icon = menu.findItem(R.id.menu_action_profile).getIcon();
        // SRC_ATOP keeps the icon's shape and replaces its colour with white.
        icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent startIntent;
        switch (item.getItemId()) {
            case R.id.menu_action_reply:
                startIntent = new Intent(this, MessageSendActivity.class);
                startIntent.putExtra("author_id", authorId);
                startIntent.putExtra("author_kind", authorKind);
                startActivity(startIntent);
                return true;
            case R.id.menu_action_profile:
                // Only "attendee" and "member" open a profile screen, each with its own extra key.
                // Any other kind opens nothing, but the item is still reported as handled.
                if (authorKind.equals("attendee")) {
                    startIntent = new Intent(this, AttendeeActivity.class);
                    startIntent.putExtra("attendee_id", authorId);
                    startActivity(startIntent);
                } else if (authorKind.equals("member")) {
                    startIntent = new Intent(this, MemberActivity.class);
                    startIntent.putExtra("member_id", authorId);
                    startActivity(startIntent);
                }
                return true;
            case R.id.menu_action_delete:
                deleteMessage();
                // The local delete is written before the screen closes.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void deleteMessage() {
        // Both columns receive the same timestamp. The update goes to the message's views URI, and
        // scheduleUpload follows it, matching the read path below.
        String now = DateFormats.getServerFormat().format(new Date());
        ContentValues cv = new ContentValues(1);
        cv.put("dirty_at", now);
        cv.put("removed_at", now);
        getContentResolver().update(MessageProvider.getViewsUri(getActiveGathering().getId(), messageId), cv, null, null);
        UploadManager.scheduleUpload(this);
    }

    class MessageLoader extends FeatureResourceLoader {
        public MessageLoader(FeatureActivity activity, Class<? extends Activity> returnTo) {
            super(activity, returnTo);
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The CASE column is 1 when a joined message_views row exists and NULL otherwise. It
            // is exposed as "viewed", which decides below whether a view record is inserted.
            String[] projection = new String[]{
                    "_id",
                    "author_id",
                    "author_kind",
                    "sender_name",
                    "subject",
                    "sent_at",
                    "body",
                    "CASE WHEN message_views.message_id IS NOT NULL THEN 1 END AS viewed"
            };
            return new CursorLoader(MessageActivity.this, MessageProvider.getContentUri(getActiveGathering().getId(), messageId), projection, null, null, null);
        }

        @Override
        public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
            CursorHelper helper = new CursorHelper(cursor);
            authorId = helper.getLong("author_id");
            authorKind = helper.getString("author_kind");
            // Rows with author_id 0 or below are treated as not coming from a person, which hides
            // reply and profile.
            personMessage = authorId > 0;
            String datetime = helper.getString("sent_at");
            // sent_at is a server-format string. It is rendered in the gathering's time zone using
            // the format string resource that TimeFormats picks for the gathering's
            // hour-minute-day-month-year style.
            String formattedDate = new ServerDateTimeFormatter(getActiveGathering().getTimeZone())
                    .format(datetime, getResources().getString(TimeFormats.getFormats(getActiveGathering()).get(TimeFormats.FormatName.hourMinuteDayMonthYear)));
            sentAtView.setText(formattedDate);

            subjectName = helper.getString("subject");
            senderNameView.setText(helper.getString("sender_name"));
            subjectView.setText(subjectName);
            boolean viewed = helper.getBoolean("viewed");
            // Maps each header view to a colour role so that UI.setTextColors can apply the
            // gathering's palette in one call.
            Map<TextView, ColorMap.TextColor> viewColorsMap = new HashMap<>();

            viewColorsMap.put(subjectView, ColorMap.TextColor.PRIMARY);
            viewColorsMap.put(senderNameView, ColorMap.TextColor.SECONDARY);
            viewColorsMap.put(sentAtView, ColorMap.TextColor.TERTIARY);
            UI.setTextColors(getGatheringDesign().getColors(), viewColorsMap);

            String body = helper.getString("body");
            // A null body leaves the web view untouched. Otherwise the design's fragment styles
            // are prepended before the content is displayed.
            if (body != null) {
                body = getGatheringDesign().prependFragmentStyles(body);
                WebViews.displayContent(messageView, body);
            }

            // Only an unviewed message gets a view row, carrying read_at and dirty_at set to the
            // current server-format time, followed by a scheduled upload.
            if (!viewed) {
                ContentValues statusParams = new ContentValues(2);
                String nowStr = DateFormats.getServerFormat().format(new Date());
                statusParams.put("read_at", nowStr);
                statusParams.put("dirty_at", nowStr);
                getContentResolver().insert(MessageProvider.getViewsUri(getActiveGathering().getId(), messageId), statusParams);
                UploadManager.scheduleUpload(MessageActivity.this);
            }
            // Runs after authorId, authorKind and personMessage are set, so the rebuilt menu
            // reflects the loaded author.
            invalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    }
}
