/*
 * Maps one tweet JSON record to a row of the tweet provider for the gathering. Every field is
 * copied as is, with no date formatting. A tweet has no child records, so getAssociatedRecords
 * returns null.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.TweetProvider;

import java.util.List;
import java.util.Map;

public class TweetMapping extends SimpleMapping
{
    public TweetMapping()
    {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering)
    {
        // recordClass is ignored, and only the gathering id selects the URI.
        return TweetProvider.getContentUri(gathering.getId());
    }

    public static class Record implements IJsonRecord
    {
        String tweet_id;
        String profile_image_url;
        String author_name;
        String screen_name;
        String time;
        String text_html;

        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            ContentValues values = new ContentValues(6);

            // tweet_id is kept as a string, and no _id is put.
            values.put("tweet_id", tweet_id);
            values.put("profile_image_url", profile_image_url);
            values.put("author_name", author_name);
            values.put("screen_name", screen_name);
            // The HTML body is stored under the column named text.
            values.put("text", text_html);
            values.put("time", time);

            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords()
        {
            return null;
        }
    }
}
