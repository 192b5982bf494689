/*
 * A messaging feature with an attendee-messaging flag and a badge loader built for a gathering.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.data.providers.MessageProvider;

public class MessagesFeature extends BasicFeature {
    Boolean attendee_messaging;

    /**
     * A missing flag reads as false instead of null.
     */
    public Boolean isAttendeeMessaging() {
        return attendee_messaging != null ? attendee_messaging : false;
    }

    @Override
    public Loader<Cursor> createBadgeLoader(Context context, Gathering gathering) {
        // Projects a single COUNT(*) column aliased unread_message_count over the gathering's
        // message URI, with no selection or arguments, so any narrowing to unread messages rests
        // with the provider.
        return new CursorLoader(context,
                                MessageProvider.getContentUri(gathering.getId()),
                                new String[]{"COUNT(*) AS unread_message_count"},
                                null,
                                null,
                                null);
    }
}
