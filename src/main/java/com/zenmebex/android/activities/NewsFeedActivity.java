/*
 * Shows the items of the one news feed given by the news_feed_id extra. NewsFeedLoader reads that
 * feed's name and URL from NewsFeedProvider and sets the title. It then starts a FeedLoader that
 * downloads and parses the feed in the background and fills the adapter. Each row shows the item's
 * title and an excerpt made of the publish date and description text. Tapping a row opens the
 * item's link in BrowserActivity.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ernieyu.feedparser.Feed;
import com.ernieyu.feedparser.FeedParserFactory;
import com.ernieyu.feedparser.Item;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.NewsFeedProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.AlertActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

public class NewsFeedActivity extends FeatureActivity {

    public NewsFeedActivity() {
        super("news_feeds", false);
    }

    /**
     * 0 when the extra is missing; used in the provider URI and in the tracking path.
     */
    private long newsFeedId;
    ArrayAdapter<Item> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_list_fragment);

        newsFeedId = getIntent().getLongExtra("news_feed_id", 0);

        final Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();
        textColors.put(R.id.title, ColorMap.TextColor.PRIMARY);
        textColors.put(R.id.excerpt, ColorMap.TextColor.BODY);

        // The layout given here is never used, because getView inflates news_item whenever there
        // is no view to reuse.
        adapter = new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_1) {

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Colours and the holder are set only when a view is inflated, and recycled views
                // keep both.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.news_item, parent, false);
                    UI.setTextColors(getGatheringDesign().getColors(), view, textColors);
                    view.setTag(new NewsViewHolder(view));
                }

                Item item = getItem(position);
                NewsViewHolder viewHolder = (NewsViewHolder) view.getTag();

                // e.g. a dated item with description "<p>Doors open</p>" gives the formatted date,
                // " - ", then "Doors open"; no date drops the date and dash, and no description
                // leaves only the date and dash.
                StringBuilder accumulator = new StringBuilder();
                if (item.getPubDate() != null) {
                    accumulator.append(DateFormats.getLocaleFormat().format(item.getPubDate()));
                    accumulator.append(" - ");
                }
                if (item.getDescription() != null) {
                    // Html.fromHtml parses the markup and toString keeps only its text.
                    accumulator.append(Html.fromHtml(item.getDescription()).toString());
                }

                viewHolder.title.setText(item.getTitle());
                viewHolder.excerpt.setText(accumulator);

                return view;
            }
        };

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = adapter.getItem(position);
                Intent intent = new Intent(NewsFeedActivity.this, BrowserActivity.class);
                intent.putExtra("feature_type", "news_feeds");
                intent.putExtra("url", item.getLink());
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        // The extras are passed as args, but the loader reads newsFeedId from the field set above.
        getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), new NewsFeedLoader());
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/show", featureType);
    }

    @Override
    String getTrackingTitle() {
        return String.format("%s - %s", getFeature().getLabel(), getTitle());
    }

    @Override
    String getTrackingPath() {
        // Locale.US keeps the numbers as ASCII digits; trackView is only called after onCreate has
        // set newsFeedId.
        return String.format(Locale.US, "/apps/%d/gatherings/%d/news_feeds/%d", 2703, getActiveGathering().getId(), newsFeedId);
    }

    static class NewsViewHolder {
        TextView title;
        TextView excerpt;

        public NewsViewHolder(View parent) {
            title = (TextView) parent.findViewById(R.id.title);
            excerpt = (TextView) parent.findViewById(R.id.excerpt);
        }
    }

    /**
     * Downloads and parses the feed at params[0]. On failure it calls onLoadFailed through a
     * progress update and then onLoadFinished with null, in that order. Subclasses supply both
     * callbacks.
     */
    abstract class FeedLoader extends AsyncTask<String, Boolean, Feed> {
        @Override
        protected Feed doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);

                connection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = connection.getInputStream();
                // Parsing finishes before finally disconnects, so the whole stream is read while
                // the connection is open.
                return FeedParserFactory.newParser().parse(inputStream);
            } catch (Exception e) {
                // Any exception takes this path, including a malformed URL, an HTTP error status
                // raised by getInputStream, or a parse failure.
                publishProgress(false);
                Log.printStackTrace(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            if (!values[0]) {
                onLoadFailed();
            }
        }

        @Override
        protected void onPostExecute(Feed feed) {
            // Runs after both success and failure; a null feed means the download or parse failed.
            onLoadFinished(feed);
        }

        protected abstract void onLoadFailed();

        protected abstract void onLoadFinished(Feed feed);
    }

    class NewsFeedLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            String[] projection = new String[]{
                    "news_feeds._id",
                    "name",
                    "feed_url"
            };
            Uri contentUri = NewsFeedProvider.getContentUri(getActiveGathering().getId(), newsFeedId);
            return new CursorLoader(NewsFeedActivity.this, contentUri, projection, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // An empty cursor, e.g. for an unknown feed id, leaves the title and the list
            // unchanged.
            if (cursor.moveToFirst()) {
                CursorHelper cursorHelper = new CursorHelper(cursor);
                setTitle(cursorHelper.getString("name"));

                new FeedLoader() {
                    @Override
                    protected void onLoadFailed() {
                        AlertActivity.show(NewsFeedActivity.this, "This feed is unavailable right now. Try again later.");
                    }

                    @Override
                    protected void onLoadFinished(Feed feed) {
                        // Clearing first means a failed load leaves an empty list rather than
                        // older items.
                        adapter.clear();
                        if (feed != null) {
                            adapter.addAll(feed.getItemList());
                        }
                    }
                }.execute(cursorHelper.getString("feed_url"));

                // Records the page view once the title is set, so the tracking title includes the
                // feed name.
                trackView();
                // Stops the loader, so later changes in the provider do not restart the feed
                // download.
                cursorLoader.stopLoading();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
    }
}
