/*
 * Serves the attendees table of a gathering through six URI routes: the plain collection and item,
 * plus exhibitor, leaderboard and recipient views of the same table. The overrides translate the
 * extra match codes to COLLECTION or ITEM before calling the base class, and they limit which
 * writes each route allows. prepareQuery shapes reads with a receives_messages filter for
 * recipient routes. It adds badge or term joins only when the projection holds the matching
 * Columns constants. Columns supplies qualified names and SQL projection expressions that rely on
 * those joins or on correlated subqueries.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenmebex.android.data.QueryExecution;

public class AttendeeProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.AttendeeProvider";

    /**
     * The extra codes come out as 3, 4, 5 and 6, clear of COLLECTION (1), ITEM (2) and each other.
     */
    static final int EXHIBITOR_COLLECTION = COLLECTION + 2;
    static final int LEADERBOARD_COLLECTION = COLLECTION + 3;
    static final int RECIPIENT_COLLECTION = COLLECTION + 4;
    static final int RECIPIENT_ITEM = ITEM + 4;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees/#", ITEM);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors/attendees", EXHIBITOR_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/leaderboard/attendees", LEADERBOARD_COLLECTION);
        // The "recipients" segment cannot match the "#" of gatherings/#/attendees/#, because "#"
        // matches only digits, so these routes do not collide with the item route.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees/recipients", RECIPIENT_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees/recipients/#", RECIPIENT_ITEM);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees");
    }

    public static Uri getContentUri(long gatheringId, long attendeeId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), attendeeId);
    }

    public static Uri getExhibitorAttendeesUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors/attendees");
    }

    public static Uri getLeaderboardAttendeesUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/leaderboard/attendees");
    }

    public static Uri getRecipientAttendeesUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees/recipients");
    }

    public static Uri getRecipientAttendeeUri(long gatheringId, long attendeeId) {
        return ContentUris.withAppendedId(getRecipientAttendeesUri(gatheringId), attendeeId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution) {
        // The three extra collection codes reuse the base collection query, and RECIPIENT_ITEM
        // reuses the base item query; their filters and joins come from prepareQuery.
        if (execution.isUriMatch(EXHIBITOR_COLLECTION, LEADERBOARD_COLLECTION, RECIPIENT_COLLECTION)) {
            return queryCollection(execution);
        } else if (execution.isUriMatch(RECIPIENT_ITEM)) {
            return queryItem(execution);
        } else {
            return super.query(execution);
        }
    }

    @Override
    int bulkInsert(int match, Uri uri, ContentValues[] values) {
        // Exhibitor rows live in the same attendees table, so that code is mapped to COLLECTION.
        // Leaderboard and recipient codes reach the base switch unchanged and throw
        // IllegalArgumentException.
        if (match == EXHIBITOR_COLLECTION) {
            return super.bulkInsert(COLLECTION, uri, values);
        } else {
            return super.bulkInsert(match, uri, values);
        }
    }

    @Override
    long insert(int match, Uri uri, ContentValues values) {
        if (match == EXHIBITOR_COLLECTION) {
            return super.insert(COLLECTION, uri, values);
        } else {
            return super.insert(match, uri, values);
        }
    }

    @Override
    int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        // Item deletes, plain or recipient, replace the caller's selection and keep only
        // non-exhibitor rows. /gatherings/3/attendees/9 becomes "_id = 9 AND (exhibitor_id IS
        // NULL)", so an exhibitor attendee is never removed through an item URI.
        if (match == ITEM || match == RECIPIENT_ITEM) {
            return super.delete(ITEM, uri, "exhibitor_id IS NULL", selectionArgs);
        } else if (!TextUtils.isEmpty(selection)) {
            throw new UnsupportedOperationException();
        } else {
            // With the selection empty, the exhibitor collection removes only rows that have an
            // exhibitor_id. The plain, leaderboard and recipient collections remove only rows
            // without one, so the two sets never overlap.
            if (match == EXHIBITOR_COLLECTION) {
                return super.delete(COLLECTION, uri, "exhibitor_id IS NOT NULL", selectionArgs);
            } else {
                return super.delete(COLLECTION, uri, "exhibitor_id IS NULL", selectionArgs);
            }
        }
    }

    @Override
    int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Of the codes that pass this check, only ITEM is handled by the base update, so
        // leaderboard, recipient collection and recipient item updates end in
        // IllegalArgumentException.
        if (match == COLLECTION || match == EXHIBITOR_COLLECTION) {
            throw new UnsupportedOperationException();
        } else {
            return super.update(match, uri, values, selection, selectionArgs);
        }
    }

    @Override
    void prepareQuery(QueryExecution execution) {
        super.prepareQuery(execution);

        // Recipient routes see only attendees with receives_messages = 1; for RECIPIENT_ITEM,
        // queryItem then adds the "attendees._id = <id>" condition after this one.
        if (execution.getUriMatch() == RECIPIENT_COLLECTION || execution.getUriMatch() == RECIPIENT_ITEM) {
            execution.appendWhere(Columns.RECEIVES_MESSAGES + " = 1");
        }

        // These joins are added only when the exact BADGE_IMAGE_URLS or BADGE_COUNT constant is
        // in the projection. Grouping by attendees._id folds the one-row-per-award fan-out back
        // into one row per attendee.
        if (execution.isProjecting(Columns.BADGE_IMAGE_URLS) || execution.isProjecting(Columns.BADGE_COUNT)) {
            if (execution.getUriMatch() == LEADERBOARD_COLLECTION) {
                // Only show badge-earners for leaderboard.
                execution.appendJoin("badge_awards", "ba", Columns._ID + " = ba." + BadgeAwardProvider.Columns.ATTENDEE_ID)
                        .setGroupBy(Columns._ID);
                execution.appendJoin("badges", "ba.badge_id = badges._id");
            } else {
                execution.appendLeftOuterJoin("badge_awards", "ba", Columns._ID + " = ba." + BadgeAwardProvider.Columns.ATTENDEE_ID)
                        .setGroupBy(Columns._ID);
                execution.appendLeftOuterJoin("badges", "ba.badge_id = badges._id");
            }
        }

        if (execution.isProjecting(Columns.TERM_GROUP_NAME)) {
            // The alias group_terms must match the table name inside TERM_GROUP_NAME, the only
            // constant that triggers these joins. Grouping by attendees._id keeps one row per
            // attendee.
            execution.appendLeftOuterJoin("attendees_terms", "at", Columns._ID + " = at.attendee_id")
                    .appendLeftOuterJoin("terms", "group_terms", "at.term_id = group_terms._id")
                    .setGroupBy(Columns._ID);
        }
    }

    @Override
    String getType(int match, Uri uri) {
        // Exhibitor and recipient routes report the same MIME types as the plain collection or
        // item; the leaderboard code is not mapped and throws here.
        if (match == EXHIBITOR_COLLECTION) {
            return super.getType(COLLECTION, uri);
        } else if (match == RECIPIENT_COLLECTION) {
            return super.getType(COLLECTION, uri);
        } else if (match == RECIPIENT_ITEM) {
            return super.getType(ITEM, uri);
        } else {
            return super.getType(match, uri);
        }
    }

    @Override
    String getPrimaryTableName() {
        return "attendees";
    }

    public interface Columns extends BaseColumns {
        /**
         * Qualified with the table name, hiding BaseColumns._ID, because the joins in prepareQuery
         * bring in badges, badge_awards and terms rows with their own _id columns.
         */
        String _ID = "attendees._id";
        String AVATAR_IMAGE_URL = "avatar_image_url";
        String LOGO_IMAGE_URL = "logo_image_url";
        String BIOGRAPHY_HTML = "biography_html";
        String BIOGRAPHY_TEXT = "biography_text";
        String CUSTOM_VALUES = "custom_values";
        String FULL_NAME = "full_name";
        String JOB_TITLE = "job_title";
        String LAST_NAME = "last_name";
        String ORGANIZATION = "organization";
        String RECEIVES_MESSAGES = "receives_messages";
        String SORT_NAME = "sort_name";
        String PHOTO_URL = "photo_url";

        /**
         * Counts joined award rows per grouped attendee. Under the left outer join, an attendee
         * without awards has only a NULL ba._id, which COUNT skips, giving 0.
         */
        String BADGE_COUNT = "COUNT(ba._id) AS badge_count";
        /**
         * A correlated subquery evaluated per attendee row, so it needs no join. It gathers names
         * of terms in listable categories in attendees_terms rowid order, joined by " | ", e.g.
         * "Red | Blue", and yields NULL when there are none.
         */
        String CATEGORY_LIST_TERMS = "(" +
                "SELECT GROUP_CONCAT(term_name, ' | ') FROM " +
                "(SELECT terms.name AS term_name " +
                "FROM attendees_terms " +
                "JOIN terms " +
                "ON attendees_terms.term_id = terms._id " +
                "JOIN categories " +
                "ON terms.category_id = categories._id " +
                "WHERE categories.listable = 1 AND " +
                      "attendees_terms.attendee_id = attendees._id " +
                "ORDER BY attendees_terms.rowid)" +
        ") AS listable_category_terms";
        String CATEGORY_TERMS = "(" +
                "SELECT GROUP_CONCAT(term_name, ' | ') FROM " +
                "(SELECT terms.name AS term_name " +
                "FROM attendees_terms " +
                "JOIN terms " +
                "ON attendees_terms.term_id = terms._id " +
                "JOIN categories " +
                "ON terms.category_id = categories._id " +
                "WHERE categories.displayable = 1 AND " +
                "attendees_terms.attendee_id = attendees._id " +
                "ORDER BY attendees_terms.rowid)" +
            ") AS category_terms";
        String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";
        /**
         * Shares the group_name alias with TERM_GROUP_NAME so a reader of group_name can group by
         * organization instead of by term; it triggers no joins.
         */
        String ORGANIZATION_GROUP_NAME = ORGANIZATION + " AS group_name";
        /**
         * Space-separated image URLs of the attendee's badges, highest badge id first. The
         * subquery is self-contained, yet projecting it still makes prepareQuery add the badge
         * joins and grouping.
         */
        String BADGE_IMAGE_URLS = "(" +
                "SELECT GROUP_CONCAT(badge_image_url, ' ') FROM (" +
                "SELECT badges.image_url AS badge_image_url " +
                "FROM badge_awards " +
                "INNER JOIN badges " +
                "ON badge_awards.badge_id = badges._id " +
                "WHERE attendees._id = badge_awards.attendee_id " +
                "ORDER BY badges._id DESC" +
                ")" +
            ") AS badge_image_urls";
    }
}
