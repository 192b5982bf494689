/*
 * Supplies date formats and helpers for converting timestamps and date strings: per-thread
 * SimpleDateFormat instances for the UTC server format, plain dates and locale date-time, plus
 * relative-age strings from timestamps given in seconds or milliseconds.
 */
package com.zenmebex.android.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance instead of
     * sharing one.
     */
    private static ThreadLocal<SimpleDateFormat> serverDateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // The trailing Z is a literal, so the UTC zone set here is what makes the parsed
            // instant right.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            return simpleDateFormat;
        }
    };

    private static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    private static ThreadLocal<DateFormat> localeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return DateFormat.getDateTimeInstance();
        }
    };

    public static SimpleDateFormat getServerFormat() {
        return serverDateFormat.get();
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat.get();
    }

    public static DateFormat getLocaleFormat() {
        return localeFormat.get();
    }

    public static String format(Date date, String format) {
        // Builds a new formatter per call, using the default locale and time zone.
        return new SimpleDateFormat(format).format(date);
    }

    public static String parseAndFormat(SimpleDateFormat parseFormat, String date, String format) throws ParseException {
        return format(parseFormat.parse(date), format);
    }

    public static long getDateInMillis(String srcDate, SimpleDateFormat dateFormat) {
        // Returns 0 when the string doesn't parse; the exception is only printed.
        long dateInMillis = 0;
        try {

            Date date = dateFormat.parse(srcDate);
            dateInMillis = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateInMillis;
    }

    public static long getHoursAgo(long timestamp) {
        timestamp = secondsToMillis(timestamp);
        long now = new Date().getTime();
        long diff = now - timestamp;
        // Future or non-positive timestamps give 0; otherwise whole hours, e.g. 150 minutes ago
        // gives 2.
        if (timestamp > now || timestamp <= 0) {
            return 0;
        }

        return diff / HOUR_MILLIS;
    }

    /**
     * @param timestamp
     * @return Relative time string
     */
    public static String getTimeAgo(long timestamp) {
        timestamp = secondsToMillis(timestamp);
        long now = new Date().getTime();
        // Future or non-positive times return null rather than a string.
        if (timestamp > now || timestamp <= 0) {
            return null;
        }

        // TODO: localize
        long diff = now - timestamp;
        // Buckets by elapsed time, e.g. 49 minutes gives "49 minutes ago", 75 minutes "an hour
        // ago", 30 hours "yesterday", and 72 hours "3 days ago".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }

    public static long secondsToMillis(long timestamp) {
        // Values below 10^12 are taken as seconds, e.g. 1700000000 becomes 1700000000000; values
        // at or above it pass through as milliseconds.
        if (timestamp < 1000000000000L) {
            // if timestamp < 1000000000000, then it is in seconds
            timestamp *= 1000;
        }
        return timestamp;
    }
}
