/*
 * Decides for each cursor row whether it opens a new section, and shows a header or a divider to
 * match. createSectionManager picks a first-character or value-based subclass by behavior name and
 * falls back to the shared NULL instance. onLoadFinished must run for each new cursor before
 * updateView, because it sizes the per-row cache and finds the grouping column. updateView then
 * fills that cache lazily as rows are bound.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

public abstract class SectionManager {
    public final static NullSectionManager NULL = new NullSectionManager();
    /**
     * These are the cache states. A new int[] starts filled with 0, so every row begins as
     * SECTION_UNDEFINED.
     */
    static final int SECTION_UNDEFINED = 0;
    protected static final int SECTION_STARTS = 1;
    protected static final int SECTION_CONTINUES = 2;

    int[] sectionStartingPositions;
    protected int groupNameColumnIndex;
    String sectionColumnName = "group_name";
    public int sectionBackgroundColor = 0;

    public static SectionManager createSectionManager(String behavior, String column) {
        if ("first_char".equals(behavior)) {
            return new FirstCharSectionManager(column);
        } else if ("value".equals(behavior)) {
            return new ValueSectionManager(column);
        } else if ("unsectioned".equals(behavior)) {
            return NULL;
        } else {
            return NULL;
        }
    }

    protected abstract int getSectionPosition(Cursor cursor);

    public void onLoadFinished(Cursor data) {
        sectionStartingPositions = new int[data.getCount()];
        // Cursor.getColumnIndex returns -1 when the section column is absent.
        groupNameColumnIndex = data.getColumnIndex(sectionColumnName);
    }

    protected abstract String getSectionLabel(Cursor cursor);

    public void updateView(View view, Cursor cursor) {
        ColorMap colors = ((Activity) view.getContext()).getGatheringDesign().getColors();

        // A value of 0 marks the header color as not yet computed. It is derived once from
        // list_background, or from bg when that is absent, shifted by 0.1 according to its
        // lightness and given alpha 190.
        if (sectionBackgroundColor == 0) {
            int backgroundColor = colors.getColor(colors.get("list_background") != null ? "list_background" : "bg");
            boolean isLightColor = UI.isLightColor(backgroundColor);
            sectionBackgroundColor = UI.offsetColor(backgroundColor, 0.1f, isLightColor);
            sectionBackgroundColor = UI.setColorAlpha(sectionBackgroundColor, 190);
        }

        int position = cursor.getPosition();
        boolean isSectionStart = false;

        switch (sectionStartingPositions[position]) {
            case SECTION_STARTS:
                isSectionStart = true;
                break;

            case SECTION_CONTINUES:
                isSectionStart = false;
                break;

            // Row 0 always starts a section; other rows ask the subclass. The answer is cached, so
            // binding the same row again skips the check.
            case SECTION_UNDEFINED:
                if (position == 0) {
                    sectionStartingPositions[position] = SECTION_STARTS;
                } else {
                    sectionStartingPositions[position] = getSectionPosition(cursor);
                }

                isSectionStart = sectionStartingPositions[position] == SECTION_STARTS;
                break;
        }

        View divider = view.findViewById(R.id.section_divider);
        TextView header = (TextView) view.findViewById(R.id.section_header);

        String sectionLabel = getSectionLabel(cursor);

        if (sectionLabel == null) {
            sectionLabel = "";
        }

        if (isSectionStart) {
            divider.setVisibility(View.GONE);
            header.setBackgroundColor(sectionBackgroundColor);
            header.setTextColor(colors.getColor(ColorMap.TextColor.SECONDARY.colorName));
            header.setVisibility(View.VISIBLE);
            header.setText(sectionLabel);
        } else {
            divider.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
        }
    }
}
