/*
 * Copies a message from JSON into a MessageProvider row for the gathering with no conversion:
 * author id and kind, sender name, subject, body, and the sent and read timestamps. getContentUri
 * always returns the gathering's message URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MessageProvider;

public class MessageMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {

        Integer author_id;
        String author_kind;
        String body;
        String subject;
        String sender_name;
        String sent_at;
        String read_at;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            ContentValues values = new ContentValues(8);
            values.put("_id", id);
            values.put("author_id", author_id);
            values.put("author_kind", author_kind);
            values.put("sender_name", sender_name);
            values.put("body", body);
            values.put("subject", subject);
            // sent_at and read_at are stored as the raw server strings, unlike the lead and
            // meeting mappings, which format times with the gathering's time zone.
            values.put("sent_at", sent_at);
            values.put("read_at", read_at);
            return values;
        }

    }

    public MessageMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return MessageProvider.getContentUri(gathering.getId());
    }

}
