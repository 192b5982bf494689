/*
 * Serves a gathering's messages through content URIs and keeps each message's read state in a
 * separate message_views table. The matcher sorts URIs into four codes: collection (1), single
 * message (2), limited collection (3) and per-message view (VIEW, 10). Every database call goes
 * through getDatabase(getGatheringId(uri)). Inserts first move each row's read_at into
 * message_views. Queries left-join message_views when a viewed, unread or unread-count column is
 * projected. Because VIEW changes are never notified under their own URI, every write to
 * message_views notifies the messages collection URI instead.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.zenmebex.android.data.QueryExecution;

public class MessageProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.MessageProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(String.format("content://%s/gatherings/%s/messages", AUTHORITY, gatheringId));
    }

    public static Uri getContentUri(long gatheringId, long messageId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), messageId);
    }

    /**
     * Overload resolution sends getContentUri(5, 20) with an int literal here, building
     * .../gatherings/5/messages/limit/20; pass a long such as 20L to get the single-message URI
     * instead.
     */
    public static Uri getContentUri(long gatheringId, int limit) {
        return Uri.parse(String.format("content://%s/gatherings/%s/messages/limit/%s", AUTHORITY, gatheringId, limit));
    }

    /**
     * Yields .../gatherings/{g}/messages/{m}/views, which the matcher maps to VIEW; insert and
     * update read the message id from path segment 3 of it (gatherings, g, messages, m).
     */
    public static Uri getViewsUri(long gatheringId, long messageId) {
        return getContentUri(gatheringId, messageId).buildUpon().appendPath("views").build();
    }

    public static final int VIEW = 10;
    public static final int COLLECTION_LIMIT = 3;
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The limit pattern cannot collide with the single-message pattern, because "limit" is not
        // a number and "#" never matches it.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages/limit/#", COLLECTION_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages/#/views", VIEW);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages/#", 2);
    }

    public interface MessageColumns extends BaseColumns {
        String AUTHOR_ID = "author_id";
        String AUTHOR_KIND = "author_kind";
        String SENDER_NAME = "sender_name";
        String SUBJECT = "subject";
        String BODY = "body";
        String SENT_AT = "sent_at";
        /**
         * UNREAD is the inverse of VIEWED's SQL expression, under a different alias. prepareQuery
         * tells them apart only by which constant is projected.
         */
        String UNREAD = "CASE WHEN message_views.message_id IS NULL THEN 1 END AS unread";
        /**
         * Neither CASE expression has an ELSE, so the column holds 1 or NULL, never 0.
         */
        String VIEWED = "CASE WHEN message_views.message_id IS NOT NULL THEN 1 END AS viewed";
        /**
         * Counts only unread messages, because prepareQuery adds the same message_views.message_id
         * IS NULL filter it uses for UNREAD.
         */
        String UNREAD_MESSAGE_COUNT = "COUNT(*) AS unread_message_count";
    }

    @Override
    String getPrimaryTableName() {
        return "messages";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    /**
     * read_at is pulled out of every row into message_views before the rows reach
     * bulkInsert(match, ...), so this order matters; the notification comes after the write.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        insertReadMessages(uri, values);
        int match = getUriMatcher().match(uri);
        int count = bulkInsert(match, uri, values);
        notifyChange(match, uri);
        return count;
    }

    /**
     * For VIEW URIs, writes at most one message_views row per message. If a row already exists,
     * its message_id is returned and nothing is written. Example: the views URI for message 42
     * with no stored view inserts the values plus message_id 42 and returns the new row id. Other
     * URIs go through insertReadMessages first, then the base insert.
     */
    @Override
    long insert(int match, Uri uri, ContentValues values) {
        if (match == VIEW) {
            String messageId = uri.getPathSegments().get(3);

            Cursor cursor = getDatabase(getGatheringId(uri)).query(
                    "message_views",
                    new String[]{"message_id"},
                    "message_id = ?",
                    new String[]{messageId},
                    null,
                    null,
                    null,
                    "1");

            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                cursor.close();
                return id;
            }

            // Copies values so that the caller's object does not gain message_id.
            values = new ContentValues(values);
            values.put("message_id", Long.valueOf(messageId));
            long rowId = getDatabase(getGatheringId(uri)).insert("message_views", null, values);
            // notifyChange ignores VIEW, so the messages collection URI is notified explicitly;
            // its viewed and unread columns are computed from message_views.
            notifyChange(1, getContentUri(getGatheringId(uri)));
            cursor.close();
            return rowId;
        }

        insertReadMessages(uri, new ContentValues[]{values});
        return super.insert(match, uri, values);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A VIEW update touches every message_views row for the message in the path and ignores
        // the caller's selection and selectionArgs.
        if (getUriMatcher().match(uri) == VIEW) {
            String messageId = uri.getPathSegments().get(3);

            int count = getDatabase(getGatheringId(uri)).update("message_views", values, "message_id = ?", new String[]{messageId});

            notifyChange(1, getContentUri(getGatheringId(uri)));
            return count;
        }

        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    Cursor query(QueryExecution execution) {
        switch (execution.getUriMatch()) {
            // COLLECTION_LIMIT falls through on purpose: it sets the limit from the last segment
            // ("20" for .../limit/20) and then shares the collection query with VIEW.
            case COLLECTION_LIMIT:
                execution.setLimit(execution.getUri().getLastPathSegment());
            case VIEW:
                return queryCollection(execution);
        }

        return super.query(execution);
    }

    /**
     * Does not call the base prepareQuery. It picks the FROM table itself (message_views for VIEW,
     * messages otherwise) and then adds at most one join, chosen by the first projection check
     * that matches in the order below.
     */
    @Override
    void prepareQuery(QueryExecution execution) {
        if (execution.getUriMatch() == VIEW) {
            execution.appendFrom("message_views");
        } else {
            execution.appendFrom(getPrimaryTableName());
        }

        // With both viewed and unread projected, a message is kept in three cases: it has no view
        // row, it has no author and its view is not removed, or it has an author and is still
        // unread. Example: author_id set and read_at set on its view row fails both halves, so the
        // message is dropped.
        if (execution.isProjecting(MessageColumns.VIEWED) && execution.isProjecting(MessageColumns.UNREAD)) {
            execution
                    .appendLeftOuterJoin("message_views", "message_id = _id")
                    .appendWhere("(message_views.removed_at IS NULL AND messages.author_id IS NULL) OR (messages.author_id IS NOT NULL AND message_views.read_at IS NULL)");
        } else if (execution.isProjecting(MessageColumns.VIEWED)) {
            execution
                    .appendLeftOuterJoin("message_views", "message_id = _id")
                    .appendWhere("message_views.removed_at IS NULL");
        } else if (execution.isProjecting(MessageColumns.UNREAD)) {
            execution
                    .appendLeftOuterJoin("message_views", "message_id = _id")
                    .appendWhere("message_views.message_id IS NULL");
        } else if (execution.isProjecting(MessageColumns.UNREAD_MESSAGE_COUNT)) {
            execution
                    .appendLeftOuterJoin("message_views", "message_id = _id")
                    .appendWhere("message_views.message_id IS NULL");
        }
    }

    /**
     * Because VIEW notifications are suppressed, view changes reach observers only through the
     * explicit collection-URI notifications in insert, update and insertReadMessages.
     */
    @Override
    void notifyChange(int match, Uri uri) {
        if (match != VIEW) {
            super.notifyChange(match, uri);
        }
    }

    @Override
    String getType(int match, Uri uri) {
        if (match == VIEW) {
            return "vnd.android.cursor.item/vnd.zenmebex.message_views";
        }
        return super.getType(match, uri);
    }

    /**
     * Mutates each caller's ContentValues by removing read_at. Each row must carry an _id, since a
     * missing one makes Long.valueOf throw NumberFormatException. An existing view row is updated
     * even when read_at is null, while a new one is inserted only when read_at is given. Example:
     * {_id: 7, read_at: null} with no view row writes nothing to message_views.
     */
    private void insertReadMessages(Uri uri, ContentValues[] values) {
        for (ContentValues cv : values) {
            String id = cv.getAsString(BaseColumns._ID);
            String readAt = cv.getAsString("read_at");
            cv.remove("read_at");

            ContentValues messageView = new ContentValues(2);
            messageView.put("message_id", Long.valueOf(id));
            messageView.put("read_at", readAt);

            Cursor existing = getDatabase(getGatheringId(uri)).query(
                    "message_views",
                    new String[]{"message_id"},
                    "message_id = ?",
                    new String[]{id},
                    null,
                    null,
                    null,
                    "1");

            if (existing.moveToFirst()) {
                getDatabase(getGatheringId(uri)).update("message_views", messageView, "message_id = ?", new String[]{id});
                notifyChange(1, getContentUri(getGatheringId(uri)));
            } else if (readAt != null) {
                getDatabase(getGatheringId(uri)).insert("message_views", null, messageView);
                notifyChange(1, getContentUri(getGatheringId(uri)));
            }

            existing.close();
        }
    }
}
