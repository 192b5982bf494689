/*
 * Maps an exhibitor record and its nested terms, links, videos and attendees into rows for the
 * gathering's providers. Record.getAssociatedRecords stamps each child with the exhibitor id and
 * merges in whatever dependent lists each attendee reports. It then returns everything keyed by
 * class. getContentUri routes each class to its provider, and attendee records go to the
 * exhibitor-attendee URI.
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
import com.zenmebex.android.data.providers.AttendeeLinkProvider;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.AttendeeTermProvider;
import com.zenmebex.android.data.providers.ExhibitorLinkProvider;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.ExhibitorTermProvider;
import com.zenmebex.android.data.providers.ExhibitorVideoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorMapping implements IMapping {

	@Override
	public Class<? extends IJsonRecord> getRecordClass() {
		return Record.class;
	}

	@Override
	public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
		// Six child classes are declared, three of them from AttendeeMapping.
		return new Class[] { ExhibitorTerm.class, AttendeeMapping.Record.class, ExhibitorLink.class,
				AttendeeMapping.AttendeeTerm.class, AttendeeMapping.AttendeeLink.class, ExhibitorVideo.class };
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		// Uses exact class comparison. Record and any unlisted class fall through to the exhibitor
		// URI, and attendee records use the exhibitor-attendee URI from AttendeeProvider.
		if (ExhibitorTerm.class == recordClass) {
			return ExhibitorTermProvider.getContentUri(gathering.getId());
		} else if (AttendeeMapping.Record.class == recordClass) {
			return AttendeeProvider.getExhibitorAttendeesUri(gathering.getId());
		} else if (ExhibitorLink.class == recordClass) {
			return ExhibitorLinkProvider.getContentUri(gathering.getId());
		} else if (AttendeeMapping.AttendeeTerm.class == recordClass) {
			return AttendeeTermProvider.getContentUri(gathering.getId());
		} else if (AttendeeMapping.AttendeeLink.class == recordClass) {
			return AttendeeLinkProvider.getContentUri(gathering.getId());
		} else if (ExhibitorVideo.class == recordClass) {
			return ExhibitorVideoProvider.getContentUri(gathering.getId());
		} else {
			return ExhibitorProvider.getContentUri(gathering.getId());
		}
	}

	public static class Record implements IJsonRecord {
		Long id;
		Long feature_id;
		Long location_id;
		String name;
		String description;
		String website;
		String email;
		String twitter;
		String facebook_username;
		String telephone;
		String contact_name;
		String check_in_code;
		String check_in_type;
		SponsorLevel sponsor_level;
		Image header_image;
		Image icon_image;
		List<ExhibitorTerm> category_terms;
		List<AttendeeMapping.Record> attendees;
		List<ExhibitorLink> links;
		List<ExhibitorVideo> videos;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			List<String> searchIndexElements = new ArrayList<String>();
			ContentValues values = new ContentValues(18);
			values.put(BaseColumns._ID, id);
			values.put("feature_id", feature_id);
			values.put("location_id", location_id);
			values.put("name", name);
			// sort_name is the name lower-cased with the default locale, so ordering on it does
			// not depend on case. name is dereferenced here, so a record must carry one.
			values.put("sort_name", name.toLowerCase());
			searchIndexElements.add(name);
			// Image columns are written only for images that are present, and the keys are left
			// out otherwise.
			if (icon_image != null) {
				values.put("icon_url", icon_image.getUrl());
			}
			if (header_image != null) {
				values.put("header_image_url",
						header_image.getUrl());
				values.put("header_image_link",
						header_image.getLink());
			}
			values.put("website", website);
			values.put("email", email);
			values.put("twitter", twitter);
			values.put("facebook_username", facebook_username);
			values.put("check_in_code", check_in_code);
			values.put("check_in_type", check_in_type);
			values.put("contact_name", contact_name);
			values.put("telephone", telephone);
			values.put("description", description);
			if (description != null) {
				searchIndexElements.add(description);
			}
			// The sponsor level is split into its position and name columns, and both are left out
			// when no level is given.
			if (sponsor_level != null) {
				values.put("sponsor_level", sponsor_level.position);
				values.put("sponsor_level_name", sponsor_level.name);
			}
			// Joins the name and, when present, the description with a space. For example, name A
			// and description B give "A B".
			values.put("search_index",
					TextUtils.join(" ", searchIndexElements));
			return values;
		}

		@Override
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> associatedRecords
			= new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();

			for (ExhibitorTerm term : category_terms) {
				term.exhibitorId = id;
			}
			// exhibitorId is set on each attendee before its own associated records are requested.
			for (AttendeeMapping.Record attendee : attendees) {
				attendee.exhibitorId = id;
				// Each attendee's dependent lists are merged by class. The first list seen for a
				// class is stored as is, and later ones are appended to it, so that first
				// attendee's list object grows to hold every attendee's entries. For example,
				// attendees with 2 and 3 terms leave one list of 5 under the term class.
				for (Map.Entry<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> dependentEntries :
						attendee.getAssociatedRecords().entrySet()) {
					if (!associatedRecords.containsKey(dependentEntries.getKey())) {
						associatedRecords.put(dependentEntries.getKey(), dependentEntries.getValue());
					} else {
						((List<IJsonRecord>) associatedRecords.get(dependentEntries.getKey()))
						.addAll(dependentEntries.getValue());
					}
				}
			}
			for (ExhibitorLink link : links) {
				link.exhibitorId = id;
			}
			for (ExhibitorVideo video : videos) {
				video.exhibitorId = id;
			}

			// These puts come after the merge, so they replace any entry of the same class that an
			// attendee may have reported.
			associatedRecords.put(ExhibitorTerm.class, category_terms);
			associatedRecords.put(AttendeeMapping.Record.class, attendees);
			associatedRecords.put(ExhibitorLink.class, links);
			associatedRecords.put(ExhibitorVideo.class, videos);
			return associatedRecords;
		}

	}

	/**
	 * Nested sponsor-level object whose name and position feed the sponsor_level_name and
	 * sponsor_level columns.
	 */
	public static class SponsorLevel {
		String name;
		Integer position;
	}

	/**
	 * A link row between an exhibitor and a term: the record's id is the term id, stored as
	 * term_id.
	 */
	public static class ExhibitorTerm extends AssociativeJsonRecord {
		Long exhibitorId;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(2);
			values.put("exhibitor_id", exhibitorId);
			values.put("term_id", id);
			return values;
		}
	}

	public static class ExhibitorLink extends EntityJsonRecord {
		Long exhibitorId;
		String name;
		String url;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(4);
			values.put(BaseColumns._ID, id);
			values.put("exhibitor_id", exhibitorId);
			values.put("name", name);
			values.put("url", url);
			return values;
		}

	}

	/**
	 * The record's id is stored as video_id next to exhibitor_id, with no _ID column, so each row
	 * links one video to the exhibitor.
	 */
	public static class ExhibitorVideo extends EntityJsonRecord {

		Long exhibitorId;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(4);
			values.put("exhibitor_id", exhibitorId);
			values.put("video_id", id);
			return values;
		}
	}
}
