/*
 * Maps a news feed entry from JSON into a NewsFeedProvider row for the gathering, storing its id,
 * name and URL.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.NewsFeedProvider;

public class NewsFeedMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {
        String name;
        String url;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            values.put("name", name);
            // The JSON url field is written to the feed_url column, so the column name differs
            // from the field name.
            values.put("feed_url", url);
            return values;
        }

    }

    public NewsFeedMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return NewsFeedProvider.getContentUri(gathering.getId());
    }

}
