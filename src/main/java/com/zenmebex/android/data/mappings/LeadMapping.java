/*
 * Turns a scanned lead from JSON into a LeadProvider row for one gathering, keeping both a display
 * form and the raw form of the scan time. Record does the conversion with the gathering's time
 * zone and time formats. getContentUri always returns the gathering's lead URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.util.TimeFormats;
import com.google.gson.JsonElement;

public class LeadMapping extends SimpleMapping {

    private class Record extends EntityJsonRecord {
        String name;
        String organization;
        String job_title;
        String phone;
        String email;
        Integer quality;
        String notes;
        String lead_code;
        String scanned_at;
        JsonElement custom_values;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // The parser is built on each call from the gathering's time zone, so the same server
            // timestamp is shown in that gathering's local time.
            ServerDateTimeFormatter parser = new ServerDateTimeFormatter(gathering.getTimeZone());
            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            values.put("lead_code", lead_code);
            values.put("name", name);
            values.put("organization", organization);
            values.put("job_title", job_title);
            values.put("phone", phone);
            values.put("email", email);
            values.put("quality", quality);
            values.put("notes", notes);
            // The display text uses the gathering's month-day-year-hour-minute pattern, read as a
            // string resource. The untouched server string goes to sort_scanned_at below, so
            // ordering never depends on the formatted text.
            values.put("scanned_at", parser.format(scanned_at, res.getString(
                    TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.monthDayYearHourMinute))));
            values.put("sort_scanned_at", scanned_at);
            // Custom values are stored as their JSON text; when the field is absent the column is
            // left out instead of being written as null.
            if (custom_values != null) {
                values.put("custom_values", custom_values.toString());
            }
            return values;
        }

    }

    public LeadMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return LeadProvider.getContentUri(gathering.getId());
    }
}
