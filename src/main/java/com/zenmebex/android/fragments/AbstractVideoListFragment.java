/*
 * Shows a gathering's videos as a list with a thumbnail, title and subtitle per row. onCreate
 * reads an optional feature id from the launching intent and builds a SimpleCursorAdapterLoader
 * whose query adds the base columns and, when the id is positive, a feature filter before calling
 * the abstract prepareQuery. The view binder loads thumbnails itself and hides empty text views,
 * leaving the text to SimpleCursorAdapter's default binding. onActivityCreated starts the loader,
 * and a tap opens VideoActivity with the video and feature ids.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.VideoActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.widget.SectionManager;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractVideoListFragment extends SupportListFragment {
  protected SimpleCursorAdapterLoader adapterLoader;
  protected long featureId;
  protected int loaderId;
  protected SectionManager sectionManager = SectionManager.NULL;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Copes with a missing activity or an intent with no extras; featureId then stays 0, which
    // means no filter.
    Bundle extras = getActivity() != null ? getActivity().getIntent().getExtras() : null;
    if (extras != null && extras.containsKey("feature_id")) {
      this.featureId = extras.getLong("feature_id",0);
    }

    adapterLoader = new SimpleCursorAdapterLoader(getActivity(), R.layout.video_list_item, VideoProvider.getContentUri(getGathering().getId())) {
      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        // Each column binds to the view at the same position: thumbnail_url to thumbnail, name to
        // title, subhead to subtitle.
        String[] from = {"thumbnail_url", "name", "subhead"};
        int[] to      = {R.id.thumbnail, R.id.title, R.id.subtitle};

        // Only the two text views get color roles; the thumbnail has none.
        Map<Integer, ColorMap.TextColor> colorRoleMap = new HashMap<>();
        colorRoleMap.put(R.id.title, ColorMap.TextColor.PRIMARY);
        colorRoleMap.put(R.id.subtitle, ColorMap.TextColor.SECONDARY);

        return new ColoredCursorAdapter(getGatheringDesign().getColors(), colorRoleMap, context, layoutId, from, to) {
          @Override
          public void bindView(final View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            sectionManager.updateView(view, cursor);
          }
        };
      }

      @Override
      protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return (view, cursor, columnIndex) -> {
          // Thumbnails are loaded by URL through WebImageView; a null URL hides the image, and
          // true marks the view as handled.
          if (view.getId() == R.id.thumbnail) {
            String imageURL = cursor.getString(columnIndex);
            if (imageURL != null) {
              WebImageView wiv = ((WebImageView) view);
              wiv.setImageURL(imageURL, null);
              view.setVisibility(View.VISIBLE);
            } else {
              view.setVisibility(View.GONE);
            }
            return true;
          } else {
            // allow the default handler to deal with this.
            view.setVisibility(!TextUtils.isEmpty(cursor.getString(columnIndex)) ? View.VISIBLE : View.GONE);
            return false;
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle args, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> sorts) {
        // No sort is added here, so the order is left to the subclass's prepareQuery.
        columns.addAll(Arrays.asList(new String[]{"videos._id", "thumbnail_url", "videos.name", "subhead"}));
        // With featureId 7 this adds "feature_id = ?" with the argument "7"; a value of 0 lists
        // every video in the gathering.
        if (featureId > 0) {
          selections.add("feature_id = ?");
          selectionArgs.add(String.valueOf(featureId));
        }
        AbstractVideoListFragment.this.prepareQuery(args, columns, selections, selectionArgs, sorts);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The section manager gets the new cursor before the superclass handling runs.
        sectionManager.onLoadFinished(data);

        super.onLoadFinished(loader, data);
      }
    };

    setListAdapter(adapterLoader.getAdapter());
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Remove list dividers
    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreate, so adapterLoader is already built when it is handed to initLoader.
    loaderId = generateLoaderId();
    getLoaderManager().initLoader(loaderId, getArguments(), adapterLoader);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    Intent intent = new Intent(getActivity(), VideoActivity.class);
    intent.putExtra("video_id", id);
    // featureId is passed on even when it is 0, together with the row's _id as video_id.
    intent.putExtra("feature_id", featureId);
    startActivity(intent);
  }

  protected abstract void prepareQuery(Bundle args, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> sorts);

}
