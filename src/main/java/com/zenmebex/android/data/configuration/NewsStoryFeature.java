/*
 * A news-story feature with groups, a commentable flag and a badge loader that counts stories not
 * yet viewed.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.data.providers.NewsStoryProvider;

public class NewsStoryFeature extends BasicFeature {
    GroupList groups;
    Boolean commentable;

    public GroupList getGroups() {
        return groups;
    }

    /**
     * Null reads as false.
     */
    public Boolean isCommentable() {
        return commentable != null ? commentable : false;
    }

    @Override
    public Loader<Cursor> createBadgeLoader(Context context, Gathering gathering) {
        // Counts this feature's stories (getId bound to the placeholder) whose _id has no row in
        // news_story_views; e.g. 5 stories with 2 viewed gives count 3.
        return new CursorLoader(context,
                                NewsStoryProvider.getContentUri(gathering.getId()),
                                new String[]{"COUNT(*) AS count"},
                                "feature_id = ? AND _id NOT IN (SELECT news_story_id FROM news_story_views)",
                                new String[]{String.valueOf(getId())},
                                null);
    }
}
