/*
 * Turns a category JSON record into a category row, and hands its nested terms back as child
 * records to be stored separately. The mapping declares Record as the primary class and Term as
 * the only associated class. getContentUri sends Term rows to the term provider and every other
 * class to the category provider, each scoped by the gathering id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CategoryProvider;
import com.zenmebex.android.data.providers.TermProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryMapping implements IMapping {

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        return Record.class;
    }

    @Override
    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        // Term is the only child class. Its records come from getAssociatedRecords under the
        // Term.class key.
        return new Class[] {Term.class};
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        // Classes are compared by identity. Anything that is not Term, Record included, goes to
        // the category provider.
        if (Term.class == klass) {
            return TermProvider.getContentUri(gathering.getId());
        } else {
            return CategoryProvider.getContentUri(gathering.getId());
        }
    }

    public static class Record implements IJsonRecord {
        Long id;
        String name;
        String resource_types;
        Boolean displayable;
        Boolean filterable;
        Boolean groupable;
        Boolean listable;
        Integer position;

        /**
         * terms is never written into the category row. It is returned only through
         * getAssociatedRecords.
         */
        List<Term> terms;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(8);
            values.put("_id", id);
            values.put("name", name);
            values.put("resource_types", resource_types);
            values.put("displayable", displayable);
            values.put("filterable", filterable);
            values.put("groupable", groupable);
            values.put("listable", listable);
            values.put("position", position);
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // Unlike AttendeeMapping, this method does not stamp the parent id into the children,
            // so each term's category_id comes from its own JSON. The list is put as it is, and it
            // is null if the JSON had no terms.
            Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> records = new HashMap<>();
            records.put(Term.class, terms);
            return records;
        }
    }

    public static class Term extends EntityJsonRecord {
        Long category_id;
        Integer position;
        String name;
        String color;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The capacity is only a hint. Five keys are put, and ContentValues grows to hold
            // them.
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            values.put("category_id", category_id);
            values.put("position", position);
            values.put("name", name);
            values.put("color", color);
            return values;
        }
    }
}
