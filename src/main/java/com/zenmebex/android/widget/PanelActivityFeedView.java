package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.activities.PostActivity;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.view_models.SocialObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest approved posts and photos of the feed's features under a header in the panel's
 * colours; the "limit" setting gives how many (5 when unset). Tapping one opens it.
 */
public class PanelActivityFeedView extends PanelView {

    SocialArrayAdapter adapter;
    final long gatheringId;
    final int limit;

    public PanelActivityFeedView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        Activity activity = (Activity) context;
        gatheringId = activity.getActiveGathering().getId();
        limit = PanelSupport.getInt(this, "limit", 5);

        adapter = new SocialArrayAdapter((view, position) -> open(adapter.getItem(position)));
        if (!TextUtils.isEmpty(panel.label)) {
            adapter.headerHash.put("label", panel.label);
        }
        adapter.headerHash.put("background_color", panel.background_color);
        adapter.headerHash.put("primary_text_color", panel.primary_text_color);
        adapter.headerHash.put("background_alpha", String.valueOf(panel.background_alpha));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        String selection = "approved = 1 AND kind IN ('post', 'photo')";
        Feature feature = activity.getFeatures().get(panel.feature_id);
        if (feature instanceof SocialFeature && ((SocialFeature) feature).featureIds() != null) {
            selection += " AND feature_id IN (" + TextUtils.join(",", ((SocialFeature) feature).featureIds()) + ")";
        }
        String[] projection = {"*", "(SELECT COUNT(*) FROM likes WHERE likes.entity_id = social_objects._id "
            + "AND likes.kind = social_objects.kind AND likes.removed_at IS NULL) AS liked"};
        PanelSupport.load(this, SocialObjectProvider.getContentUri(gatheringId), projection, selection, null,
                "created_at DESC", this::showObjects);
        // The recent objects come from the server; later ones arrive over the gathering's channel.
        new FetchResource(activity, "activity_feed").new FetchSocialObjects(null, limit, null).execute();
    }

    void showObjects(Cursor cursor) {
        List<SocialObject> objects = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (objects.size() < limit && cursor.moveToNext()) {
            SocialObject object = new SocialObject(cursor);
            objects.add(object);
            ids.add(String.valueOf(object.entityId));
        }
        Cursor media = getContext().getContentResolver().query(MediaObjectProvider.getContentUri(gatheringId), new String[]{"*"},
                "social_object_id IN (" + TextUtils.join(",", ids) + ")", null, null);
        if (media != null) {
            for (SocialObject object : objects) {
                object.attachMedia(media);
            }
            media.close();
        }
        adapter.updateItems(objects);
    }

    void open(SocialObject object) {
        if (object == null || !("post".equals(object.kind) || "photo".equals(object.kind))) {
            return;
        }
        boolean post = "post".equals(object.kind);
        Intent intent = new Intent(getContext(), post ? PostActivity.class : PhotoActivity.class);
        intent.putExtra(post ? "post_id" : "photo_id", object.entityId.longValue());
        intent.putExtra("feature_id", object.featureId.longValue());
        getContext().startActivity(intent);
    }
}
