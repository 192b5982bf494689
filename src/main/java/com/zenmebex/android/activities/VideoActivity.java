/*
 * Plays one video from the content provider and shows either a comment list or a details panel
 * with title, subtitle, HTML description and ratings. The intent carries video_id and feature_id,
 * plus optional commentable and rateable booleans that override the feature's settings.
 * VideoLoader reads the video row, sets the playback path and title, and fills the detail views
 * only in the non-commentable layout. Only that layout starts RatingLoader, which shows the stored
 * user rating and installs the listener that writes new ratings. In the commentable layout a
 * CommentListFragment is added, and for a positive id a CommentManager is bound between onResume
 * and onPause.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.VideosFeature;
import com.zenmebex.android.data.providers.RatingProvider;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.data.websockets.CommentManager;
import com.zenmebex.android.fragments.CommentListFragment;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.util.UserTracker;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.SupportRatingBar;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoActivity extends FeatureActivity {

    /**
     * Assigned only in the non-commentable layout and null otherwise, like the other detail views
     * below.
     */
    RatingBar averageRating;

    CommentManager commentManager;

    WebView descriptionView;

    /**
     * Fixed once in onCreate from the "commentable" extra, or from the feature when the extra is
     * absent.
     */
    boolean isCommentable;

    boolean isRateable;

    public VideoActivity() {
        super("videos", false);
    }

    SupportRatingBar myRating;

    /**
     * Makes trackView send at most one page view per instance, even if the video row is delivered
     * again.
     */
    boolean sentTrackingHit;

    TextView subtitleView;

    TextView titleView;

    /**
     * 0 when the extra is missing; the comment fragment and CommentManager are set up only for a
     * positive id.
     */
    long videoId;

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both ids are set before super.onCreate, so they are already in place when the base
        // class's onCreate runs.
        videoId = getIntent().getLongExtra("video_id", 0);
        featureId = getIntent().getLongExtra("feature_id", 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_view);
        videoView = (VideoView) findViewById(R.id.video);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        controller.setMediaPlayer(videoView);
        videoView.setMediaController(controller);
        // Once the media is prepared, the view is resized to full width and wrapped height,
        // playback starts on its own, and the controller is enabled.
        videoView.setOnPreparedListener(mediaPlayer -> {
            videoView.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            mediaPlayer.start();
            controller.setEnabled(true);
        });

        VideosFeature feature = (VideosFeature) getFeature();

        // Example: an intent with commentable=false gives false even if the feature is
        // commentable; without the extra, the feature's value is used.
        isCommentable = getIntent().hasExtra("commentable") ? getIntent().getBooleanExtra("commentable", false) : feature.isCommentable();
        isRateable = getIntent().hasExtra("rateable") ? getIntent().getBooleanExtra("rateable", false) : feature.isRateable();

        // The whole intent extras bundle becomes the loader's args, which is where VideoLoader
        // reads video_id.
        getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), new VideoLoader(this, VideoListActivity.class));

        FrameLayout commentFragment = findViewById(R.id.comment_list_fragment);


        ScrollView noCommentsView = findViewById(R.id.no_comments_view);
        if (isCommentable) {
            commentFragment.setVisibility(View.VISIBLE);
            noCommentsView.setVisibility(View.GONE);
            Bundle arguments = new Bundle();
            CommentListFragment fragment = new CommentListFragment();
            // Runs only on first creation. After a recreation the fragment manager restores the
            // fragment, so adding it again would give a second copy, and the comments are not
            // fetched again.
            if (savedInstanceState == null && videoId > 0) {
                arguments.putString("feature_type", "videos");
                arguments.putLong("entity_id", videoId);
                arguments.putLong("video_id", videoId);
                arguments.putBoolean("isRateable", isRateable);
                fragment.setArguments(arguments);

                this.getSupportFragmentManager().beginTransaction()
                        .add(R.id.comment_list_fragment, fragment)
                        .commit();
                FetchResource fetchResource = new FetchResource(this, "videos");
                // Starts the comment fetch for this video right after the fragment is added.
                fetchResource.new FetchComments(videoId).execute();
            }
            // Unlike the fragment, the CommentManager is created on every creation, recreations
            // included, because it is not restored.
            if (videoId > 0) {
                commentManager = new CommentManager(this, getActiveGathering());
            }
        } else {
            commentFragment.setVisibility(View.GONE);
            noCommentsView.setVisibility(View.VISIBLE);

            titleView = findViewById(R.id.title);
            subtitleView = findViewById(R.id.subtitle);
            descriptionView = findViewById(R.id.description);

            averageRating = findViewById(R.id.average_rating);
            myRating = findViewById(R.id.my_rating);

            Map<TextView, ColorMap.TextColor> textViewColorMap = new HashMap<>();
            LayerDrawable progressDrawable = (LayerDrawable) averageRating.getProgressDrawable();

            // Layers 1 and 2 of both bars get the tertiary colour. myRating's drawable is indexed
            // without its own count check, so it must have at least three layers whenever
            // averageRating does.
            if (progressDrawable.getNumberOfLayers() > 2) {
                progressDrawable.getDrawable(2).setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);
                progressDrawable.getDrawable(1).setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);

                LayerDrawable myProgressDrawable = (LayerDrawable)myRating.getProgressDrawable();
                myProgressDrawable.getDrawable(2).setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);
                myProgressDrawable.getDrawable(1).setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);
            }

            TextView averageRatingLabel = (TextView) findViewById(R.id.average_label);
            TextView tapHint = (TextView) findViewById(R.id.tap_hint);

            // The average shows five stars. The user's bar has a step of 1, so it only takes
            // whole-star values.
            averageRating.setNumStars(5);
            averageRating.setMinimumWidth(100);
            myRating.setStepSize(1);
            WebViews.setupWebView(descriptionView);

            textViewColorMap.put(titleView, ColorMap.TextColor.PRIMARY);
            textViewColorMap.put(subtitleView, ColorMap.TextColor.SECONDARY);
            textViewColorMap.put(averageRatingLabel, ColorMap.TextColor.PRIMARY);
            textViewColorMap.put(tapHint, ColorMap.TextColor.PRIMARY);

            UI.setTextColors(getGatheringDesign().getColors(), textViewColorMap);

            // Without rating, both rating rows are hidden and RatingLoader never starts, so
            // myRating never gets a change listener.
            if(!isRateable) {
                ((LinearLayout)findViewById(R.id.my_rating_views)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(R.id.average_rating_layout)).setVisibility(View.GONE);
            } else {
                getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), new RatingLoader());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // commentManager is set only in the comment layout with a real id. Binding on resume
        // and unbinding on pause limits channel events to while the screen is in the foreground.
        if (commentManager != null) {
            commentManager.bindChannelEvents("videos", videoId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(commentManager != null) {
            commentManager.unbindChannelEvents();
        }
    }

    /**
     * Called from onLoadFinishedWithRow after titleView is filled, so the tracked title is
     * "feature label - video name". The path includes the gathering id and the video id.
     */
    protected void trackView() {
        if (sentTrackingHit) {
            return;
        }
        UserTracker.pageView("videos/show",
                String.format("%s - %s", getFeature().getLabel(), titleView.getText()),
                String.format(Locale.US,
                        "/apps/%d/gatherings/%d/videos/%d",
                        2703,
                        getActiveGathering().getId(),
                        videoId));
        sentTrackingHit = true;
    }

    /**
     * Loads the user's stored rating row for this video and connects myRating to the ratings
     * provider.
     */
    private class RatingLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        RatingLoader() {}

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = {
                    "_id",
                    "amount",
            };
            // Reads video_id from the loader args, so a missing extra queries resource_id "0".
            String videoId = String.valueOf(args.getLong("video_id"));
            return new CursorLoader(VideoActivity.this,
                    RatingProvider.getContentUri(getActiveGathering().getId()),
                    projection,
                    "resource_id = ? AND kind = 'video'",
                    new String[]{videoId},
                    null
            );
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            CursorHelper cursor = new CursorHelper(data);

            // With no stored rating row, myRating keeps its current value.
            if(data.moveToFirst()) {
                double ratingAmount = cursor.getDouble("amount");
                // The listener is detached while the stored value is set, so this change is not
                // written back and no extra upload is scheduled. It is then reattached, and it may
                // still be null on the first load.
                RatingBar.OnRatingBarChangeListener listener = myRating.getOnRatingBarChangeListener();
                myRating.setOnRatingBarChangeListener(null);
                myRating.setRating((float)ratingAmount);
                myRating.setOnRatingBarChangeListener(listener);
            }
            // only set the listener once; saving a rating below reloads this loader
            if(myRating.getOnRatingBarChangeListener() == null) {
                myRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                    ContentValues values = new ContentValues(3);
                    // Each user change inserts a row stamped with the current time in the server
                    // format. Both resource_id and _id take the video id narrowed to int.
                    values.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
                    values.put("resource_id", (int) VideoActivity.this.getIntent().getLongExtra("video_id", 0));
                    values.put("_id", (int) VideoActivity.this.getIntent().getLongExtra("video_id", 0));
                    values.put("kind", "video");
                    values.put("amount", rating);
                    VideoActivity.this.getContentResolver()
                            .insert(RatingProvider.getContentUri(VideoActivity.this.getActiveGathering().getId()), values);
                    // An upload is scheduled after each insert.
                    UploadManager.scheduleUpload(VideoActivity.this);
                });
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {}
    }

    /**
     * Queries the single video row named by video_id in the loader args and applies it to the
     * player and views.
     */
    private class VideoLoader extends FeatureResourceLoader {
        public VideoLoader(FeatureActivity caller, Class<? extends Activity> target) {
            super(caller, target);
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = {
                    "_id",
                    "name",
                    "subhead",
                    "description",
                    "playlist_url",
                    "universal_encoded_url",
                    "average_rating"
            };

            return new CursorLoader(VideoActivity.this,
                    VideoProvider.getContentUri(getActiveGathering().getId(), args.getLong("video_id")),
                    projection,
                    null,
                    null,
                    null);
        }

        @Override
        public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor data) {
            CursorHelper helper = new CursorHelper(data);

            // A null URL leaves the player without a source, so the prepared listener that starts
            // playback never runs.
            String contentLink = helper.getString("universal_encoded_url");
            if (contentLink != null) {
                videoView.setVideoPath(contentLink);
            }

            String videoName = helper.getString("name");
            setTitle(videoName);
            // In the commentable layout these views were never looked up, so only the window title
            // is set.
            if (!isCommentable) {
                titleView.setText(helper.getString("name"));
                // Runs after titleView is filled, so the tracked title uses the loaded name.
                trackView();
                subtitleView.setText(helper.getString("subhead"));

                if(isRateable) {
                    // Shown as a float on the five-star bar; for example, 3.5 fills three and a
                    // half stars.
                    double ratingAmount = helper.getDouble("average_rating");
                    averageRating.setRating((float)ratingAmount);
                }


                String description = helper.getString("description");
                // A null description hides the web view. Otherwise the HTML is prefixed with the
                // gathering's fragment styles before display.
                if (description != null) {
                    descriptionView.setVisibility(View.VISIBLE);
                    WebViews.displayContent(descriptionView, getGatheringDesign().prependFragmentStyles(description));
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {}
    }
}
