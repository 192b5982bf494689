/*
 * Lists info entries with a name and an icon, optionally limited to one feature. The query selects
 * id, name and icon URL and adds a feature_id filter when featureId is positive. The adapter
 * colours each name with the gathering's primary text colour before the default binding runs, and
 * the view binder hides a name or icon whose value is null or empty. Clicking an entry opens
 * InfoActivity, passing the feature id along when one is set.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.InfoActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.List;

public class InfoListLoader extends SimpleCursorAdapterLoader {

    /**
     * DISPLAY_COLUMNS and VIEW_IDS pair by index, name to info_name and icon_image_url to
     * info_icon; _id is selected for the adapter's row ids but not displayed.
     */
    public static final String[] PROJECTION = {"_id", "name", "icon_image_url"};
    public static final String[] DISPLAY_COLUMNS = {"name", "icon_image_url"};
    public static final int[] VIEW_IDS = {R.id.info_name, R.id.info_icon};

    /**
     * gathering supplies the name text colour; featureId above zero both filters the query and is
     * forwarded on click.
     */
    Gathering gathering;
    long featureId;

    public InfoListLoader(Context context, Gathering gathering, Uri contentUri, long featureId) {
        super(context, R.layout.info_list_item, contentUri);
        this.gathering = gathering;
        this.featureId = featureId;


    }

    @Override
    protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        // Uses R.layout.info_list_item directly rather than the layoutId argument; the name colour
        // is set before super.bindView so every row gets it, even a recycled one.
        return new StaticHeaderListView.SimpleCursorAdapter(context, R.layout.info_list_item, null, DISPLAY_COLUMNS, VIEW_IDS) {
            @Override
            public void bindView(View view, Context context, Cursor data) {
                TextView tvName = ((TextView) view.findViewById(R.id.info_name));
                tvName.setTextColor(gathering.getDesign().getColors().getColor(ColorMap.TextColor.PRIMARY));

                super.bindView(view, context, data);
            }
        };
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                String value = cursor.getString(columnIndex);

                // A hidden view returns false, so the adapter's default binding still runs on it.
                if (view.getId() == R.id.info_name && setViewVisibility(view, value)) {
                    ((TextView) view).setText(value);
                    return true;
                }
                if (view.getId() == R.id.info_icon && setViewVisibility(view, value)) {
                    ((WebImageView) view).setImageURL(value);
                    return true;
                }
                return false;
            }

            private Boolean setViewVisibility(View view, String text) {
                // Unlike the event list binder, an empty string counts as missing here as well as
                // null.
                if (text != null && !text.isEmpty()) {
                    view.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    view.setVisibility(View.GONE);
                    return false;
                }
            }
        };
    }

    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
        projection.addAll(Arrays.asList(PROJECTION));
        // A featureId of zero or below adds no clause, so all entries under the URI are listed.
        if (featureId > 0) {
            selection.add("feature_id = ?");
            selectionArgs.add(String.valueOf(featureId));
        }

    }

    /**
     * Starts InfoActivity with "info_id", adding "feature_id" only when the list was filtered by a
     * feature.
     */
    public void onInfoClicked(long infoId) {
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("info_id", infoId);
        if (featureId > 0) {
            intent.putExtra("feature_id", featureId);
        }
        context.startActivity(intent);
    }
}
