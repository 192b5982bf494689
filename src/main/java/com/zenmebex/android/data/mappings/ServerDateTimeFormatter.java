/*
 * Reformats server date strings into a chosen pattern in a fixed time zone. The string overload
 * parses the input with the shared server format, then passes the resulting Date to the pattern
 * overload.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ServerDateTimeFormatter {

	private final TimeZone timeZone;

	/**
	 * TimeZone.getTimeZone falls back to GMT for an unknown ID.
	 */
	public ServerDateTimeFormatter(String timeZone) {
		this.timeZone = TimeZone.getTimeZone(timeZone);
	}
	
	public ServerDateTimeFormatter(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

	public String format(String date, String format) {
		try {
			return format(DateFormats.getServerFormat().parse(date), format);
		} catch (ParseException e) {
			Log.printStackTrace(e);
			// Unparsable input is logged and returned unchanged, so callers get the raw string
			// instead of an exception.
			return date;
		}
	}

	public String format(Date date, String format) {
		// A new SimpleDateFormat on each call means no formatter instance is shared between
		// threads.
		final SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(timeZone);

		return formatter.format(date);			
	}

}
