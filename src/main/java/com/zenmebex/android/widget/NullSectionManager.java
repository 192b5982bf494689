package com.zenmebex.android.widget;

import android.database.Cursor;
import android.view.View;

import com.zenmebex.android.R;

/**
 * The "unsectioned" manager: no row starts a section, so no header is ever shown.
 */
public class NullSectionManager extends SectionManager {

    @Override
    protected int getSectionPosition(Cursor cursor) {
        return SECTION_CONTINUES;
    }

    @Override
    protected String getSectionLabel(Cursor cursor) {
        return null;
    }

    @Override
    public void onLoadFinished(Cursor data) {
    }

    @Override
    public void updateView(View view, Cursor cursor) {
        View header = view.findViewById(R.id.section_header);
        View divider = view.findViewById(R.id.section_divider);
        if (header != null) {
            header.setVisibility(View.GONE);
        }
        if (divider != null) {
            divider.setVisibility(cursor.getPosition() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
