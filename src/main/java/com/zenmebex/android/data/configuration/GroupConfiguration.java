/*
 * Describes one grouping option (source, type, name, label and order) and can be passed between
 * Android components as a Parcelable. The source checks compare against fixed strings and call
 * equals on source, so they need a non-null source.
 */
package com.zenmebex.android.data.configuration;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupConfiguration implements Parcelable {
    String source;
    String type;
    String name;
    String label;
    String order;

    /**
     * Source and name concatenated: source "attribute" with name "track" gives "attributetrack",
     * and a null name gives just the source.
     */
    public String getIdentifier() {
        return source + (name == null ? "" : name);
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public boolean isAssociation() {
        return source.equals("association");
    }

    public boolean isAssociation(String name) {
        return isAssociation() && isNamed(name);
    }

    public boolean isAttribute() {
        return source.equals("attribute");
    }

    public boolean isAttribute(String name) {
        return isAttribute() && isNamed(name);
    }

    public boolean isCategories() {
        return source.equals("categories");
    }

    public boolean isFavorites() {
        return source.equals("favorites");
    }

    /**
     * The parameter shadows the field; it is compared with getName() and gives false for a null
     * argument.
     */
    public boolean isNamed(String name) {
        return name != null && name.equals(getName());
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either order alone
     * scrambles the fields.
     */
    private GroupConfiguration(Parcel in) {
        source = in.readString();
        type = in.readString();
        name = in.readString();
        label = in.readString();
        order = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(order);
    }

    public static final Parcelable.Creator<GroupConfiguration> CREATOR = new Parcelable.Creator<GroupConfiguration>() {
        public GroupConfiguration createFromParcel(Parcel in) {
            return new GroupConfiguration(in);
        }

        public GroupConfiguration[] newArray(int size) {
            return new GroupConfiguration[size];
        }
    };

}
