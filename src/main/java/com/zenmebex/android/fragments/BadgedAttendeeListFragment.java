/*
 * Supplies query parts for a list of attendees ranked by badges: attendee columns, a badge count,
 * a space-separated string of badge image URLs and the photo URL, with the most-badged attendees
 * first.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;

import java.util.Arrays;
import java.util.List;

public class BadgedAttendeeListFragment extends AbstractBadgedAttendeeListFragment {
    SimpleCursorAdapter adapter;

    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selectionClauses, List<String> selectionArguments, List<String> sortOrder) {
        // The ba alias and the grouping come from the base class query. The subquery joins each
        // attendee's badge URLs with spaces, highest badge id first.
        projection.addAll(Arrays.asList("attendees._id",
                "full_name",
                "organization",
                "job_title",
                "COUNT(ba._id) AS badge_count",
                "(SELECT GROUP_CONCAT(badge_image_url, ' ') FROM (SELECT badges.image_url AS badge_image_url FROM badge_awards INNER JOIN badges ON badge_awards.badge_id = badges._id WHERE attendees._id = badge_awards.attendee_id ORDER BY badges._id DESC)) AS badge_image_urls",
                "photo_url"));

        sortOrder.add("badge_count DESC");
    }
}
