/*
 * Maps an event record and its nested term, speaker, link and survey lists to rows for the current
 * gathering. Record.toContentValues builds the event row, with display strings and a space-joined
 * search index. Record.getAssociatedRecords stamps each child with the event id and groups the
 * child lists by class. getContentUri then picks each child's provider URI from that class.
 * Children get their eventId only inside getAssociatedRecords, so that call must come before the
 * children's toContentValues.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.EventLinkProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.EventSpeakerProvider;
import com.zenmebex.android.data.providers.EventSurveyProvider;
import com.zenmebex.android.data.providers.EventTermProvider;
import com.zenmebex.android.util.TimeFormats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventMapping implements IMapping {

	@Override
	public Class<? extends IJsonRecord> getRecordClass() {
		return Record.class;
	}

	@Override
	public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
		// These are the four child classes whose rows go with an event, and they match the four
		// keys that getAssociatedRecords fills in.
		return new Class[] { EventLink.class, EventSpeaker.class, EventSurvey.class, EventTerm.class };
	}

	/**
	 * Matches on exact class identity. Record, and any class without a branch, falls through to
	 * the event provider URI, and every URI is scoped by the gathering id.
	 */
	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		if (EventTerm.class == recordClass) {
			return EventTermProvider.getContentUri(gathering.getId());
		} else if (EventSpeaker.class == recordClass) {
			return EventSpeakerProvider.getContentUri(gathering.getId());
		} else if (EventLink.class == recordClass) {
			return EventLinkProvider.getContentUri(gathering.getId());
		} else if (EventSurvey.class == recordClass) {
			return EventSurveyProvider.getContentUri(gathering.getId());
		} else {
			return EventProvider.getContentUri(gathering.getId());
		}
	}

	public static class Record implements IJsonRecord {
		Long container_id;
		Long id;
		Long location_id;
		Boolean approximated;
		Boolean registration_required;
		Boolean capacity_constrained;
		Boolean breakout;
		Image header_image;
		String name;
		String event_type;
		String start_date;
		String end_date;
		String check_in_code;
		String check_in_type;
		String check_in_ends_at;
		String check_in_starts_at;
		String credits;
		String description;
		String poll_name;
		String poll_link;
		Integer position;
		List<EventTerm> category_terms;
		List<EventSpeaker> speakers;
		List<EventLink> links;
		List<EventSurvey> surveys;

		/**
		 * This is the event's own zone, used for the display strings. The sort columns use the
		 * gathering's zone instead.
		 */
		String time_zone;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			// Display formatting uses the event's zone. The gathering's zone is passed to
			// includeZoneNotEqualToZone before any format call, so that setting applies to every
			// string formatted below.
			ServerEventDateTimeFormatter serverEventDateTimeFormatter = new ServerEventDateTimeFormatter(resources, time_zone,
					TimeFormats.getFormats(gathering));
			serverEventDateTimeFormatter.includeZoneNotEqualToZone(gathering.getTimeZone());

			List<String> searchIndexElements = new ArrayList<String>();
			ContentValues values = new ContentValues(26);
			values.put(BaseColumns._ID, id);
			values.put("container_id", container_id);
			values.put("location_id", location_id);
			values.put("approximated", approximated);
			values.put("breakout", breakout);
			values.put("capacity_constrained", capacity_constrained);
			values.put("registration_required", registration_required);
			// Image columns are written only when a header image exists, so otherwise the keys are
			// left out rather than set to null.
			if (header_image != null) {
				values.put("header_image_url", header_image.getUrl());
				values.put("header_image_link",
						header_image.getLink());
			}
			values.put("name", name);
			values.put("event_type", event_type);
			values.put("starts_at", start_date);
			values.put("ends_at", end_date);
			// search_index collects, in order, the name, the formatted time, the day and, if
			// present, the description. day_time is stored but not indexed.
			searchIndexElements.add(name);

			String eventTime = serverEventDateTimeFormatter.formatEventTime(start_date, end_date);
			values.put("time", eventTime);
			searchIndexElements.add(eventTime);

			String day = serverEventDateTimeFormatter.formatEventDay(start_date);
			values.put("day", day);
			searchIndexElements.add(day);

			String dayTime = serverEventDateTimeFormatter.formatEventDayTime(start_date, end_date);
			values.put("day_time", dayTime);

			values.put("check_in_code", check_in_code);
			values.put("check_in_type", check_in_type);
			values.put("check_in_starts_at", check_in_starts_at);
			values.put("check_in_ends_at", check_in_ends_at);
			values.put("credits", credits);
			values.put("description", description);
			if (description != null) {
				searchIndexElements.add(description);
			}
			values.put("poll_name", poll_name);
			values.put("poll_link", poll_link);
			values.put("position", position);

			// sort_starts_at is always written; sort_ends_at only when an end date exists, so a
			// null end never reaches formatSortDate. Both are in the gathering's zone, as the
			// meetings' and personal events' are, so that they sort together chronologically.
			ServerEventDateTimeFormatter sortFormatter = new ServerEventDateTimeFormatter(resources, gathering.getTimeZone(),
					TimeFormats.getFormats(gathering));
			values.put("sort_starts_at",
					sortFormatter.formatSortDate(start_date));
			if (end_date != null) {
				values.put("sort_ends_at",
						sortFormatter.formatSortDate(end_date));
			}

			// Elements are joined with single spaces. For example, name A, time T, day D and no
			// description give "A T D".
			values.put("search_index", TextUtils.join(" ", searchIndexElements));
			return values;
		}

		@Override
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			// Each child gets the parent's id before the lists are returned. All four lists are
			// iterated directly, so each must be set on the record.
			for (EventTerm term : category_terms) {
				term.eventId = id;
			}
			for (EventSpeaker speaker : speakers) {
				speaker.eventId = id;
				// A speaker's position is its list index as found by indexOf, so the first speaker
				// gets 0 and the third gets 2. The order of the incoming list thus becomes the
				// stored position.
				speaker.position = speakers.indexOf(speaker);
			}
			for (EventLink link : links) {
				link.eventId = id;
			}
			for (EventSurvey survey : surveys) {
				survey.eventId = id;
			}

			// The map holds the record's own list objects, now carrying event ids, keyed by child
			// class.
			Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> associatedRecords = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
			associatedRecords.put(EventTerm.class, category_terms);
			associatedRecords.put(EventSpeaker.class, speakers);
			associatedRecords.put(EventSurvey.class, surveys);
			associatedRecords.put(EventLink.class, links);

			return associatedRecords;
		}
	}

	/**
	 * A link row between a term and an event: the record's id is the term's id, stored as term_id,
	 * and the row has no _ID of its own.
	 */
	public static class EventTerm extends AssociativeJsonRecord {
		Long eventId;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(2);
			values.put("term_id", id);
			values.put("event_id", eventId);
			return values;
		}
	}

	public static class EventSpeaker extends AssociativeJsonRecord {
		Long eventId;
		/**
		 * Marked transient, so it is left out of object serialization. Its value comes only from
		 * the index assignment in Record.getAssociatedRecords.
		 */
		transient int position;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(3);
			values.put("speaker_id", id);
			values.put("event_id", eventId);
			values.put("position", position);
			return values;
		}
	}

	public static class EventLink extends EntityJsonRecord {
		Long eventId;
		String name;
		String url;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(4);
			values.put(BaseColumns._ID, id);
			values.put("event_id", eventId);
			values.put("name", name);
			values.put("url", url);
			return values;
		}

	}

	/**
	 * Unlike EventSpeaker, this position comes from the record's own data, not from list order.
	 */
	public static class EventSurvey extends AssociativeJsonRecord {
		Long eventId;
		Long position;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(3);
			values.put("survey_id", id);
			values.put("event_id", eventId);
			values.put("position", position);
			return values;
		}
	}
}
