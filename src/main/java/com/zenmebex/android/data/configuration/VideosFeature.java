/*
 * A videos feature with groups plus commentable and rateable flags; each flag getter turns a
 * missing value into false.
 */
package com.zenmebex.android.data.configuration;

public class VideosFeature extends BasicFeature {
    GroupList groups;
    Boolean commentable;
    Boolean rateable;

    public GroupList getGroups() {
        return groups;
    }

    public Boolean isRateable() {
        return rateable != null ? rateable : false;
    }

    public Boolean isCommentable() {
        return commentable != null ? commentable : false;
    }
}
