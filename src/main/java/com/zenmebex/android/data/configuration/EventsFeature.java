/*
 * Configuration for an events feature on top of the base feature. It holds a credits label, flags
 * for check-ins, native calendar export and commenting, and a check-in honesty pledge message. It
 * also holds titles with icon names for the polls, related links, surveys and speakers sections.
 * Each flag getter turns a missing value into false, while each string getter returns the stored
 * value, which may be null.
 */
package com.zenmebex.android.data.configuration;

public class EventsFeature extends BasicFeature {

    String credits_label;
    Boolean check_ins;
    Boolean native_calendar_export;
    String check_in_honesty_pledge_message;
    Boolean commentable;
    String polls_header;
    String polls_header_icon_name;
    String related_links_header;
    String related_links_header_icon_name;
    String surveys_header;
    String surveys_header_icon_name;
    String speakers_header;
    String speakers_header_icon_name;

    public String getCreditsLabel() {
        return credits_label;
    }

    /**
     * Check-ins stay off unless the data explicitly sets check_ins to true.
     */
    public Boolean eventCheckIns() {
        return check_ins != null ? check_ins : false;
    }

    public Boolean nativeCalendarExport() {
        return native_calendar_export != null ? native_calendar_export : false;
    }

    public Boolean isCommentable() {
        return commentable != null ? commentable : false;
    }

    public String getCheckinHonestyPledgeMessage() {
        return check_in_honesty_pledge_message;
    }

    public String getPollsHeader() {
        return polls_header;
    }

    public String getPollsHeaderIconName() {
        return polls_header_icon_name;
    }

    public String getRelatedLinksHeader() {
        return related_links_header;
    }

    public String getRelatedLinksHeaderIconName() {
        return related_links_header_icon_name;
    }

    public String getSurveysHeader() {
        return surveys_header;
    }

    public String getSurveysHeaderIconName() {
        return surveys_header_icon_name;
    }


    public String getSpeakersHeader() {
        return speakers_header;
    }

    public String getSpeakersHeaderIconName() {
        return speakers_header_icon_name;
    }

}
