/*
 * Holds a member's profile as public string fields plus a photo image, and flattens them into
 * ContentValues whose keys match the field names. Beside that fixed mapping, setField and getField
 * read and write any field by name through reflection. The lookup starts at the runtime class and
 * climbs through each superclass, so fields declared in a subclass and inherited ones such as the
 * id are reached the same way. getField also turns blank text into null, so its callers see an
 * absent value instead of empty text.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.Strings;

import java.lang.reflect.Field;

/**
 * Subclasses inherit every field and both reflection helpers. Lookups begin at getClass(), so a
 * field a subclass declares under the same name as one here shadows this one for setField and
 * getField.
 */
public abstract class AbstractMemberRecord extends EntityJsonRecord {
    public String prefix_name;
    public String first_name;
    public String middle_name;
    public String last_name;
    public String suffix_name;
    public String nickname;
    public String email;
    public String personal_email;
    public String birthdate;

    public String past;
    public String twitter_user;
    public String linked_in_url;

    public String networks;
    public String chapters;
    public String forum;

    // Business Info
    public String job_title;
    public String cell_phone;
    public String business_email;

    // Spouse Info
    public String spouse_prefix;
    public String spouse_first;
    public String spouse_middle;
    public String spouse_last;
    public String spouse_suffix;
    public String spouse_nickname;
    public String spouse_cell;
    public String spouse_email;
    public String spouse_job_title;
    public String spouse_org;
    public String spouse_org_email;
    public String spouse_org_phone;
    public String spouse_org_website;

    // Primary home address
    public String home_street;
    public String home_city;
    public String home_state;
    public String home_zip;
    public String home_country;
    public String home_phone;
    public String home_fax;

    // Picture
    public Image photo_image;

    // Company
    public String organization;
    public String org_description;
    public String org_street;
    public String org_city;
    public String org_state;
    public String org_zip;
    public String org_country;
    public String org_website;
    public String org_phone;
    public String org_fax;

    // Membership
    public String membership_status;
    public String join_date;
    public String interests;
    public String affiliations;

    // Assistant
    public String assistant;
    public String assistant_email;
    public String assistant_phone;

    // Children
    public String child1_name;
    public String child1_birthdate;
    public String child1_org;
    public String child2_name;
    public String child2_birthdate;
    public String child2_org;
    public String child3_name;
    public String child3_birthdate;
    public String child3_org;
    public String child4_name;
    public String child4_birthdate;
    public String child4_org;
    public String child5_name;
    public String child5_birthdate;
    public String child5_org;
    public String child6_name;
    public String child6_birthdate;
    public String child6_org;
    public String child7_name;
    public String child7_birthdate;
    public String child7_org;
    public String children_summary;

