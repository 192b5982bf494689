/*
 * Converts a member from JSON into a MemberProvider row with derived columns, plus one MemberTerm
 * row per category term. Record starts from the base member columns of AbstractMemberRecord, then
 * adds joined full names, a lower-case sort name, a reformatted birthdate, two multi-line
 * addresses and a search_index built from many text fields. getAssociatedRecords links each term
 * to the member's id. getContentUri routes MemberTerm to its own provider and every other type to
 * the member provider.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.MemberTermProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.Strings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberMapping extends SimpleMapping {

    /**
     * Join row between a member and a category term. The inherited id is the term's id, and
     * memberId is set by the parent Record's getAssociatedRecords, so conversion has to come after
     * that call.
     */
    public static class MemberTerm extends AssociativeJsonRecord {

        Long memberId;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            ContentValues values = new ContentValues(2);
            values.put("member_id", memberId);
            values.put("term_id", id);
            return values;
        }

    }

    public static class Record extends AbstractMemberRecord {

        List<MemberTerm> category_terms;
        public Boolean receives_messages;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // The base class fills the common member columns first, and this method adds derived
            // ones on top. A key put here that the base already set would replace the base value.
            final ContentValues values = super.toContentValues(res, gathering);
            final List<String> searchStrings = new ArrayList<String>();
            final String fullName = Strings.join(" ", prefix_name, first_name, middle_name, last_name, suffix_name);
            final String spouseFullName = Strings.join(" ", spouse_prefix, spouse_first, spouse_middle, spouse_last, spouse_suffix);
            // The sort name puts the last name before the first name and is lower-cased, so
            // sorting ignores case.
            final String sortName = Strings.join(" ", last_name, first_name);
            values.put("full_name", fullName);
            values.put("spouse_full_name", spouseFullName);
            values.put("sort_name", sortName.toLowerCase());
            values.put("birthdate", buildBirthdate());
            values.put("home_address", buildAddress("home"));
            values.put("org_address", buildAddress("org"));
            values.put("receives_messages", receives_messages);
            if (organization != null) values.put("sort_organization", organization.toLowerCase());
            // The search index joins the names, home city, organization and several profile text
            // fields with single spaces into one column.
            searchStrings.add(fullName);
            searchStrings.add(spouseFullName);
            searchStrings.add(home_city);
            searchStrings.add(organization);
            searchStrings.add(affiliations);
            searchStrings.add(interests);
            searchStrings.add(org_description);
            searchStrings.add(networks);
            searchStrings.add(chapters);
            searchStrings.add(past);
            searchStrings.add(forum);
            values.put("search_index", Strings.join(" ", searchStrings.toArray(new String[searchStrings.size()])));
            return values;
        }

        // Builds a multi-line address from the "<prefix>_street/_city/_state/_zip/_country" fields
        String buildAddress(String prefix) {
            // Each part is read through getField by its column name; for example, prefix "home"
            // reads home_street. Street "1 Main", city "Springfield", state "IL", zip "62701" and
            // country "US" give "1 Main\nSpringfield, IL 62701 US". Country is appended only when
            // a city, state or zip is present, and when every part is empty the result is an empty
            // string, not null.
            String streetColumn = prefix.concat("_street");
            String cityColumn = prefix.concat("_city");
            String stateColumn = prefix.concat("_state");
            String zipColumn = prefix.concat("_zip");
            String countryColumn = prefix.concat("_country");
            String street = getField(streetColumn);
            String city = getField(cityColumn);
            String state = getField(stateColumn);
            String zip = getField(zipColumn);
            String country = getField(countryColumn);
            final boolean hasCityStateZip = !TextUtils.isEmpty(city) ||
                    !TextUtils.isEmpty(state) || !TextUtils.isEmpty(zip);
            final StringBuilder result = new StringBuilder();
            if (!TextUtils.isEmpty(street)) result.append(street);
            if (result.length() > 0 && hasCityStateZip) result.append("\n");
            if (hasCityStateZip) {
                if (!TextUtils.isEmpty(city)) result.append(city);
                if (!TextUtils.isEmpty(state) || !TextUtils.isEmpty(zip)) result.append(",");
                if (!TextUtils.isEmpty(state)) { result.append(" "); result.append(state); }
                if (!TextUtils.isEmpty(zip)) { result.append(" "); result.append(zip); }
                if (!TextUtils.isEmpty(country)) { result.append(" "); result.append(country); }
            }
            return result.toString();
        }

        /**
         * Returns null for a missing birthdate. Otherwise it parses the date with
         * DateFormats.getDateFormat() and rewrites it as "MMM dd, yyyy", for example "Mar 05,
         * 1980". A value that fails to parse is logged and gives null, so one bad date does not
         * stop the row from being built.
         */
        String buildBirthdate() {
            if (null == birthdate) {
                return null;
            }
            try {
                return DateFormats.parseAndFormat(DateFormats.getDateFormat(), birthdate, "MMM dd, yyyy");
            } catch (ParseException e) {
                Log.printStackTrace(e);
                return null;
            }
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // Every term gets this member's id before the list is returned, so the MemberTerm rows
            // written later point at this member.
            for (MemberTerm term : category_terms) {
                term.memberId = id;
            }
            Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> map = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
            map.put(MemberTerm.class, category_terms);
            return map;
        }

    }

    public MemberMapping() {
        super(Record.class);
    }

    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        return new Class[]{MemberTerm.class};
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        // Any type other than MemberTerm, including Record, goes to the member provider.
        if (type.equals(MemberTerm.class)) {
            return MemberTermProvider.getContentUri(gathering.getId());
        } else {
            return MemberProvider.getContentUri(gathering.getId());
        }
    }

}
