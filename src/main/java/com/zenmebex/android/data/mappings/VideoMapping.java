/*
 * Maps a video JSON record to the video provider and its category terms to the video-term provider
 * of the gathering. The mapping passes Record to SimpleMapping but overrides
 * getAssociatedRecordClasses to declare VideoTerm, and getContentUri routes that class to the term
 * URI. Record.getAssociatedRecords sets each term's videoId to the video's id, so it must run
 * before the terms are converted.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.data.providers.VideoTermProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoMapping extends SimpleMapping
{
    public VideoMapping()
    {
        super(Record.class);
    }

    @Override
    public Class<? extends IJsonRecord> getAssociatedRecordClasses()[]
    {
        return new Class[] { VideoTerm.class };
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering)
    {
        // Any class other than VideoTerm, including Record, maps to the video URI.
        if (VideoTerm.class == recordClass)
        {
            return VideoTermProvider.getContentUri(gathering.getId());
        }
        else
        {
            return VideoProvider.getContentUri(gathering.getId());
        }
    }

    static public class VideoTerm extends AssociativeJsonRecord
    {
        Long videoId;

        /**
         * The term's own id becomes term_id, and the row has no _id.
         */
        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            ContentValues values = new ContentValues(2);
            values.put("term_id", id);
            values.put("video_id", videoId);
            return values;
        }
    }

    static public class Record implements IJsonRecord
    {
        Long id;
        Long feature_id;
        String name;
        String subhead;
        String description;
        String playlist_url;
        String universal_encoded_url;
        Float average_rating;
        Long comments_count;
        List<VideoTerm> category_terms;
        Image thumbnail_image;

        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            // 7 is only an initial capacity; up to ten keys are put here.
            ContentValues values = new ContentValues(7);

            values.put("_id", id);
            values.put("feature_id", feature_id);
            values.put("name", name);
            values.put("subhead", subhead);
            values.put("description", description);
            values.put("playlist_url", playlist_url);
            values.put("universal_encoded_url", universal_encoded_url);
            values.put("average_rating", average_rating);
            values.put("comments_count", comments_count);

            // A missing thumbnail leaves thumbnail_url out of the map instead of setting it to
            // null.
            if (thumbnail_image != null)
            {
                values.put("thumbnail_url", thumbnail_image.getUrl());
            }

            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords()
        {

            // category_terms must be non-null, since iterating a null list throws
            // NullPointerException. The same list is returned keyed by VideoTerm class.
            for (VideoTerm term : category_terms)
            {
                term.videoId = id;
            }

            HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> recordMap = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
            recordMap.put(VideoTerm.class, category_terms);

            return recordMap;
        }
    }
}
