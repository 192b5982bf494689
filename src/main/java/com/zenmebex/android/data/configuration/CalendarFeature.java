/*
 * Configuration for a calendar feature: a credits label plus flags for native calendar export and
 * commenting, where a flag missing from the data reads as false.
 */
package com.zenmebex.android.data.configuration;

public class CalendarFeature extends BasicFeature {

    String credits_label;
    Boolean native_calendar_export;
    Boolean commentable;

    public String getCreditsLabel() {
        return credits_label;
    }

    public Boolean nativeCalendarExport() {
        return native_calendar_export != null ? native_calendar_export : false;
    }

    public Boolean isCommentable() {
        return commentable != null ? commentable : false;
    }

}
