/*
 * Turns an attendee profile JSON record into provider row values for the gathering's profile URI.
 * It copies the profile fields as they are and adds two derived columns: a full name, and a
 * display address assembled from the address parts. The avatar keys and the custom values are
 * stored only when present. SimpleMapping receives Record as its single record class.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.AttendeeProfileProvider;
import com.zenmebex.android.util.Strings;
import com.google.gson.JsonElement;

public class AttendeeProfileMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {

        public String prefix_name;
        public String first_name;
        public String last_name;

        public String job_title;
        public String organization;
        public String website;
        public String twitter;
        public String facebook_username;
        public String linked_in_url;

        public String photo_url;
        /**
         * Only the avatar's URL and link are stored, under avatar_image_url and avatar_image_link.
         */
        Image avatar_image;
        public String biography_text;
        public String biography_html;

        public Boolean private_messages;

        public String display_street;
        public String display_street2;
        public String display_city;
        public String display_state;
        public String display_zip;
        public String display_country;
        public String display_telephone;
        public String display_email;

        public Boolean display_profile;

        public String lead_code;

        public JsonElement custom_values;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // fullName joins the prefix, first and last names with spaces, the same way the
            // attendee mapping does.
            String fullName = Strings.join(" ", prefix_name, first_name, last_name);
            // 28 is a sizing hint only; ContentValues grows as keys are put.
            ContentValues values = new ContentValues(28);

            values.put("_id", id);
            values.put("prefix_name", prefix_name);
            values.put("first_name", first_name);
            values.put("last_name", last_name);
            values.put("full_name", fullName);

            values.put("job_title", job_title);
            values.put("organization", organization);
            values.put("website", website);
            values.put("twitter", twitter);

            values.put("biography_text", biography_text);
            values.put("biography_html", biography_html);
            values.put("linked_in_url", linked_in_url);
            values.put("facebook_username", facebook_username);

            // photo_url is stored as given. It is separate from the avatar image columns.
            values.put("photo_url", photo_url);

            values.put("private_messages", private_messages);

            values.put("display_street", display_street);
            values.put("display_street2", display_street2);
            values.put("display_city", display_city);
            values.put("display_state", display_state);
            values.put("display_zip", display_zip);
            values.put("display_country", display_country);
            values.put("display_telephone", display_telephone);
            values.put("display_email", display_email);
            values.put("display_profile", display_profile);

            // buildAddress applies the same rules as AttendeeMapping's, so the same inputs give
            // the same string.
            values.put("display_address", buildAddress());

            values.put("lead_code", lead_code);

            if (avatar_image != null) {
                values.put("avatar_image_url", avatar_image.getUrl());
                values.put("avatar_image_link", avatar_image.getLink());
            }

            // Custom values are stored only as JSON text. No search_index is built here, unlike in
            // AttendeeMapping.
            if (this.custom_values != null) {
                values.put("custom_values", this.custom_values.toString());
            }

            return values;
        }

        /**
         * Example: only street "1 Main St" gives "1 Main St" with no trailing newline, because no
         * city, state or zip is present. City "Austin" and state "TX" with nothing else give
         * "Austin, TX".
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

                // The comma follows whenever a state or zip exists, even with no city. A lone
                // state "TX" therefore gives ", TX".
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

                // The country is only added inside the city/state/zip block. A country alone
                // yields an empty address.
                if (!TextUtils.isEmpty(displayCountry)) {
                    displayAddress.append(" ");
                    displayAddress.append(displayCountry);
                }
            }
            return displayAddress.toString();
        }

    }

    public AttendeeProfileMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        return AttendeeProfileProvider.getContentUri(gathering.getId());
    }
}
