/*
 * Groups cursor rows into sections by the first character of the column at groupNameColumnIndex.
 * The label is that character in upper case. A row continues a section when its lower-cased first
 * character matches the previous row's.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Locale;

public class FirstCharSectionManager extends SectionManager {

    public FirstCharSectionManager(String sectionColumnName) {
        this.sectionColumnName = sectionColumnName;
    }

    @Override
    protected String getSectionLabel(Cursor cursor) {
        String groupName = cursor.getString(groupNameColumnIndex);

        // A null or empty name gets no label.
        return TextUtils.isEmpty(groupName) ? null : groupName.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    protected int getSectionPosition(Cursor cursor) {
        String sectionName = cursor.getString(groupNameColumnIndex);
        char firstChar;

        if (!TextUtils.isEmpty(sectionName)) {
            firstChar = sectionName.toLowerCase(Locale.getDefault()).charAt(0);
        } else {
            firstChar = ' ';
        }

        int sectionPosition = SECTION_STARTS;
        // Steps back one row to read the previous name, then forward again, so the cursor ends
        // where it started. Empty names on both rows compare as spaces, so they continue the same
        // section.
        cursor.move(-1);

        sectionName = cursor.getString(groupNameColumnIndex);
        char lastChar;

        if (!TextUtils.isEmpty(sectionName)) {
            lastChar = sectionName.toLowerCase(Locale.getDefault()).charAt(0);
        } else {
            lastChar = ' ';
        }
        cursor.move(1);

        if (firstChar == lastChar) {
            sectionPosition = SECTION_CONTINUES;
        }

        return sectionPosition;
    }
}
