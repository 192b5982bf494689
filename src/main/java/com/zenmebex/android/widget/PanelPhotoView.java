package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

/**
 * The newest approved photos side by side; the "limit" setting gives how many (4 when unset).
 * Tapping one opens it.
 */
public class PanelPhotoView extends PanelView {

    final LinearLayout photos;

    public PanelPhotoView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        PanelSupport.addLabel(this, panel.label);
        photos = new LinearLayout(context);
        int padding = UI.dpToPx(context, 3);
        photos.setPadding(padding, padding, padding, padding);
        addView(photos, new LayoutParams(LayoutParams.MATCH_PARENT, panel.height > 0 ? 0 : UI.dpToPx(context, 80), 1f));
        if (panel.height > 0) {
            setHeightInRows(panel.height);
        }

        String[] projection = {"_id", "feature_id",
            "(SELECT small_image_url FROM media_objects WHERE media_objects.social_object_id = social_objects._id LIMIT 1) AS image_url"};
        long gatheringId = ((Activity) context).getActiveGathering().getId();
        PanelSupport.load(this, PhotoProvider.getContentUri(gatheringId, PanelSupport.getInt(this, "limit", 4)), projection,
                "kind = 'photo' AND approved = 1", null, "_id DESC", this::showPhotos);
    }

    void showPhotos(Cursor cursor) {
        photos.removeAllViews();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            CursorHelper row = new CursorHelper(cursor);
            final long photoId = row.getLong("_id");
            final long featureId = row.getLong("feature_id");
            WebImageView photo = new WebImageView(getContext());
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(photos.getPaddingLeft(), 0, photos.getPaddingLeft(), 0);
            photos.addView(photo, params);
            photo.setImageURL(row.getString("image_url"));
            photo.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), PhotoActivity.class);
                intent.putExtra("photo_id", photoId);
                intent.putExtra("feature_id", featureId);
                getContext().startActivity(intent);
            });
        }
    }
}
