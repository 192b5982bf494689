/*
 * Labels list sections with a date read from the section column, formatted with the given pattern
 * in the gathering's time zone. A new CursorHelper and formatter are built for each row.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Log;

import java.text.ParseException;
import java.util.Date;

public class DateValueSectionManager extends ValueSectionManager {

    Gathering gathering;
    String format;

    public DateValueSectionManager(String sectionColumnName, Gathering gathering, String format) {
        super(sectionColumnName);
        this.gathering = gathering;
        this.format = format;
    }

    @Override
    protected String getSectionLabel(Cursor cursor) {
        CursorHelper cursorHelper = new CursorHelper(cursor);
        try {
            Date date;
            date = cursorHelper.getDate(sectionColumnName);
            return new ServerDateTimeFormatter(gathering.getTimeZone()).format(date, format);
        } catch (ParseException e) {
            Log.printStackTrace(e);
            return null;
        }
    }
}
