/*
 * Turns an attendee JSON record into provider row values and splits its nested category terms and
 * links into separate child records. The mapping names Record as the primary class and
 * AttendeeTerm and AttendeeLink as the associated classes. Before returning the children,
 * getAssociatedRecords stamps each one with the parent's id. getContentUri sends each class to its
 * own provider URI, scoped by the gathering id. The record also derives several columns: a full
 * name, a lowercased sort name, a multi-line display address and a space-joined search index.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.AttendeeLinkProvider;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.AttendeeTermProvider;
import com.zenmebex.android.util.Strings;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeMapping implements IMapping {

    public static class Record implements IJsonRecord {
        Long id;
        Long exhibitorId;
        String prefix_name;
        String first_name;
        String last_name;
        String photo_url;
        String organization;
        String job_title;
        String website;
        String facebook_username;
        String linked_in_url;
        String twitter;
        String biography_text;
        String biography_html;

        String display_street;
        String display_street2;
        String display_city;
        String display_state;
        String display_zip;
        String display_country;
        String display_telephone;
        String display_email;

        Boolean receives_messages;
        List<AttendeeTerm> category_terms;
        List<AttendeeLink> links;

        String lead_code;

        Image avatar_image;
        Image logo_image;

        JsonElement custom_values;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(40);
            List<CharSequence> search = new ArrayList<>();

            // fullName joins the prefix, first and last names with spaces. sortName puts the last
            // name first so that sorting groups people by surname. For example, first "Ann" and
            // last "Lee" give the sort key "lee ann" after lowercasing.
            String fullName = Strings.join(" ", prefix_name, first_name, last_name);
            String sortName = Strings.join(" ", last_name, first_name);

            values.put("_id", id);
            values.put("exhibitor_id", exhibitorId);
            values.put("prefix_name", prefix_name);
            values.put("first_name", first_name);
            values.put("last_name", last_name);
            values.put("full_name", fullName);
            // Lowercasing makes the sort order case-insensitive. It uses the default locale.
            values.put("sort_name", sortName.toLowerCase());
            values.put("organization", organization);
            // The lowercased organization is only written when organization is non-null, which
            // keeps toLowerCase from being called on null. Otherwise the sort_organization key is
            // left out entirely.
            if (organization != null) {
                values.put("sort_organization", organization.toLowerCase());
            }
            values.put("job_title", job_title);
            values.put("photo_url", photo_url);
            values.put("receives_messages", receives_messages);
            values.put("biography_text", biography_text);
            values.put("biography_html", biography_html);

            values.put("display_city", display_city);
            values.put("display_country", display_country);
            values.put("display_email", display_email);
            values.put("display_state", display_state);
            values.put("display_street", display_street);
            values.put("display_street2", display_street2);
            values.put("display_telephone", display_telephone);
            values.put("display_zip", display_zip);

            values.put("facebook_username", facebook_username);
            values.put("linked_in_url", linked_in_url);
            values.put("twitter", twitter);
            values.put("website", website);
            values.put("lead_code", lead_code);

            // The URL and link keys for each image are only added when that image exists. A
            // missing image therefore leaves those columns untouched on update.
            if (avatar_image != null) {
                values.put("avatar_image_url", avatar_image.getUrl());
                values.put("avatar_image_link", avatar_image.getLink());
            }

            if (logo_image != null) {
                values.put("logo_image_url", logo_image.getUrl());
                values.put("logo_image_link", logo_image.getLink());
            }

            // display_address is always put. It is an empty string when no address part applies.
            values.put("display_address", buildAddress());

            // The whole object is stored as JSON text. Each top-level value is also added to the
            // search terms in its JSON form, so a string value keeps its quotes: the value Boston
            // is indexed as "Boston", quotes included. getAsJsonObject throws
            // IllegalStateException if custom_values is not a JSON object.
            if (custom_values != null) {
                values.put("custom_values", custom_values.toString());
                for (Map.Entry<String,JsonElement> entry : custom_values.getAsJsonObject().entrySet()) {
                    search.add(entry.getValue().toString());
                }
            }

            // Search terms run in this order: custom values, then the full name, then the
            // organization and job title. A null organization or job title is skipped.
            search.add(fullName);
            if (organization != null) {
                search.add(organization);
            }
            if (job_title != null) {
                search.add(job_title);
            }

            // TextUtils.join separates the collected terms with single spaces. The result is one
            // searchable string.
            values.put("search_index", TextUtils.join(" ", search));

            return values;
        }

        /**
         * Example: street "1 Main St", street2 "Apt 2", city "Austin", state "TX", zip "78701",
         * country "US" give "1 Main St\nApt 2\nAustin, TX 78701 US". With only zip "78701" there
         * is no leading newline and no city, so the result is ", 78701". street2 is dropped when
         * street is empty. The country appears only when a city, state or zip is present.
         */
        String buildAddress() {

            String displayStreet = this.display_street;
            String displayStreet2 = this.display_street2;
            String displayCity = this.display_city;
            String displayState = this.display_state;
            String displayZip = this.display_zip;
            String displayCountry = this.display_country;
            boolean addCityStateZip = !TextUtils.isEmpty(displayCity) || !TextUtils.isEmpty(displayState) || !TextUtils.isEmpty(displayZip);

            StringBuilder displayAddress = new StringBuilder();
            if (!TextUtils.isEmpty(displayStreet)) {
                displayAddress.append(displayStreet);
            }
            if ( (displayAddress.length() > 0) && (displayStreet2 != null) && !TextUtils.isEmpty(displayStreet2)) {
                displayAddress.append("\n");
                displayAddress.append(displayStreet2);
            }

            if (displayAddress.length() > 0 && addCityStateZip) {
                displayAddress.append("\n");
            }

            if (addCityStateZip) {
                if (!TextUtils.isEmpty(displayCity)) {
                    displayAddress.append(displayCity);
                }

                if (!TextUtils.isEmpty(displayState) || !TextUtils.isEmpty(displayZip))
                    displayAddress.append(",");

                if (!TextUtils.isEmpty(displayState)) {
                    displayAddress.append(" ");
                    displayAddress.append(displayState);
                }

                if (!TextUtils.isEmpty(displayZip)) {
                    displayAddress.append(" ");
                    displayAddress.append(displayZip);
                }

                if (!TextUtils.isEmpty(displayCountry)) {
                    displayAddress.append(" ");
                    displayAddress.append(displayCountry);
                }
            }

            return displayAddress.toString();
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // Copies this attendee's id into every term and link so their rows get the right
            // attendee_id. Both lists are iterated directly, so neither may be null when this
            // runs. The map is keyed by class, so the caller can look up each list's destination
            // through getContentUri.
            for (AttendeeTerm attendeeTerm : category_terms) {
                attendeeTerm.attendeeId = id;
            }
            for (AttendeeLink attendeeLink : links) {
                attendeeLink.attendeeId = id;
            }
            Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> records = new HashMap<>();
            records.put(AttendeeTerm.class, category_terms);
            records.put(AttendeeLink.class, links);
            return records;
        }
    }

    /**
     * A link row carries its own _id from EntityJsonRecord. Its attendee_id is only filled in by
     * the parent's getAssociatedRecords.
     */
    public static class AttendeeLink extends EntityJsonRecord {

        Long attendeeId;
        String url;
        String name;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            values.put("attendee_id", attendeeId);
            values.put("name", name);
            values.put("url", url);
            return values;
        }

    }


    /**
     * A join row whose inherited id is the category term's id. It is written as term_id with no
     * _id, pairing one attendee with one term.
     */
    public static class AttendeeTerm extends AssociativeJsonRecord {
        Long attendeeId;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(2);
            values.put("attendee_id", attendeeId);
            values.put("term_id", id);
            return values;
        }
    }

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        return Record.class;
    }

    @Override
    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        // These are the child classes whose records getAssociatedRecords returns under the same
        // class keys.
        return new Class[] {AttendeeTerm.class, AttendeeLink.class};
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        // Classes are compared by identity. Any class other than the two child classes, Record
        // included, falls through to the attendee provider.
        if (AttendeeTerm.class == klass) {
            return AttendeeTermProvider.getContentUri(gathering.getId());
        } else if (AttendeeLink.class == klass){
            return AttendeeLinkProvider.getContentUri(gathering.getId());
        } else {
            return AttendeeProvider.getContentUri(gathering.getId());
        }
    }
}
