package com.zenmebex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ExhibitorsFeature;
import com.zenmebex.android.data.loaders.AttendeeListLoader;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.ExhibitorLinkProvider;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.LinkManager;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.List;

/**
 * One exhibitor: header image, name, sponsor level, location (opens the map), description,
 * contact rows, representatives, related links and videos. Favouriting is offered when the
 * feature allows it.
 */
public class ExhibitorActivity extends FeatureActivity {

    long exhibitorId;
    long locationId;
    boolean favorite;
    boolean loaded;

    public ExhibitorActivity() {
        super(0L, "exhibitors", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        exhibitorId = getIntent().getLongExtra("exhibitor_id", 0);
        featureId = getIntent().getLongExtra("feature_id", 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor);

        final ExhibitorsFeature feature = getFeature(ExhibitorsFeature.class);
        final ColorMap colors = getGatheringDesign().getColors();
        final long gatheringId = getActiveGathering().getId();
        UI.setTextColor(colors, (TextView) findViewById(R.id.exhibitor_name), ColorMap.TextColor.PRIMARY);
        UI.setTextColor(colors, (TextView) findViewById(R.id.exhibitor_sponsor_level), ColorMap.TextColor.SECONDARY);
        UI.setTextColor(colors, (TextView) findViewById(R.id.exhibitor_location), ColorMap.TextColor.ACTION);
        final WebView description = WebViews.setupWebView(this, R.id.exhibitor_body);
        final ViewGroup root = (ViewGroup) findViewById(R.id.exhibitor_view);

        getSupportLoaderManager().initLoader(generateLoaderId(), null, new FeatureResourceLoader(this, ExhibitorListActivity.class) {
            @Override
            public @NonNull Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String[] projection = {"exhibitors._id AS _id", "exhibitors.name AS name", "description", "sponsor_level_name",
                        "header_image_url", "contact_name", "website", "email", "telephone", "twitter", "location_id",
                        ExhibitorProvider.ExhibitorColumns.LOCATION_NAME, ExhibitorProvider.ExhibitorColumns.MAPPABLE,
                        ExhibitorProvider.ExhibitorColumns.FAVORITE};
                return new CursorLoader(ExhibitorActivity.this, ExhibitorProvider.getContentUri(gatheringId, exhibitorId), projection, null, null, null);
            }

            @Override
            public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
                CursorHelper exhibitor = new CursorHelper(cursor);
                setTitle(exhibitor.getString("name"));
                setText(R.id.exhibitor_name, exhibitor.getString("name"));
                setText(R.id.exhibitor_sponsor_level, exhibitor.getString("sponsor_level_name"));
                locationId = exhibitor.getLong("location_id");
                TextView location = setText(R.id.exhibitor_location, exhibitor.getString("location_name"));
                location.setOnClickListener(!exhibitor.getBoolean("mappable") ? null : v ->
                        startActivity(new Intent(ExhibitorActivity.this, LocationActivity.class).putExtra("location_id", locationId)));

                WebImageView header = (WebImageView) findViewById(R.id.exhibitor_header_image);
                header.setVisibility(exhibitor.getString("header_image_url") == null ? View.GONE : View.VISIBLE);
                if (exhibitor.getString("header_image_url") != null) {
                    header.setImageURL(exhibitor.getString("header_image_url"));
                }
                description.setVisibility(exhibitor.getString("description") == null ? View.GONE : View.VISIBLE);
                if (exhibitor.getString("description") != null) {
                    WebViews.displayFragment(ExhibitorActivity.this, description, exhibitor.getString("description"));
                }

                // Rebuilt on every load, so a reload does not stack a second copy of each row.
                ((ViewGroup) findViewById(R.id.exhibitor_fields)).removeAllViews();
                for (FieldDescriptor descriptor : MeetingActivity.exhibitorFieldDescriptors) {
                    descriptor.addAndBindView(ExhibitorActivity.this, getGatheringDesign(), root, exhibitor, false);
                }
                favorite = exhibitor.getBoolean("favorite");
                loaded = true;
                invalidateOptionsMenu();
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {}
        });

        final StaticHeaderListView attendeeList = (StaticHeaderListView) findViewById(R.id.exhibitor_attendee_list);
        AttendeeListLoader attendeeLoader = new AttendeeListLoader(this, AttendeeProvider.getExhibitorAttendeesUri(gatheringId)) {
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int itemLayout) {
                return new StaticHeaderListView.SimpleCursorAdapter(context, itemLayout, null, ATTENDEE_DISPLAY_COLUMNS, ATTENDEE_VIEW_IDS) {
                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        UI.setTextColors(getGatheringDesign().getColors(), view, ATTENDEE_LIST_TEXT_COLORS);
                        super.bindView(view, context, cursor);
                    }
                };
            }

