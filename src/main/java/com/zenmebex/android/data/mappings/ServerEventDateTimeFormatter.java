/*
 * Builds event display strings and sort keys from server date strings. Parsing and zone conversion
 * are delegated to a ServerDateTimeFormatter in the event's time zone, and the patterns come from
 * localized resources chosen through TimeFormats. Calling includeZoneNotEqualToZone first makes
 * both time-range methods append the zone's short name whenever it differs from the reference
 * zone.
 */
package com.zenmebex.android.data.mappings;

import android.content.res.Resources;

import com.zenmebex.android.util.TimeFormats;

import java.util.TimeZone;

public class ServerEventDateTimeFormatter {

	private Resources resources;
	private TimeZone timeZone;
	private ServerDateTimeFormatter serverFormatter;
	/**
	 * Stays false until includeZoneNotEqualToZone is called, and nothing resets it afterwards.
	 */
	private boolean includeZoneWhenReferenceZoneDiffers = false;
	private TimeZone referenceTimeZone;
	private TimeFormats timeFormats;
	
	public ServerEventDateTimeFormatter(Resources resources, TimeZone timeZone, TimeFormats timeFormats) {
		this.resources = resources;
		this.timeZone = timeZone;
		this.serverFormatter = new ServerDateTimeFormatter(timeZone);
		this.timeFormats = timeFormats;
	}

	public ServerEventDateTimeFormatter(Resources resources, String timeZone, TimeFormats timeFormats) {
	    this(resources, TimeZone.getTimeZone(timeZone), timeFormats);
	}

	/**
	 * Produces "start" or "start - end" in the hourMinute pattern, followed by the optional zone
	 * suffix.
	 */
	public String formatEventTime(String startsAt, String endsAt) {
		StringBuilder time = new StringBuilder();
		time.append(serverFormatter.format(startsAt, resources.getString(timeFormats.get(TimeFormats.FormatName.hourMinute))));
		if (endsAt != null) {
			time.append(" - ");
			time.append(serverFormatter.format(endsAt, resources.getString(timeFormats.get(TimeFormats.FormatName.hourMinute))));
		}
		
		if (includeZoneWhenReferenceZoneDiffers && !timeZone.equals(referenceTimeZone)) {
			time.append(" ");
			// Passing false asks for the standard-time short name, even while daylight time is in
			// effect.
			time.append(timeZone.getDisplayName(false, TimeZone.SHORT));
		}
				
		return time.toString();
	}

	public String formatEventDay(String startsAt) {
		return serverFormatter.format(startsAt,
				resources.getString(timeFormats.get(TimeFormats.FormatName.weekdayMonthDay)));
	}

	/**
	 * Works like formatEventTime, but the start shows weekday, month, day and time, while the end
	 * shows only hour and minute.
	 */
	String formatEventDayTime(String startsAt, String endsAt) {
		StringBuilder time = new StringBuilder();
		time.append(serverFormatter.format(startsAt, resources.getString(timeFormats.get(TimeFormats.FormatName.weekdayMonthDayTime))));
		if (endsAt != null) {
			time.append(" - ");
			time.append(serverFormatter.format(endsAt, resources.getString(timeFormats.get(TimeFormats.FormatName.hourMinute))));
		}
		if (includeZoneWhenReferenceZoneDiffers && !timeZone.equals(referenceTimeZone)) {
			time.append(" ");
			time.append(timeZone.getDisplayName(false, TimeZone.SHORT));
		}
		
		return time.toString();
	}

	public String formatSortDate(String startsAt) {
		return serverFormatter.format(startsAt, "yyyy-MM-dd-HH:mm");
	}
	
	/**
	 * Passing null also turns the suffix on for every call, because timeZone never equals null.
	 */
	public void includeZoneNotEqualToZone(TimeZone otherZone) {
		this.referenceTimeZone = otherZone;
		this.includeZoneWhenReferenceZoneDiffers = true;
	}
	
}
