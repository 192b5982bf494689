/*
 * Holds one panel's layout, color, margin and settings values as public fields that PanelView
 * reads.
 */
package com.zenmebex.android.widget;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;

public class PhonePanel implements Comparable<PhonePanel> {

    public String id;
    public Boolean pinned;
    public String background_color;
    public double background_alpha;
    public int row;
    public int column;
    public int height;
    public int width;
    public long feature_id;
    public String label;
    public String primary_text_color;
    public JsonElement settings;
    public Boolean margin_top;
    public Boolean margin_left;
    public Boolean margin_right;
    public Boolean margin_bottom;

    /**
     * Orders panels by row alone, so panels in the same row compare equal whatever their column.
     */
    @Override
    public int compareTo(@NonNull PhonePanel another) {
        return Integer.compare(this.row, another.row);
    }
}
