/*
 * Serves the exhibitors table for one gathering and defines the column expressions callers
 * project, several of them correlated subqueries over favorites, locations and categorized terms.
 * prepareQuery extends the base setup and, only when the projection asks for the term group
 * columns, joins exhibitors_terms and terms and groups by exhibitor so each exhibitor stays one
 * row. Column constants are table-qualified or aliased where those joins would otherwise make a
 * name ambiguous.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class ExhibitorProvider extends AbstractProvider
{
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.ExhibitorProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "exhibitors";
    }

    //  UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors/#", 2);
    }

    //  Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors");
    }

    public static Uri getContentUri(long gatheringId, long exhibitorId)
    {
        // Builds the item form, e.g. gatheringId 4 and exhibitorId 19 give
        // .../gatherings/4/exhibitors/19, which the matcher maps to code 2.
        return ContentUris.withAppendedId(getContentUri(gatheringId), exhibitorId);
    }
    
    //  Hooks
    @Override
    void prepareQuery(QueryExecution execution)
    {
        super.prepareQuery(execution);

        //  Join for group_terms for the term group
        if (execution.isProjecting(ExhibitorColumns.TERM_GROUP_NAME))
        {
            // Left outer joins keep exhibitors that have no terms, with null group columns; since
            // one exhibitor can have many terms, grouping by exhibitors._id collapses the
            // duplicates and SQLite takes the group columns from one of the joined rows.
            execution.appendLeftOuterJoin(
                    "exhibitors_terms",
                    "et",
                    "exhibitors._id = et.exhibitor_id"
            ).appendLeftOuterJoin(
                    "terms",
                    "group_terms",
                    "et.term_id = group_terms._id"
            ).setGroupBy("exhibitors._id");
        }
    }

    //  Columns
    public interface ExhibitorColumns extends BaseColumns
    {
        /**
         * Qualified with the table because the group_terms join brings in a second name column.
         */
        String NAME = "exhibitors.name";
        String DESCRIPTION = "description";
        String WEBSITE = "website";
        String EMAIL = "email";
        String TELEPHONE = "telephone";
        String TWITTER = "twitter";
        String FACEBOOK_USERNAME = "facebook_username";
        String CONTACT_NAME = "contact_name";
        String CHECK_IN_CODE = "check_in_code";
        String CHECK_IN_TYPE = "check_in_type";
        String LOCATION_ID = "location_id";
        String FEATURE_ID = "feature_id";

        String ICON_URL = "icon_url";
        /**
         * Overrides the BaseColumns _ID with a qualified name so it stays unambiguous once terms,
         * which also has _id, is joined.
         */
        String _ID = "exhibitors._id";

        String HEADER_IMAGE_URL = "header_image_url";
        String HEADER_IMAGE_LINK = "header_image_link";

        String SEARCH_INDEX = "search_index";

        String SORT_NAME = "sort_name";

        /**
         * Yields 1 when a favorite of kind 'exhibitor' exists for this exhibitor with removed_at
         * still NULL, and NULL otherwise.
         */
        String FAVORITE
                = "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id AND fr.kind = 'exhibitor' AND fr.removed_at IS NULL) AS favorite";

        /**
         * Takes the url of the exhibitor's location; NULL when location_id matches no location.
         */
        String LOCATION_URL
                = "(SELECT url FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_url";

        /**
         * Takes the name of the exhibitor's location; NULL when location_id matches no location.
         */
        String LOCATION_NAME
                = "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name";

        /**
         * Collects the exhibitor's terms whose category is displayable and joins their names with
         * ' | ' in exhibitors_terms rowid order, e.g. 'Food | Drinks'; NULL when none qualify.
         */
        String CATEGORY_TERMS
                = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (" +
                "SELECT terms.name AS term_name FROM exhibitors_terms" +
                " JOIN terms ON exhibitors_terms.term_id = terms._id" +
                " JOIN categories ON terms.category_id = categories._id" +
                " WHERE categories.displayable = 1" +
                " AND exhibitors_terms.exhibitor_id = exhibitors._id" +
                " ORDER BY exhibitors_terms.rowid"
                + ")) AS category_terms";

        /**
         * Same as CATEGORY_TERMS but filters on categories.listable and uses its own alias, so
         * both can be projected in one query.
         */
        String CATEGORY_LIST_TERMS
                = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (" +
                "SELECT terms.name AS term_name FROM exhibitors_terms" +
                " JOIN terms ON exhibitors_terms.term_id = terms._id" +
                " JOIN categories ON terms.category_id = categories._id" +
                " WHERE categories.listable = 1" +
                " AND exhibitors_terms.exhibitor_id = exhibitors._id" +
                " ORDER BY exhibitors_terms.rowid"
                + ")) AS listable_category_terms";

        /**
         * Two columns in one constant; prepareQuery checks for this exact value, and its aliases
         * only resolve because that check adds the group_terms join.
         */
        String TERM_GROUP_NAME = "group_terms.name AS group_name, " +
                "group_terms.category_id AS group_category_id";

        /**
         * Maps a NULL level to 99999999, so an ascending sort on sponsor_level puts unranked
         * exhibitors after ranked ones, e.g. 1, 2, then the former NULLs.
         */
        String SPONSOR_LEVEL = "CASE WHEN sponsor_level IS NULL THEN 99999999 ELSE sponsor_level END AS sponsor_level";
        String SPONSOR_LEVEL_NAME = "sponsor_level_name";

        //  Check if the location has a map or an address.
        String MAPPABLE = "(SELECT 1 FROM locations" +
                " WHERE locations._id = exhibitors.location_id" +
                " AND (locations.map_id > 0 OR " +
                "locations.address IS NOT NULL)" +
                ")" + " AS mappable";
    }
}
