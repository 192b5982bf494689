/*
 * Splits cursor rows into sections by comparing each row's label with the label of the row before
 * it.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;

public class ValueSectionManager extends SectionManager {

    // ==============================================================
    // constructors
    //

    public ValueSectionManager(String colName) {
        this.sectionColumnName = colName;
    }

    // ==============================================================
    // super overrides
    //

    @Override
    protected String getSectionLabel(Cursor cursor) {
        return cursor.getString(groupNameColumnIndex);
    }

    @Override
    protected int getSectionPosition(Cursor cursor) {
        // Peeks at the previous row and then steps forward again, so the cursor ends where it
        // started. Two null labels continue a section, a single null starts one, and for example
        // "A" after "A" continues while "B" after "A" starts a new section.
        String sectionLabel = getSectionLabel(cursor);
        cursor.move(-1);
        String prevSectionLabel = getSectionLabel(cursor);
        cursor.move(1);

        if(sectionLabel == null && prevSectionLabel == null) {
            return SECTION_CONTINUES;
        } else if(sectionLabel != null && sectionLabel.equals(prevSectionLabel)) {
            return SECTION_CONTINUES;
        } else {
            return SECTION_STARTS;
        }
    }
}
