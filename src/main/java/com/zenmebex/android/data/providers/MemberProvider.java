/*
 * Serves a gathering's members from the "members" table and exposes column expressions for
 * projections. prepareQuery adds the joins that TERM_GROUP_NAME relies on, and only when a query
 * projects that column. The term columns are correlated subqueries over members_terms, terms and
 * categories.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class MemberProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.MemberProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members/#", 2);
    }

    public interface Columns extends BaseColumns {
        /**
         * Qualified because the group joins bring in other tables with their own _id columns.
         */
        String _ID = "members._id";
        String FULL_NAME = "full_name";
        String ORGANIZATION = "organization";
        String PHOTO_URL = "image_url";
        String JOB_TITLE = "job_title";
        String RECEIVES_MESSAGES = "receives_messages";
        /**
         * Expands to two aliased columns taken from group_terms, an alias that exists only after
         * prepareQuery adds its joins.
         */
        String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";
        /**
         * Alternative grouping that reuses organization as group_name and needs no join.
         */
        String ORGANIZATION_GROUP_NAME = "organization AS group_name";
        String SORT_NAME = "sort_name";
        /**
         * Joins a member's term names from displayable categories with ' | ', so terms A and B
         * give "A | B". The result is NULL when the member has no such term.
         */
        String CATEGORY_TERMS =
                "(SELECT GROUP_CONCAT(term_name, ' | ') FROM "
                    + "(SELECT terms.name AS term_name FROM members_terms"
                    + " JOIN terms ON members_terms.term_id = terms._id"
                    + " JOIN categories ON terms.category_id = categories._id"
                    + " WHERE categories.displayable = 1 AND members_terms.member_id = members._id)) AS category_terms";
        /**
         * Same as CATEGORY_TERMS but filtered on listable categories and aliased
         * listable_category_terms.
         */
        String CATEGORY_LIST_TERMS =
                "(SELECT GROUP_CONCAT(term_name, ' | ') FROM "
                    + "(SELECT terms.name AS term_name FROM members_terms"
                    + " JOIN terms ON members_terms.term_id = terms._id"
                    + " JOIN categories ON terms.category_id = categories._id"
                    + " WHERE categories.listable = 1 AND members_terms.member_id = members._id)) AS listable_category_terms";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/members");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override void prepareQuery(QueryExecution queryExecution) {
        // The base preparation runs first; the joins are then added on top of it.
        super.prepareQuery(queryExecution);
        if (queryExecution.isProjecting(Columns.TERM_GROUP_NAME)) {
            // Left outer joins keep members with no terms, whose group columns come out NULL.
            // Grouping by members._id collapses the one-row-per-term join back to one row per
            // member.
            queryExecution.appendLeftOuterJoin("members_terms", "at", "members._id = at.member_id")
                          .appendLeftOuterJoin("terms", "group_terms", "at.term_id = group_terms._id")
                          .setGroupBy("members._id");
        }
    }

    @Override String getPrimaryTableName() { return "members"; }
}
