/*
 * Maps each named date and time format to a string resource id, with four tables covering the
 * combinations of 24-hour clock and day-first ordering. The tables are built once in the static
 * initializer and shared by every instance. getFormats chooses a table from a Gathering's two
 * flags and wraps it, and get looks up one format's resource id in the wrapped table.
 */
package com.zenmebex.android.util;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.HashMap;
import java.util.Map;

public class TimeFormats {

    public enum FormatName {
        hourMinute,
        hourMinuteDayMonthYear,
        monthDayTime,
        monthDayYear,
        monthDayYearHourMinute,
        weekdayMonthDay,
        weekdayMonthDayYear,
        weekdayMonthDayTime;
    }

    /**
     * These are public mutable maps, so a change to one affects every TimeFormats wrapping it.
     */
    public static final Map<FormatName, Integer> normal;
    public static final Map<FormatName, Integer> twentyFourHour;
    public static final Map<FormatName, Integer> dayFirst;
    public static final Map<FormatName, Integer> european;

    static {
        normal = new HashMap<>();
        normal.put(FormatName.hourMinute, R.string.hour_minute);
        normal.put(FormatName.hourMinuteDayMonthYear, R.string.hour_minute_hyphen_day_month_year);
        normal.put(FormatName.monthDayTime, R.string.month_day_hour_minute);
        normal.put(FormatName.monthDayYear, R.string.month_day_year);
        normal.put(FormatName.monthDayYearHourMinute, R.string.month_day_year_hour_minute);
        normal.put(FormatName.weekdayMonthDay, R.string.weekday_month_day);
        normal.put(FormatName.weekdayMonthDayYear, R.string.weekday_month_day_year);
        normal.put(FormatName.weekdayMonthDayTime, R.string.weekday_month_day_hour_minute);

        // Shares the normal resource ids for monthDayYear, weekdayMonthDay and
        // weekdayMonthDayYear; only the other five entries differ.
        twentyFourHour = new HashMap<>();
        twentyFourHour.put(FormatName.hourMinute, R.string.twenty_four_hour_minute);
        twentyFourHour.put(FormatName.hourMinuteDayMonthYear, R.string.twenty_four_hour_minute_hyphen_day_month_year);
        twentyFourHour.put(FormatName.monthDayTime, R.string.twenty_four_month_day_hour_minute);
        twentyFourHour.put(FormatName.monthDayYear, R.string.month_day_year);
        twentyFourHour.put(FormatName.monthDayYearHourMinute, R.string.twenty_four_month_day_year_hour_minute);
        twentyFourHour.put(FormatName.weekdayMonthDay, R.string.weekday_month_day);
        twentyFourHour.put(FormatName.weekdayMonthDayYear, R.string.weekday_month_day_year);
        twentyFourHour.put(FormatName.weekdayMonthDayTime, R.string.twenty_four_weekday_month_day_hour_minute);

        // Shares the normal ids for hourMinute and hourMinuteDayMonthYear.
        dayFirst = new HashMap<>();
        dayFirst.put(FormatName.hourMinute, R.string.hour_minute);
        dayFirst.put(FormatName.hourMinuteDayMonthYear, R.string.hour_minute_hyphen_day_month_year);
        dayFirst.put(FormatName.monthDayTime, R.string.day_first_month_day_hour_minute);
        dayFirst.put(FormatName.monthDayYear, R.string.day_first_month_day_year);
        dayFirst.put(FormatName.monthDayYearHourMinute, R.string.day_first_month_day_year_hour_minute);
        dayFirst.put(FormatName.weekdayMonthDay, R.string.day_first_weekday_month_day);
        dayFirst.put(FormatName.weekdayMonthDayYear, R.string.day_first_weekday_month_day_year);
        dayFirst.put(FormatName.weekdayMonthDayTime, R.string.day_first_weekday_month_day_hour_minute);

        // Combines the two others: hourMinute and hourMinuteDayMonthYear come from the
        // twenty-four-hour table, monthDayYear and both weekday-date entries from the day-first
        // table, and only the three remaining entries have their own ids.
        european = new HashMap<>();
        european.put(FormatName.hourMinute, R.string.twenty_four_hour_minute);
        european.put(FormatName.hourMinuteDayMonthYear, R.string.twenty_four_hour_minute_hyphen_day_month_year);
        european.put(FormatName.monthDayTime, R.string.european_month_day_hour_minute);
        european.put(FormatName.monthDayYear, R.string.day_first_month_day_year);
        european.put(FormatName.monthDayYearHourMinute, R.string.european_month_day_year_hour_minute);
        european.put(FormatName.weekdayMonthDay, R.string.day_first_weekday_month_day);
        european.put(FormatName.weekdayMonthDayYear, R.string.day_first_weekday_month_day_year);
        european.put(FormatName.weekdayMonthDayTime, R.string.european_weekday_month_day_hour_minute);
    }

    private Map<FormatName, Integer> formats;

    public TimeFormats(Map<FormatName, Integer> formats) {
        // The map is kept by reference, not copied.
        this.formats = formats;
    }

    /**
     * Each of the four built-in tables holds all eight names, so null comes back only for a map
     * passed in by the caller without that name.
     */
    public Integer get(FormatName formatName) {
        return formats.get(formatName);
    }

    /**
     * Twenty-four-hour alone selects twentyFourHour, day-first alone selects dayFirst, both select
     * european, and neither selects normal; each call makes a new wrapper around the shared static
     * map.
     */
    public static TimeFormats getFormats(Gathering gathering) {
        if (gathering.useTwentyFourHour() && !gathering.useDayFirst()) {
            return new TimeFormats(TimeFormats.twentyFourHour);
        } else if (!gathering.useTwentyFourHour() && gathering.useDayFirst()) {
            return new TimeFormats(TimeFormats.dayFirst);
        } else if (gathering.useTwentyFourHour() && gathering.useDayFirst()) {
            return new TimeFormats(TimeFormats.european);
        } else {
            return new TimeFormats(TimeFormats.normal);
        }
    }


}