            @Override
            protected void prepareQuery(Bundle args, List<String> columns, List<String> selection, List<String> selectionArgs, List<String> sort) {
                super.prepareQuery(args, columns, selection, selectionArgs, sort);
                selection.add("exhibitor_id = ?");
                selectionArgs.add(String.valueOf(exhibitorId));
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                attendeeList.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                super.onLoadFinished(loader, cursor);
            }
        };
        String attendeesHeader = feature.getExhibitorAttendeesHeader();
        attendeeList.setHeaderAndBorder(attendeesHeader != null ? attendeesHeader : getString(R.string.exhibitor_attendees), colors);
        UI.addInsetStyleWithBorder(attendeeList, colors, 1);
        attendeeList.setAdapter(attendeeLoader.getAdapter());
        attendeeList.setOnItemClickListener((l, v, position, id) -> attendeeLoader.onAttendeeClicked(id));
        getSupportLoaderManager().initLoader(generateLoaderId(), null, attendeeLoader);

        final LinkManager linkManager = new LinkManager(this, getActiveGathering());
        String linksHeader = feature.getRelatedLinksHeader();
        getSupportLoaderManager().initLoader(generateLoaderId(), null, new EventActivity.NamedRowListLoader(this,
                ExhibitorLinkProvider.getContentUri(gatheringId), new String[]{"_id", "name", "url"}, "exhibitor_id = ?", exhibitorId,
                (StaticHeaderListView) findViewById(R.id.exhibitor_link_list),
                linksHeader != null ? linksHeader : getString(R.string.event_links),
                (l, v, position, id) -> linkManager.fetchLinkUrl(new CursorHelper((Cursor) l.getItemAtPosition(position)).getString("url"))));

        // The videos open with the exhibitor feature's comment and rating settings.
        String videosHeader = feature.getVideosHeader();
        getSupportLoaderManager().initLoader(generateLoaderId(), null, new EventActivity.NamedRowListLoader(this,
                VideoProvider.getContentUri(gatheringId), new String[]{"_id", "name"},
                "_id IN (SELECT video_id FROM exhibitor_videos WHERE exhibitor_id = ?)", exhibitorId,
                (StaticHeaderListView) findViewById(R.id.exhibitor_video_list),
                videosHeader != null ? videosHeader : getString(R.string.exhibitor_videos),
                (l, v, position, id) -> startActivity(new Intent(this, VideoActivity.class).putExtra("video_id", id)
                        .putExtra("commentable", feature.isVideosCommentable()).putExtra("rateable", feature.isVideosRateable()))));
    }

    TextView setText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exhibitor_menu, menu);
        ExhibitorsFeature feature = getFeature(ExhibitorsFeature.class);
        MenuItem item = menu.findItem(R.id.menu_action_favorite);
        item.setVisible(loaded && feature.isFavoritable());
        if (favorite) {
            item.setTitle(R.string.event_unfavorite);
        } else if (feature.getFavoritableLabel() != null) {
            item.setTitle(feature.getFavoritableLabel());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_favorite) {
            EventActivity.setFavorite(this, FavoriteResourceProvider.getExhibitorsContentUri(getActiveGathering().getId()), exhibitorId, !favorite);
            favorite = !favorite;
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
