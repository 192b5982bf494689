/*
 * Serves a gathering's news stories and records which ones were read in a news_story_views table.
 * bulkInsert first strips read_at from each row into news_story_views, then writes the stories.
 * prepareQuery builds on the base query and adds left joins only when the viewed column or the
 * term-group columns are projected. The column constants hold SQL fragments, so projecting one can
 * pull in a join, a GROUP BY or a correlated subquery.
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

public class NewsStoryProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.NewsStoryProvider";

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/news_stories");
    }

    public static Uri getContentUri(long gatheringId, long newsStoryId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), newsStoryId);
    }

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_stories", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_stories/#", 2);
    }

    public interface Columns extends BaseColumns {
        /**
         * Table-qualified because the term joins bring in group_terms._id, which would make a bare
         * _id ambiguous.
         */
        String _ID = "news_stories._id";
        /**
         * A single constant that projects two columns, group_name and group_category_id;
         * prepareQuery looks for this exact string to add the term joins.
         */
        String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";
        String TITLE = "title";
        String SUMMARY = "summary";
        String BODY = "body";
        String PUBLISHED_AT = "published_at";
        String PUBLISHED_AT_DISPLAY = "published_at_display";
        String SEARCH_INDEX = "search_index";
        String SORT_TITLE = "sort_title";
        /**
         * 1 when a news_story_views row exists for the story, NULL otherwise, since the CASE has
         * no ELSE.
         */
        String VIEWED = "CASE WHEN news_story_views.news_story_id IS NOT NULL THEN 1 END AS viewed";
        String FEATURED = "featured";
        String FEATURE_ID = "feature_id";
        String IMAGE_URL = "image_url";
        String IMAGE_LINK = "image_link";
        /**
         * Correlated subquery that joins the story's terms with listable categories and joins
         * their names with ' | ', ordered by link rowid. For terms A then B it yields "A | B"; for
         * a story with no listable terms it yields NULL.
         */
        String CATEGORY_LIST_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM " +
                                        "(SELECT terms.name AS term_name FROM news_stories_terms " +
                                        "JOIN terms ON news_stories_terms.term_id = terms._id " +
                                        "JOIN categories ON terms.category_id = categories._id " +
                                        "WHERE categories.listable = 1 " +
                                        "AND news_stories_terms.news_story_id = news_stories._id " +
                                        "ORDER BY news_stories_terms.rowid)) AS listable_category_terms";
    }

    @Override
    String getPrimaryTableName() {
        return "news_stories";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution execution) {
        super.prepareQuery(execution);

        if (execution.isProjecting(Columns.VIEWED)) {
            execution.appendLeftOuterJoin("news_story_views", "news_story_views.news_story_id = news_stories._id");
        }

        // A story with several terms produces several joined rows. GROUP BY news_stories._id folds
        // them into one, and SQLite takes group_name and group_category_id from one of those rows.
        if (execution.isProjecting(Columns.TERM_GROUP_NAME)) {
            execution.appendLeftOuterJoin("news_stories_terms", "nst", "news_stories._id = nst.news_story_id")
                    .appendLeftOuterJoin("terms", "group_terms", "nst.term_id = group_terms._id")
                    .setGroupBy("news_stories._id");
        }
    }

    /**
     * read_at must be moved out of the rows before bulkInsert(match, ...) writes them to
     * news_stories.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        insertReadNews(uri, values);
        int match = getUriMatcher().match(uri);
        int count = bulkInsert(match, uri, values);
        notifyChange(match, uri);
        return count;
    }

    /**
     * Removes read_at from each caller row. An existing view row gets the new read_at even if it
     * is null, while a missing one is created only for a non-null read_at, and each write notifies
     * the news story collection. A row with no _id makes Long.valueOf throw NumberFormatException.
     */
    private void insertReadNews(Uri uri, ContentValues[] values) {
        for (ContentValues cv : values) {
            String id = cv.getAsString(BaseColumns._ID);
            String readAt = cv.getAsString("read_at");
            cv.remove("read_at");

            ContentValues newsStoryView = new ContentValues(2);
            newsStoryView.put("news_story_id", Long.valueOf(id));
            newsStoryView.put("read_at", readAt);

            Cursor existing = getDatabase(getGatheringId(uri)).query(
                    "news_story_views",
                    new String[]{"news_story_id"},
                    "news_story_id = ?",
                    new String[]{id},
                    null,
                    null,
                    null,
                    "1");

            if (existing.moveToFirst()) {
                getDatabase(getGatheringId(uri)).update("news_story_views", newsStoryView, "news_story_id = ?", new String[]{id});
                notifyChange(1, getContentUri(getGatheringId(uri)));
            } else if (readAt != null) {
                getDatabase(getGatheringId(uri)).insert("news_story_views", null, newsStoryView);
                notifyChange(1, getContentUri(getGatheringId(uri)));
            }

            existing.close();
        }
    }
}
