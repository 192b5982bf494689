/*
 * Shows one news story, loaded by the id passed in the intent, with its title, listable terms,
 * header image, HTML body, related links and, for commentable features, a comment list. onCreate
 * starts two loaders on separate ids: NewsStoryLoader fills the story views and records a first
 * view, and NewsStoryLinkListLoader feeds the link list and hides it when there are no links.
 * Tapping a link hands its url to the shared LinkManager. Comment channel events are bound in
 * onResume and unbound in onPause, only when a CommentManager was created.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.NewsStoryFeature;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.NewsStoryLinkProvider;
import com.zenmebex.android.data.providers.NewsStoryProvider;
import com.zenmebex.android.data.providers.NewsStoryViewsProvider;
import com.zenmebex.android.data.websockets.CommentManager;
import com.zenmebex.android.fragments.CommentStaticListFragment;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.LinkManager;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsStoryActivity extends FeatureActivity {

    /**
     * Set from the link cursor's row count in NewsStoryLinkListLoader.onLoadFinished and read by
     * updateRelatedLinksView to show or hide the link list.
     */
    boolean hasLinks;

    WebImageView headerView;
    WebView body;
    TextView storyTerms;

	StaticHeaderListView linkListView;
	LinkManager linkManager;

    /**
     * Story id taken from the "news_story_id" intent extra; it is 0 when the extra is missing.
     */
    private long newsId;
    /**
     * Filled from the loaded title and used in the tracking and note titles; it stays null until a
     * row with a non-null title arrives.
     */
    String newsTitle;

    CommentManager commentManager;
    CommentStaticListFragment commentListFragment;

    public NewsStoryActivity() {
        super("news_stories", false);
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/news_stories", featureType);
    }

    @Override
    String getTrackingTitle() {
        return String.format("%s - %s", getFeature().getLabel(), newsTitle);
    }

    @Override
    String getTrackingPath() {
        // Locale.US keeps the digits ASCII whatever the device locale is, so the path looks the
        // same on every device.
        return String.format(Locale.US, "/apps/%d/gatherings/%d/news_stories/%d", 2703,
                getActiveGathering().getId(), newsId);
    }

    @Override
    public String getNoteTitle() {
        return String.format("%s", newsTitle);
    }

    @Override
    public String getNotePath() {
        // For example, a feature of type "news_stories" and story 42 give "news_stories/42".
        return String.format(Locale.US, "%s/%d", getFeature().getType(), newsId);
    }

	@Override
	protected void onCreate(Bundle icicle) {
		// Both extras are read before super.onCreate, so the fields are already set while the
		// superclass's onCreate runs.
		newsId = getIntent().getLongExtra("news_story_id", 0);
		featureId = getIntent().getLongExtra("feature_id", 0);

		super.onCreate(icicle);

		setContentView(R.layout.news_story_view);

        headerView = (WebImageView) findViewById(R.id.news_head_image);

        Bundle data = new Bundle();
        // Stored as an int because NewsStoryLoader.onCreateLoader reads it back with getInt.
        data.putInt("news_story_id", (int) newsId);

        body = WebViews.setupWebView(this, R.id.news_body);
        storyTerms = (TextView) findViewById(R.id.news_story_terms);

		linkListView = (StaticHeaderListView) findViewById(R.id.link_list);

        // Each initLoader call gets its own generateLoaderId value, so the story loader and the
        // link loader do not replace each other.
        getSupportLoaderManager().initLoader(generateLoaderId(), data, new NewsStoryLoader(this, NewsStoryListActivity.class));

        linkManager = new LinkManager(this, getActiveGathering());

        final NewsStoryActivity activity = this;
        // The loader owns the adapter, so the list gets the adapter first and the loader's
        // onLoadFinished fills it later.
        NewsStoryLinkListLoader linkListLoader = new NewsStoryLinkListLoader(this, newsId);
        linkListView.setAdapter(linkListLoader.getAdapter());

        linkListView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows come from the link loader's cursor, whose columns include "url" (see
            // prepareQuery).
            Cursor c = (Cursor) parent.getItemAtPosition(position);
            String url = c.getString(c.getColumnIndex("url"));
            activity.linkManager.fetchLinkUrl(url);
        });

        // The intent extras are passed on, but the link query filters on the newsId given to the
        // constructor, not on this bundle.
        getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), linkListLoader);

        ColorMap colors = getCurrentDesign().getColors();
        UI.addInsetStyle(linkListView, colors);
        UI.addInsetStyle(body, colors);

        // Comments are set up only for commentable features; otherwise commentManager and
        // commentListFragment stay null, and onResume, onPause and the title update all check for
        // that.
        if (getFeature(NewsStoryFeature.class).isCommentable()) {
            FetchResource fetcher = new FetchResource(this, "news_stories");

            (fetcher.new FetchComments(newsId)).execute();

            commentManager = new CommentManager(this, getActiveGathering());

            Bundle commentListArgs = new Bundle();

            commentListFragment = new CommentStaticListFragment();

            commentListArgs.putString("feature_type", "news_stories");
            // The fragment finds the comments by feature type and story id.
            commentListArgs.putLong("entity_id", newsId);

            commentListFragment.setArguments(commentListArgs);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment_list_fragment, commentListFragment)
                    .commit();
        }
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Binding here and unbinding in onPause keeps channel events tied to the time the screen
        // is in the foreground.
        if (commentManager != null) {
            commentManager.bindChannelEvents("news_stories", newsId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (commentManager != null) {
            commentManager.unbindChannelEvents();
        }
    }

	class NewsStoryLoader extends FeatureResourceLoader {

		public NewsStoryLoader(FeatureActivity context, Class<? extends Activity> returnActivityClass) {
			super(context, returnActivityClass);
		}

		@Override
		public @NonNull Loader<Cursor> onCreateLoader(int id, Bundle data) {
            // The last column joins the names of the story's terms in listable categories
            String[] projection = { "feature_id", "title", "sort_title", "summary", "body", "image_url", "image_link", "featured", "published_at", "published_at_display", "search_index",
                    "CASE WHEN news_story_views.news_story_id IS NOT NULL THEN 1 END AS viewed",
                    "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM news_stories_terms " +
                            "JOIN terms ON news_stories_terms.term_id = terms._id " +
                            "JOIN categories ON terms.category_id = categories._id " +
                            "WHERE categories.listable = 1 AND news_stories_terms.news_story_id = news_stories._id " +
                            "ORDER BY news_stories_terms.rowid)) AS listable_category_terms" };
            Uri uri = NewsStoryProvider.getContentUri(getActiveGathering().getId(), data.getInt("news_story_id"));
			return new CursorLoader(NewsStoryActivity.this, uri, projection, null, null, null);
		}

		@Override
		public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor c) {
            CursorHelper cursor = new CursorHelper(c);

            if (cursor.getString("title") != null) {
                setTitle(cursor.getString("title"));
                newsTitle = cursor.getString("title");
                if (commentListFragment != null) {
                    // Passes the title to the comment fragment when comments are enabled.
                    commentListFragment.title = cursor.getString("title");
                }
            }
            else {
                // With no title the screen title is cleared, but newsTitle keeps its earlier
                // value.
                setTitle("");
            }

            if (cursor.getString("listable_category_terms") != null) {
                storyTerms.setText(cursor.getString("listable_category_terms"));
                storyTerms.setVisibility(View.VISIBLE);
            } else {
                storyTerms.setVisibility(View.GONE);
            }

            if (cursor.getString("image_url") != null) {
                headerView.setImageURL(cursor.getString("image_url"));
                headerView.setVisibility(View.VISIBLE);
            }
            else {
                headerView.setVisibility(View.GONE);
            }

            if (cursor.getString("body") != null) {
                body.setVisibility(View.VISIBLE);
                // The design's fragment styles go before the story HTML so the body matches the
                // gathering's look.
                WebViews.displayContent(body, getGatheringDesign().prependFragmentStyles(cursor.getString("body")));
            } else {
                body.setVisibility(View.GONE);
            }

            // The first time a story loads unread, a view row is inserted with read_at and
            // dirty_at set to now in server format, and an upload is scheduled to send it. On a
            // later load the joined view row makes "viewed" 1, so no second row is inserted.
            if (!cursor.getBoolean("viewed")) {
                ContentValues values = new ContentValues(3);
                String now = DateFormats.getServerFormat().format(new Date());

                values.put("read_at", now);
                values.put("dirty_at", now);
                values.put("news_story_id", newsId);

                Uri uri = NewsStoryViewsProvider.getViewsUri(getActiveGathering().getId(), newsId);
				getContentResolver().insert(uri, values);
                UploadManager.scheduleUpload(NewsStoryActivity.this);
            }
		}

	    @Override
		public void onLoaderReset(@NonNull Loader<Cursor> loader) {}

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_story_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the story's related links into a list of names, each drawn with a tinted cloud icon.
     */
    private class NewsStoryLinkListLoader extends SimpleCursorAdapterLoader {

        long news_story_id;

        public NewsStoryLinkListLoader(Context context, long news_story_id) {
            super(context, R.layout.related_link_list_item, NewsStoryLinkProvider.getContentUri(NewsStoryActivity.this.getActiveGathering().getId()));
            this.news_story_id = news_story_id;
        }

        @Override
        protected SimpleCursorAdapter createAdapter(Context context, int layout) {
            final String[] from = new String[] { "name" };
            int[] to = new int[] { R.id.link_name };

            return new StaticHeaderListView.SimpleCursorAdapter(context, layout, null, from, to, 0) {
                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                    // Colours and the icon are applied before super.bindView, which writes the
                    // "name" column into link_name.
                    ColorMap colors = getGatheringDesign().getColors();
                    Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();

                    TextView linkNameView = (TextView) view.findViewById(R.id.link_name);
                    // mutate gives this row its own drawable, so tinting it does not change other
                    // uses of the same icon resource.
                    Drawable icon = getResources().getDrawable(R.drawable.icon_cloud, null).mutate();
                    icon.setBounds(0, 0, 50, 50);
                    UI.setIconColor(colors, icon, ColorMap.TextColor.ACTION);
                    linkNameView.setCompoundDrawablePadding(Math.round(getResources().getDimension(R.dimen.super_padding)));
                    linkNameView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    textColors.put(R.id.link_name, ColorMap.TextColor.PRIMARY);

                    UI.setTextColors(colors, view, textColors);

                    super.bindView(view, context, cursor);
                }
            };
        }

        @Override
        protected void prepareQuery(Bundle data, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> orderBy) {
            // "_id" is needed by the cursor adapter, "name" is shown and "url" is read by the item
            // click listener.
            columns.addAll(Arrays.asList("_id", "name", "url"));
            selections.add("news_story_id = ?");
            selectionArgs.add(String.valueOf(news_story_id));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            // An empty result hides the list; any row shows it.
            hasLinks = c.getCount() > 0;
            linkListView.setVisibility(hasLinks ? View.VISIBLE : View.GONE);
            updateRelatedLinksView();
            super.onLoadFinished(loader, c);
        }

        @Override
        protected SimpleCursorAdapter.ViewBinder createViewBinder() { return null; }
    }

    void updateRelatedLinksView() {
        linkListView.setVisibility(hasLinks ? View.VISIBLE : View.GONE);
    }

}
