/*
 * Reads the credit awards of a gathering and offers column expressions for summarising them.
 * prepareQuery does not call the base preparation: it only sets the FROM table. When the
 * projection asks for the amount sum, it also groups rows by event, so each result row totals one
 * event's credits.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class CreditAwardProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events" + ".CreditAwardProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY +
               "/gatherings/" + gatheringId + "/credit_awards");
    }

    public interface Columns extends BaseColumns {
        String AWARDED_AT = "awarded_at";
        /**
         * Joins each row's amount and label with "|" and the rows with "||": rows (2, "CME") and
         * (1.5, "CE") give "2|CME||1.5|CE".
         */
        String CREDIT_TYPES = "(SELECT GROUP_CONCAT(amount || '|' || label, '||')) AS credit_types";
        String DISPLAY_AWARDED_AT = "display_awarded_at";
        /**
         * Casts amount to float before summing, so text amounts add up numerically.
         */
        String AMOUNT_SUM = "SUM(CAST(amount AS float)) AS amount_sum";
        String LABEL = "label";
        String AMOUNT = "amount";
        String EVENT_ID = "event_id";
        String EVENT_NAME = "event_name";
        String EVENT_DAY = "(SELECT day FROM events WHERE events._id = credit_awards.event_id LIMIT 1) AS event_day";
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/credit_awards", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/credit_awards/#", 2);
    }


    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution execution) {
        execution.appendFrom(getPrimaryTableName());
        if(execution.isProjecting(Columns.AMOUNT_SUM)) {
            execution.setGroupBy(Columns.EVENT_ID);
        }
    }

    @Override
    String getPrimaryTableName() {
        return "credit_awards";
    }
}
