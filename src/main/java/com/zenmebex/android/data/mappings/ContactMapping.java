/*
 * Copies each field of a contact record into a column of the same name, plus the id as _ID, for
 * the gathering's contact provider URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.ContactProvider;

public class ContactMapping extends SimpleMapping {

	public ContactMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return ContactProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {
		String uuid;
		String first_name;
		String last_name;
		String organization;
		String job_title;
		String phone;
		String email;
		String note;
		String color;
		/**
		 * person_id and user_contact are boxed types, so an absent value is stored as an explicit
		 * null instead of a default 0 or false.
		 */
		Long person_id;
		String person_kind;
		String avatar_image_url;
		Boolean user_contact;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			// Uses the default capacity; the map grows to hold the fourteen columns put below.
			ContentValues values = new ContentValues();
			values.put(BaseColumns._ID, id);
			values.put("uuid", uuid);
			values.put("first_name", first_name);
			values.put("last_name", last_name);
			values.put("organization", organization);
			values.put("job_title", job_title);
			values.put("phone", phone);
			values.put("email", email);
			values.put("note", note);
			values.put("color", color);
			values.put("person_id", person_id);
			values.put("person_kind", person_kind);
			values.put("avatar_image_url", avatar_image_url);
			values.put("user_contact", user_contact);
			return values;
		}
	}

}
