/*
 * Base Feature that FeatureAdapter fills from JSON and then links to its descriptor's activity
 * class. Transient fields are not read from JSON. activityClass comes from setDescriptor, and
 * enabled stays true from its initializer unless initializeDisabledFeature sets it false.
 */
package com.zenmebex.android.data.configuration;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.zenmebex.android.util.Strings;
import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BasicFeature implements Feature {
    transient Class<? extends Activity> activityClass;
    long id;
    String type;
    String label;
    String icon;
    transient Boolean enabled = true;
    List<CustomField> custom_fields;
    Boolean contribute_navigation;

    Set<String> resources;

    // Sets up a disabled placeholder feature for the given type
    public void initializeDisabledFeature(String type, FeatureDescriptor descriptor) {
        this.label = Strings.capitalize(type).replace("_", " ");
        this.icon = "file_cabinet";
        this.enabled = false;
        this.type = type;
        this.id = 0;
        setDescriptor(descriptor);
    }

    public long getId() {
        return id;
    }

    /*
        Uses the drawable named after `type`, unless `icon` differs from it and
        names an existing drawable, in which case that one is used.
     */
    @Override
    public int getIconDrawableId(Context context) {
        // getIdentifier returns 0 for a missing name, so the result is 0 when neither drawable
        // exists. A positive icon id takes precedence.
        int id = context.getResources().getIdentifier(
                this.type, "drawable", context.getPackageName());

        if (!this.type.equals(this.icon)) {
            int iconId = context.getResources().getIdentifier(
                    this.icon, "drawable", context.getPackageName());
            if (iconId > 0) {
                id = iconId;
            }
        }

        return id;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public Boolean isEnabled() {
        return enabled != null ? enabled : false;
    }

    public List<CustomField> getCustomFields() {
        return custom_fields;
    }

    public Boolean isContributeNavigation() {
        return contribute_navigation != null ? contribute_navigation : false;
    }

    /**
     * Created and stored on first access, so the set is never null and anything added to it stays
     * on this feature.
     */
    public Set<String> getResources() {
        if (resources == null) {
            resources = new HashSet<String>(0);
        }
        return resources;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    /**
     * Keeps only the activity class. A null descriptor throws NullPointerException.
     */
    void setDescriptor(FeatureDescriptor descriptor) {
        this.activityClass = descriptor.getActivityClass();
    }

    /**
     * Null means this feature has no badge loader.
     */
    public Loader<Cursor> createBadgeLoader(Context context, Gathering gathering) {
        return null;
    }

    /**
     * options keeps the raw JSON, and the code that handles each field type interprets it.
     */
    public class CustomField {
        public int id;
        public int position;
        public String label;
        public String field_type;
        public JsonElement options;
        public boolean searchable;
    }
}
