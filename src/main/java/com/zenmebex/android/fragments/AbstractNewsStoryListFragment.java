/*
 * Shows a gathering's news stories as a list, through a SimpleCursorAdapterLoader that onCreate
 * builds and onActivityCreated starts, so the loader field must exist before the activity-created
 * step runs. The loader adds the base columns, a sort on sort_title and an optional feature
 * filter, then passes the same lists to the abstract prepareQuery so each subclass can extend or
 * narrow the query. bindView fills each row by hand: a bold title marks stories not yet viewed,
 * empty fields collapse, and featured stories get a large image instead of a thumbnail. A tap
 * opens NewsStoryActivity with the story id and the current feature id.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.NewsStoryActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.NewsStoryProvider;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.SectionManager;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractNewsStoryListFragment extends SupportListFragment {
  protected SimpleCursorAdapterLoader listLoader;
  /**
   * Stays 0 unless the launching intent carries feature_id; a value of 0 or below turns off the
   * feature filter in prepareQuery.
   */
  long featureId;
  protected int loaderId;
  /**
   * Starts as the SectionManager.NULL instance rather than null, so bindView and onLoadFinished
   * can call it without a null check; subclasses may swap in a real one.
   */
  protected SectionManager sectionManager = SectionManager.NULL;

  /**
   * Text color role for each row view, handed to ColoredCursorAdapter; bindView also passes the
   * same roles to UI.setTextColors for these views.
   */
  public static final Map<Integer, ColorMap.TextColor> NEWS_STORY_LIST_TEXT_COLORS = new HashMap<>();

  static {
    NEWS_STORY_LIST_TEXT_COLORS.put(R.id.news_story_title, ColorMap.TextColor.PRIMARY);
    NEWS_STORY_LIST_TEXT_COLORS.put(R.id.news_story_summary, ColorMap.TextColor.BODY);
    NEWS_STORY_LIST_TEXT_COLORS.put(R.id.news_date, ColorMap.TextColor.TERTIARY);
    NEWS_STORY_LIST_TEXT_COLORS.put(R.id.news_story_terms, ColorMap.TextColor.TERTIARY);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getActivity().getIntent().hasExtra("feature_id")) {
      this.featureId = getActivity().getIntent().getExtras().getLong("feature_id",0);
    }

    // The content URI is scoped to the current gathering's id, so only that gathering's stories
    // are queried.
    listLoader = new SimpleCursorAdapterLoader(getActivity(), R.layout.news_story_list_item, NewsStoryProvider.getContentUri(getGathering().getId())) {
      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        // The from and to arrays are empty, so SimpleCursorAdapter binds no columns itself and
        // every row view is filled in bindView below.
        return new ColoredCursorAdapter(getGatheringDesign().getColors(), NEWS_STORY_LIST_TEXT_COLORS, context, layoutId, null, new String[]{}, new int[]{}) {
          @Override
          public void bindView(final View view, Context context, Cursor cursor) {

            super.bindView(view, context, cursor);

            TextView storyTitle = (TextView) view.findViewById(R.id.news_story_title);
            TextView summary = (TextView) view.findViewById(R.id.news_story_summary);
            TextView newsDate = (TextView) view.findViewById(R.id.news_date);
            WebImageView featureImage = (WebImageView) view.findViewById(R.id.news_feature_image);
            WebImageView thumbImage = (WebImageView) view.findViewById(R.id.news_thumbnail_image);
            TextView terms = (TextView) view.findViewById(R.id.news_story_terms);

            // The viewed column is 1 only when a news_story_views row exists; any other value
            // keeps the title and date bold to mark the story as unread.
            Typeface storyTitleFontType = Typeface.DEFAULT_BOLD;
            if (cursor.getInt(cursor.getColumnIndex("viewed")) == 1) {
              storyTitleFontType = Typeface.DEFAULT;
            }

            storyTitle.setTypeface(storyTitleFontType);
            newsDate.setTypeface(storyTitleFontType);

            // listable_category_terms is the joined term names, for example "Keynote | Hall A"; it
            // is null when the story has no terms in a listable category, and the terms line is
            // then hidden.
            if (cursor.getString(cursor.getColumnIndex("listable_category_terms")) != null) {
              terms.setText(cursor.getString(cursor.getColumnIndex("listable_category_terms")));
              terms.setVisibility(View.VISIBLE);
            } else {
              terms.setVisibility(View.GONE);
            }

            // Each branch sets visibility both ways because list rows are recycled, so a view
            // hidden for one story must be shown again for the next.
            if (cursor.getString(cursor.getColumnIndex("title")) != null) {
              storyTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
              storyTitle.setVisibility(View.VISIBLE);
            } else {
              storyTitle.setVisibility(View.GONE);
            }

            // The summary hides on null or an empty string, while the title above hides only on
            // null.
            if (cursor.getString(cursor.getColumnIndex("summary")) != null && !cursor.getString(cursor.getColumnIndex("summary")).equals("")) {
              summary.setVisibility(View.VISIBLE);
              summary.setText(cursor.getString(cursor.getColumnIndex("summary")));
            } else {
              summary.setVisibility(View.GONE);
            }

            newsDate.setText(cursor.getString(cursor.getColumnIndex("published_at_display")));

            ColorMap colors = getGatheringDesign().getColors();

            Map<TextView, ColorMap.TextColor> views = new HashMap<>();
            views.put(summary, ColorMap.TextColor.BODY);
            views.put(storyTitle, ColorMap.TextColor.PRIMARY);
            views.put(newsDate, ColorMap.TextColor.TERTIARY);
            views.put(terms, ColorMap.TextColor.TERTIARY);
            UI.setTextColors(colors, views);

            String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));

            // Featured stories (featured = 1) show the large feature image and never the
            // thumbnail; other stories use the thumbnail. In both cases a null image_url hides the
            // image view.
            if (cursor.getInt(cursor.getColumnIndex("featured")) == 1) {
              thumbImage.setVisibility(View.GONE);
              if (imageUrl != null) {
                featureImage.setImageURL(imageUrl, null);
                featureImage.setVisibility(View.VISIBLE);
              } else {
                featureImage.setVisibility(View.GONE);
              }
            } else {
              if (imageUrl != null) {
                thumbImage.setImageURL(imageUrl, null);
                thumbImage.setVisibility(View.VISIBLE);
              } else {
                thumbImage.setVisibility(View.GONE);
              }
              featureImage.setVisibility(View.GONE);
            }

            // Runs last, so section handling sees the row after all its fields are set.
            sectionManager.updateView(view, cursor);
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle args, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> sorts) {
        columns.addAll(Arrays.asList(new String[]{
            "news_stories._id",
            "feature_id",
            "title",
            "summary",
            "body",
            "published_at",
            "published_at_display",
            "image_url",
            "image_link",
            "featured",
            "sort_title",
            "CASE WHEN news_story_views.news_story_id IS NOT NULL THEN 1 END AS viewed",
            "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM news_stories_terms JOIN " +
                "terms ON news_stories_terms.term_id = terms._id JOIN categories ON " +
                "terms.category_id = categories._id WHERE categories.listable = 1 AND " +
                "news_stories_terms.news_story_id = news_stories._id ORDER BY news_stories_terms.rowid)) AS " +
                "listable_category_terms"
        }));

        sorts.add("sort_title");

        // With featureId 12 this adds the selection "feature_id = ?" with the argument "12"; with
        // 0 nothing is added and all stories of the gathering are listed.
        if (featureId > 0) {
          selections.add("feature_id = ?");
          selectionArgs.add(String.valueOf(featureId));
        }
        // Called last, so the subclass receives lists that already hold the base columns, sort and
        // filter.
        AbstractNewsStoryListFragment.this.prepareQuery(args, columns, selections, selectionArgs, sorts);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Runs before the superclass handling, so the section manager sees the new cursor first.
        sectionManager.onLoadFinished(data);

        super.onLoadFinished(loader, data);
      }

      @Override
      protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        // No binder is needed, since the adapter maps no columns.
        return null;
      }
    };

    // The adapter is set at once, before any data has loaded.
    setListAdapter(listLoader.getAdapter());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Remove list dividers
    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Fresh loader id from generateLoaderId; the fragment's arguments bundle goes to initLoader
    // along with listLoader.
    loaderId = generateLoaderId();
    getLoaderManager().initLoader(loaderId, getArguments(), listLoader);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The id is the row's _id, which the query supplies through news_stories._id.
    Intent intent = new Intent(getActivity(), NewsStoryActivity.class);
    intent.putExtra("news_story_id", id);
    // Forwards featureId even when it is 0.
    intent.putExtra("feature_id", featureId);
    startActivity(intent);
  }

  /**
   * Subclass hook called at the end of the loader's prepareQuery; it may add columns, selections
   * with matching arguments, and sort terms.
   */
  protected abstract void prepareQuery(Bundle args, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> sorts);

}