    @Override
    public ContentValues toContentValues(Resources resources, Gathering gathering) {
        // The capacity of 80 only presizes the map; ContentValues grows if more keys are put.
        ContentValues values = new ContentValues(80);
        // The inherited id goes under "_id", the row-id column name that Android cursor APIs
        // expect.
        values.put("_id", this.id);
        // Null fields are still put, so the result carries an explicit null for each member field
        // the JSON left out. An update with these values therefore sets those columns to NULL
        // rather than leaving them alone.
        values.put("prefix_name", this.prefix_name);
        values.put("first_name", this.first_name);
        values.put("middle_name", this.middle_name);
        values.put("last_name", this.last_name);
        values.put("suffix_name", this.suffix_name);
        values.put("nickname", this.nickname);
        values.put("email", this.email);
        values.put("personal_email", this.personal_email);
        values.put("birthdate", this.birthdate);

        values.put("past", this.past);
        values.put("twitter_user", this.twitter_user);
        values.put("linked_in_url", this.linked_in_url);

        values.put("networks", this.networks);
        values.put("chapters", this.chapters);
        values.put("forum", this.forum);
        values.put("job_title", this.job_title);

        values.put("cell_phone", this.cell_phone);
        values.put("business_email", this.business_email);

        // Spouse Info
        values.put("spouse_prefix", this.spouse_prefix);
        values.put("spouse_first", this.spouse_first);
        values.put("spouse_middle", this.spouse_middle);
        values.put("spouse_last", this.spouse_last);
        values.put("spouse_suffix", this.spouse_suffix);
        values.put("spouse_nickname", this.spouse_nickname);
        values.put("spouse_cell", this.spouse_cell);
        values.put("spouse_email", this.spouse_email);
        values.put("spouse_job_title", this.spouse_job_title);
        values.put("spouse_org", this.spouse_org);

        values.put("spouse_org_email", this.spouse_org_email);
        values.put("spouse_org_phone", this.spouse_org_phone);
        values.put("spouse_org_website", this.spouse_org_website);
        values.put("home_street", this.home_street);
        values.put("home_city", this.home_city);
        values.put("home_state", this.home_state);
        values.put("home_zip", this.home_zip);
        values.put("home_country", this.home_country);
        values.put("home_phone", this.home_phone);
        values.put("home_fax", this.home_fax);

        // Company
        values.put("organization", this.organization);
        values.put("org_description", this.org_description);
        values.put("org_street", this.org_street);
        values.put("org_city", this.org_city);
        values.put("org_state", this.org_state);
        values.put("org_zip", this.org_zip);
        values.put("org_country", this.org_country);
        values.put("org_website", this.org_website);
        values.put("org_phone", this.org_phone);
        values.put("org_fax", this.org_fax);

        // Membership
        values.put("membership_status", this.membership_status);
        values.put("join_date", this.join_date);
        values.put("interests", this.interests);
        values.put("affiliations", this.affiliations);

        // Assistant
        values.put("assistant", this.assistant);
        values.put("assistant_email", this.assistant_email);
        values.put("assistant_phone", this.assistant_phone);


        // Children
        values.put("child1_name", this.child1_name);
        values.put("child1_birthdate", this.child1_birthdate);
        values.put("child1_org", this.child1_org);
        values.put("child2_name", this.child2_name);
        values.put("child2_birthdate", this.child2_birthdate);
        values.put("child2_org", this.child2_org);
        values.put("child3_name", this.child3_name);
        values.put("child3_birthdate", this.child3_birthdate);
        values.put("child3_org", this.child3_org);
        values.put("child4_name", this.child4_name);

        values.put("child4_birthdate", this.child4_birthdate);
        values.put("child4_org", this.child4_org);
        values.put("child5_name", this.child5_name);
        values.put("child5_birthdate", this.child5_birthdate);
        values.put("child5_org", this.child5_org);
        values.put("child6_name", this.child6_name);
        values.put("child6_birthdate", this.child6_birthdate);
        values.put("child6_org", this.child6_org);
        values.put("child7_name", this.child7_name);
        values.put("child7_birthdate", this.child7_birthdate);
        values.put("child7_org", this.child7_org);
        values.put("children_summary", this.children_summary);


        // Picture
        if (photo_image != null) {
            values.put("image_url", photo_image.getUrl());

        }
        if (photo_image != null) {
            values.put("avatar_image_url", photo_image.getUrl());
        }


        return values;
    }

    /**
     * Assigns value to the named field of this instance by reflection. An unknown name surfaces as
     * NoSuchFieldException from getFieldByName. A value whose type does not match the field's
     * declared type makes Field.set throw IllegalArgumentException. The fields here are public,
     * but a non-public field declared in a subclass would raise IllegalAccessException, because
     * setAccessible is never called.
     */
    public void setField(String field, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        getFieldByName(getClass(), field).set(this, value);
    }

    /**
     * Reads the named field as a String and returns null when Strings.isEmptyOrWhitespace accepts
     * the value; otherwise the value comes back as it is, with no trimming. Any failure is logged
     * and also yields null, for example an unknown name or a non-String field such as photo_image,
     * whose cast throws ClassCastException. Callers therefore cannot tell a missing field from an
     * empty one.
     */
    public String getField(String field) {
        try {
            String value = (String) getFieldByName(getClass(), field).get(this);
            return Strings.isEmptyOrWhitespace(value) ? null : value;
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /**
     * Scans the declared fields of clazz, non-public ones included, and then recurses into the
     * superclass. The first match wins, so the most-derived declaration is found first. If the
     * search passes Object, whose superclass is null, without a match, it throws
     * NoSuchFieldException carrying the name.
     */
    private Field getFieldByName(Class clazz, String fieldName) throws NoSuchFieldException {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        if (clazz.getSuperclass() != null
                ) {
            return getFieldByName(clazz.getSuperclass(), fieldName);
        }
        else throw new NoSuchFieldException(fieldName);
    }

}
