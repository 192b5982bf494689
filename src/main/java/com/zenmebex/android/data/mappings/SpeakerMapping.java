/*
 * Maps one speaker JSON record of a gathering onto a row of the speaker content provider. The
 * mapping hands Record to SimpleMapping and sends every record class to the speaker URI for the
 * gathering's id. Record.toContentValues copies the raw fields and adds derived columns: a
 * lowercase sort name, a full name, a name-plus-organization label, a multi-line address, image
 * URLs and a space-joined search index. It builds these with the helpers below. Speakers have no
 * child records, so getAssociatedRecords returns null.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpeakerMapping extends SimpleMapping
{
    public SpeakerMapping()
    {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering)
    {
        // recordClass is ignored, so the URI depends only on the gathering's id.
        return SpeakerProvider.getContentUri(gathering.getId());
    }

    public static class Record implements IJsonRecord
    {
        Long id;
        String first_name;
        String last_name;
        String organization;
        String display_city;
        String display_state;
        String display_zip;
        String display_country;
        String display_street;
        String display_street2;
        String job_title;
        String bio;
        String display_email;
        String display_telephone;
        String display_fax;
        String twitter;
        String facebook_username;
        String linked_in_url;
        String website;
        String kind;
        Integer featured_position;
        Image photo_image;
        Image circle_image;

        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            // 28 is only the initial capacity of the backing map; more keys can still be put.
            ContentValues values = new ContentValues(28);

            ArrayList<String> searchColumns = new ArrayList<String>();
            
            // Last name comes first so rows order by surname, then given name; first "Ann" and
            // last "Lee" give "lee ann" once lowercased below.
            String sortName = Strings.join(" ", last_name, first_name);

            values.put("_id", id);
            values.put("first_name", first_name);
            values.put("last_name", last_name);
            values.put("sort_name", sortName.toLowerCase());
            values.put("organization", organization);
            values.put("job_title", job_title);
            values.put("bio", bio);
            values.put("full_name", buildFullName());
            values.put("event_speaker_name", buildEventSpeakerName());
            values.put("featured_position", featured_position);
            values.put("kind", kind);
            values.put("display_email", display_email);
            values.put("display_telephone", display_telephone);
            values.put("display_fax", display_fax);
            values.put("display_street", display_street);
            values.put("display_street2", display_street2);
            values.put("display_city", display_city);
            values.put("display_state", display_state);
            values.put("display_zip", display_zip);
            values.put("display_country", display_country);
            values.put("twitter", twitter);
            values.put("facebook_username", facebook_username);
            values.put("linked_in_url", linked_in_url);
            values.put("website", website);
            values.put("display_address", buildAddress());
            
            // A missing image leaves photo_url or circle_photo_url out of the map rather than
            // setting it to null.
            if (photo_image != null) values.put("photo_url", photo_image.getUrl());
            if (circle_image != null) values.put("circle_photo_url", circle_image.getUrl());

            // The search index holds first name, last name, organization and job title in that
            // order, joined with single spaces by Strings.join.
            searchColumns.add(first_name);
            searchColumns.add(last_name);
            searchColumns.add(organization);
            searchColumns.add(job_title);
            values.put("search_index", Strings.join(" ", searchColumns.toArray(new String[searchColumns.size()])));

            return values;
        }

        /**
         * Puts one space between first and last name only when both are non-null, drops a null
         * part, and returns "" when both are null. Only null is checked, so an empty first name
         * with last name "Lee" yields " Lee".
         */
        String buildFullName()
        {
            StringBuilder nameBuilder = new StringBuilder();

            if (first_name != null)
            {
                nameBuilder.append(first_name);
            }
            if (first_name != null && last_name != null)
            {
                nameBuilder.append(" ");
            }
            if (last_name != null)
            {
                nameBuilder.append(last_name);
            }

            return nameBuilder.toString();
        }
        
        /**
         * Appends "|" and the organization only when the organization is non-empty, so "Ann Lee"
         * at "Lab" becomes "Ann Lee|Lab" and with no organization stays "Ann Lee".
         */
        String buildEventSpeakerName()
        {
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(buildFullName());
            if (!TextUtils.isEmpty(organization))
            {
                nameBuilder.append("|");
                nameBuilder.append(organization);
            }
            return nameBuilder.toString();
        }

        String buildAddress()
        {
            String street = display_street;
            String street2 = display_street2;
            String city = display_city;
            String state = display_state;
            String zip = display_zip;
            String country = display_country;

            // hasCity is true when any of city, state or zip is non-empty. Country alone does not
            // count, and since country is only appended inside the hasCity block, it is dropped
            // when those three are empty.
            boolean hasCity = !TextUtils.isEmpty(city) || !TextUtils.isEmpty(state) || !TextUtils.isEmpty(zip);
            StringBuilder addressBuilder = new StringBuilder();

            if (!TextUtils.isEmpty(street))
            {
                addressBuilder.append(street);
            }

            // The second street line is added only after a non-empty first line, so street2 alone
            // never appears.
            if (addressBuilder.length() > 0 && (street2 != null && !TextUtils.isEmpty(street2)))
            {
                addressBuilder.append("\n");
                addressBuilder.append(street2);
            }

            // Add a newline to separate the street address from city etc.
            if (addressBuilder.length() > 0 && hasCity)
            {
                addressBuilder.append("\n");
            }

            if (hasCity)
            {
                if (!TextUtils.isEmpty(city))
                {
                    addressBuilder.append(city);
                }
                // The comma follows the city only when a state or zip comes after it; with only a
                // zip the line reads ", 62701" because the city slot is empty.
                if (!TextUtils.isEmpty(state) || !TextUtils.isEmpty(zip))
                {
                    addressBuilder.append(",");
                }
                if (!TextUtils.isEmpty(state))
                {
                    addressBuilder.append(" ");
                    addressBuilder.append(state);
                }
                if (!TextUtils.isEmpty(zip))
                {
                    addressBuilder.append(" ");
                    addressBuilder.append(zip);
                }
                if (!TextUtils.isEmpty(country))
                {
                    addressBuilder.append(" ");
                    addressBuilder.append(country);
                }
            }

            // Example: "1 Main St", "Suite 2", "Springfield", "IL", "62701", "US" give "1 Main
            // St\nSuite 2\nSpringfield, IL 62701 US".
            return addressBuilder.toString();
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords()
        {
            return null;
        }
    }
}
