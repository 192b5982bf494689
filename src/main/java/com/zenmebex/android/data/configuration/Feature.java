/*
 * Contract for every feature configuration: its id, type and label, and its enabled and navigation
 * flags. It also covers the resource names and custom fields it uses, a Loader producing a Cursor
 * for its badge within a gathering, the activity class that shows it, and an icon drawable id
 * resolved against a Context.
 */
package com.zenmebex.android.data.configuration;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import java.util.List;
import java.util.Set;

public interface Feature {

    long getId();

    String getType();

    String getLabel();

    Boolean isEnabled();

    Boolean isContributeNavigation();

    Set<String> getResources();

    List<BasicFeature.CustomField> getCustomFields();

    Loader<Cursor> createBadgeLoader(Context context, Gathering gathering);

    Class<? extends Activity> getActivityClass();

    int getIconDrawableId(Context context);

    /**
     * Each constant keeps its type string in the public name field, which is separate from the
     * enum's built-in name() method; for example, NOTES.name is notes while NOTES.name() is NOTES.
     */
    public static enum Type {

        ATTENDANCE_TRACKER("attendance_tracker"), NOTES("notes");

        Type(String name) {
            this.name = name;
        }

        public String name;
    }

}
