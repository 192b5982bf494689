/*
 * Configuration for an exhibitors feature. It holds section headers, video comment and rating
 * settings, groups, check-ins and favoriting with its label. Boolean getters read a missing flag
 * as false, and string getters return stored values that may be null.
 */
package com.zenmebex.android.data.configuration;

public class ExhibitorsFeature extends BasicFeature {

    String related_links_header;
    String exhibitor_attendees_header;
    String videos_header;
    Boolean videos_commentable;
    Boolean videos_rateable;
    Integer videos_rating_scale;
    GroupList groups;
    Boolean check_ins;
    String favoritable_label;
    Boolean commentable;
    Boolean favoritable;

    /**
     * Falls back to a 5-point scale when the data gives none; an explicit value, including 0, is
     * returned unchanged.
     */
    public int getVideosRatingScale() {
        return videos_rating_scale == null ? 5 : videos_rating_scale;
    }

    public String getVideosHeader() {
        return videos_header;
    }

    public String getRelatedLinksHeader() {
        return related_links_header;
    }

    public String getExhibitorAttendeesHeader() {
        return exhibitor_attendees_header;
    }

    public Boolean isVideosCommentable() {
        return videos_commentable != null ? videos_commentable : false;
    }

    public Boolean isVideosRateable() {
        return videos_rateable != null ? videos_rateable : false;
    }

    /**
     * Returned as stored, so null if the data has no groups.
     */
    public GroupList getGroups() {
        return groups;
    }

    public Boolean exhibitorCheckIns() {
        return check_ins != null ? check_ins : false;
    }

    public Boolean isFavoritable() {
        return favoritable != null ? favoritable : false;
    }

    public String getFavoritableLabel() {
        return favoritable_label;
    }

    public Boolean isCommentable() {
        return commentable != null ? commentable : false;
    }

}
