/*
 * Exposes the categories table of a gathering at collection and item URIs. Each write also
 * notifies the terms collection of the same gathering, since terms refer to categories through
 * terms.category_id, so term cursors reload after a category changes.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class CategoryProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.CategoryProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/categories", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/categories/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/categories");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);
        getContentResolver().notifyChange(TermProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "categories";
    }

    public interface Columns extends BaseColumns {
        /**
         * Bare column name, meant for queries against the categories table alone.
         */
        String NAME = "name";
    }
}
