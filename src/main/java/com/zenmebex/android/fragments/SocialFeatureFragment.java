package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.providers.CommentProvider;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.websockets.CommentManager;
import com.zenmebex.android.view_models.SocialObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One post or photo (args entityId, featureId, allowLiking) followed by all of its comments, which
 * are fetched from the server and kept current through the comment channel.
 */
public class SocialFeatureFragment extends SocialListFragment {
  /**
   * Comment rows carry only their own columns, so the rest of a SocialObject is filled with
   * constants.
   */
  static final String[] COMMENT_PROJECTION = new String[]{
      "_id", "0 AS feature_id", "'comment' AS kind", "resource_id", "kind AS resource_type",
      "author_photo_url", "0 AS author_id", "NULL AS author_kind", "author_name", "author_link",
      "NULL AS title", "created_at", "short_text", "text", "0 AS comment_count", "0 AS like_count",
      "1 AS approved", "0 AS liked"
  };

  long entityId;
  int commentsLoaderId;
  CommentManager commentManager;
  SocialObject socialObject;
  List<SocialObject> comments = new ArrayList<>(0);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    entityId = getArguments().getLong("entityId");
    featureType = getActivity() instanceof PhotoActivity ? "photos" : "posts";
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Taken before the object loader starts, so onCreateLoader can tell the two apart.
    commentsLoaderId = generateLoaderId();
    super.onActivityCreated(savedInstanceState);
    getLoaderManager().initLoader(commentsLoaderId, null, this);
    commentManager = new CommentManager((Activity) getActivity(), getActiveGathering());
  }

  @Override
  public void onResume() {
    super.onResume();
    commentManager.bindChannelEvents(featureType, entityId);
  }

  @Override
  public void onPause() {
    super.onPause();
    commentManager.unbindChannelEvents();
  }

  @Override
  void fetch(String startDate) {
    if (startDate == null) {
      new FetchResource((Activity) getActivity(), featureType).new FetchComments(entityId).execute();
    }
  }

  @Override
  String getSelection() {
    return "_id = ? AND kind = ?";
  }

  @Override
  String[] getSelectionArgs() {
    return new String[]{String.valueOf(entityId), featureType.substring(0, featureType.length() - 1)};
  }

  @NonNull
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    if (id != commentsLoaderId) {
      return super.onCreateLoader(id, args);
    }
    return new CursorLoader(getActivity(), CommentProvider.getContentUri(getActiveGathering().getId(), featureType, entityId),
        COMMENT_PROJECTION, null, null, "created_at ASC");
  }

  @Override
  public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
    if (loader.getId() == commentsLoaderId) {
      comments = new ArrayList<>(cursor.getCount());
      cursor.moveToPosition(-1);
      while (cursor.moveToNext()) {
        comments.add(new SocialObject(cursor));
      }
    } else if (cursor.moveToFirst()) {
      socialObject = new SocialObject(cursor);
      socialObject.allowLikes = allowLiking;
      Cursor media = getActivity().getContentResolver().query(MediaObjectProvider.getContentUri(getActiveGathering().getId()),
          new String[]{"*"}, "social_object_id = ?", new String[]{String.valueOf(entityId)}, null);
      if (media != null) {
        socialObject.attachMedia(media);
        media.close();
      }
    }
    List<SocialObject> items = new ArrayList<>(comments.size() + 1);
    if (socialObject != null) {
      items.add(socialObject);
    }
    items.addAll(comments);
    adapter.updateItems(items);
  }

  @Override
  public void onClick(View view, int position) {
  }
}
