package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.NewsStoryActivity;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.activities.PostActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.activities.VideoActivity;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.view_models.SocialObject;
import com.zenmebex.android.widget.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Feed of the approved social objects of some features (args featureType, featureIds, allowLiking),
 * newest first. Scrolling near the end fetches the page before the oldest item shown.
 */
public class SocialListFragment extends Fragment implements RecyclerViewClickListener, LoaderManager.LoaderCallbacks<Cursor> {
  static final int PAGE_SIZE = 20;

  String featureType;
  String[] featureIds;
  boolean allowLiking;
  SocialArrayAdapter adapter;
  EndlessRecyclerViewScrollListener scrollListener;
  String oldestCreatedAt;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    featureType = args.getString("featureType");
    featureIds = args.getStringArray("featureIds");
    allowLiking = args.getBoolean("allowLiking", true);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_social_list, container, false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setBackgroundColor(getGatheringDesign().getColors().getColor("bg"));
    adapter = new SocialArrayAdapter(this);
    recyclerView.setAdapter(adapter);
    scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        if (oldestCreatedAt != null) {
          fetch(oldestCreatedAt);
        }
      }
    };
    recyclerView.addOnScrollListener(scrollListener);
    return recyclerView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getLoaderManager().initLoader(generateLoaderId(), null, this);
    if (savedInstanceState == null) {
      fetch(null);
    }
  }

  /**
   * A null start date loads the newest page and clears the stored rows of these features first; a
   * later page passes no feature ids, so the rows already shown are kept.
   */
  void fetch(String startDate) {
    new FetchResource((Activity) getActivity(), featureType)
        .new FetchSocialObjects(startDate, PAGE_SIZE, startDate == null ? featureIds : null).execute();
  }

  /**
   * Top-level rows of this feed; comments live in the same table but are attached to their parent.
   */
  String getSelection() {
    String selection = "approved = 1 AND kind <> 'comment'";
    if (featureIds != null && featureIds.length > 0) {
      selection += " AND feature_id IN (" + TextUtils.join(",", placeholders(featureIds.length)) + ")";
    }
    return selection;
  }

  String[] getSelectionArgs() {
    return featureIds != null && featureIds.length > 0 ? featureIds : null;
  }

  static String[] placeholders(int count) {
    String[] marks = new String[count];
    Arrays.fill(marks, "?");
    return marks;
  }

  @NonNull
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoader(getActivity(), SocialObjectProvider.getContentUri(getActiveGathering().getId()),
        new String[]{"*", SocialObjectProvider.Columns.LIKED}, getSelection(), getSelectionArgs(), "created_at DESC");
  }

  @Override
  public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
    List<SocialObject> objects = new ArrayList<>(cursor.getCount());
    List<String> ids = new ArrayList<>(cursor.getCount());
    cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      SocialObject object = new SocialObject(cursor);
      object.allowLikes = allowLiking;
      objects.add(object);
      ids.add(String.valueOf(object.entityId));
    }
    if (!objects.isEmpty()) {
      oldestCreatedAt = objects.get(objects.size() - 1).serverCreatedAt;
      attachChildren(objects, ids);
    }
    adapter.updateItems(objects);
  }

  /**
   * Adds each object's media and comments, read from their own rows.
   */
  void attachChildren(List<SocialObject> objects, List<String> ids) {
    long gatheringId = getActiveGathering().getId();
    String[] idArgs = ids.toArray(new String[0]);
    String in = "(" + TextUtils.join(",", placeholders(idArgs.length)) + ")";
    Cursor media = getActivity().getContentResolver().query(MediaObjectProvider.getContentUri(gatheringId),
        new String[]{"*"}, "social_object_id IN " + in, idArgs, "_id");
    Cursor comments = getActivity().getContentResolver().query(SocialObjectProvider.getContentUri(gatheringId),
        new String[]{"*", SocialObjectProvider.Columns.NOT_LIKED}, "kind = 'comment' AND approved IS NOT 0 AND resource_id IN " + in, idArgs, "created_at DESC");
    for (SocialObject object : objects) {
      if (media != null) object.attachMedia(media);
      if (comments != null) object.attachComments(comments);
    }
    if (media != null) media.close();
    if (comments != null) comments.close();
  }

  @Override
  public void onLoaderReset(@NonNull Loader<Cursor> loader) {
  }

  @Override
  public void onClick(View view, int position) {
    SocialObject object = adapter.getItem(position);
    if (object == null) {
      return;
    }
    Intent intent;
    switch (object.kind) {
      case "post":
        intent = new Intent(getActivity(), PostActivity.class).putExtra("post_id", (long) object.entityId);
        break;
      case "photo":
        intent = new Intent(getActivity(), PhotoActivity.class).putExtra("photo_id", (long) object.entityId);
        break;
      case "speaker":
        intent = new Intent(getActivity(), SpeakerActivity.class).putExtra("speaker_id", (long) object.resourceId);
        break;
      case "news_story":
        intent = new Intent(getActivity(), NewsStoryActivity.class).putExtra("news_story_id", (long) object.resourceId);
        break;
      case "video":
        intent = new Intent(getActivity(), VideoActivity.class).putExtra("video_id", (long) object.resourceId);
        break;
      default:
        return;
    }
    startActivity(intent.putExtra("feature_id", (long) object.featureId));
  }
}
