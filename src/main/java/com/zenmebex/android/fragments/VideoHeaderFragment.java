/*
 * Shows a video's name, subhead and HTML description, plus, for rateable videos, its average
 * rating and the user's own rating, all coloured from the gathering design. Video details come
 * from a loader on the fragment's loader manager, keyed by the "video_id" argument. The user's
 * rating comes from a separate RatingLoader on the activity's loader manager, keyed by the
 * intent's "video_id". When the user changes their rating, a rating row is inserted through the
 * content resolver and an upload is scheduled. Whether ratings are shown at all is decided once,
 * in onCreateView, from the "isRateable" argument.
 */
package com.zenmebex.android.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.RatingProvider;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.util.UserTracker;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.SupportRatingBar;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Locale;

public class VideoHeaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{

  public static final String ENTITY_ID = "entity_id";

  TextView titleView;
  TextView subtitleView;
  WebView descriptionView;
  long entityId;

  RatingBar averageRating;
  SupportRatingBar myRating;
  boolean isRateable;
  int ratingLoaderId;

  /*
    Lifecycle Methods
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A saved id is taken only when it is positive, so a saved zero leaves the field as it is.
    if (savedInstanceState != null && savedInstanceState.getLong("entity_id") > 0) {
      entityId = savedInstanceState.getLong("entity_id");
    }
    // This flag also decides, in onDestroyView, whether the rating loader must be destroyed.
    isRateable = getArguments().getBoolean("isRateable");

    View result = inflater.inflate(R.layout.video_header_fragment, container, false);
    titleView = (TextView) result.findViewById(R.id.title);
    subtitleView = (TextView) result.findViewById(R.id.subtitle);
    descriptionView = (WebView) result.findViewById(R.id.description);
    averageRating = (RatingBar) result.findViewById(R.id.average_rating);
    myRating = (SupportRatingBar) result.findViewById(R.id.my_rating);

    TextView averageLabel = (TextView) result.findViewById(R.id.average_label);
    TextView tapHint = (TextView) result.findViewById(R.id.tap_hint);

    averageRating.setNumStars(5);
    averageRating.setMinimumWidth(100);
    // A step size of 1.0 limits the user's rating to whole stars.
    myRating.setStepSize(1.0f);


    TextView commentHeader = (TextView) result.findViewById(R.id.comment_header);
    View commentSeparator = result.findViewById(R.id.comment_separator);
    commentSeparator.setBackgroundColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName));
    ImageView commentIcon = (ImageView) result.findViewById(R.id.comment_icon);
    commentIcon.getDrawable().setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);
    LayerDrawable stars = (LayerDrawable) averageRating.getProgressDrawable();
    // Layers 1 and 2 of both bars are tinted only when the average bar's drawable has more than
    // two layers; that one check also governs tinting of the user's bar.
    if (stars.getNumberOfLayers() > 2) {
      stars.getDrawable(2).setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);
      stars.getDrawable(1).setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);
      stars = (LayerDrawable) myRating.getProgressDrawable();
      stars.getDrawable(2).setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);
      stars.getDrawable(1).setColorFilter(getGatheringDesign().getColors().getColor(ColorMap.TextColor.TERTIARY.colorName), PorterDuff.Mode.SRC_ATOP);
    }

    // Logs every colour entry of the design at error level.
    printMap(getGatheringDesign().getColors());

    WebViews.setupWebView(descriptionView);
    result.setBackgroundColor(getGatheringDesign().getColors().getColor("bg"));
    // Each text view is paired with its design colour role, so that UI.setTextColors can colour
    // them all in one call.
    Map<TextView, ColorMap.TextColor> textFields = new HashMap<TextView, ColorMap.TextColor>();
    textFields.put(titleView, ColorMap.TextColor.PRIMARY);
    textFields.put(subtitleView, ColorMap.TextColor.SECONDARY);
    textFields.put(averageLabel, ColorMap.TextColor.PRIMARY);
    textFields.put(tapHint, ColorMap.TextColor.PRIMARY);
    textFields.put(commentHeader, ColorMap.TextColor.TERTIARY);

    UI.setTextColors(getGatheringDesign().getColors(), textFields);

    // When the video is not rateable, no rating loader is started and both the user's rating row
    // and the average rating area are hidden.
    if (isRateable) {
      ratingLoaderId = generateLoaderId();
      // The rating loader lives on the activity's loader manager, so it outlives this view;
      // onDestroyView destroys it under the same id.
      getActivity().getSupportLoaderManager().initLoader(ratingLoaderId, getActivity().getIntent().getExtras(), new RatingLoader());
    } else {
      ((LinearLayout)result.findViewById(R.id.my_rating_views)).setVisibility(View.GONE);
      ((LinearLayout)result.findViewById(R.id.average_rating_layout)).setVisibility(View.GONE);
    }

    return result;
  }

  @Override
  public void onDestroyView()
  {
    if (isRateable) {
      // Without this, the activity-level loader could keep delivering results to the views of a
      // destroyed layout.
      getActivity().getSupportLoaderManager().destroyLoader(ratingLoaderId);
    }
    super.onDestroyView();
  }


  /**
   * Walks the map's raw entries and logs each key and value with an empty tag; it accepts any
   * HashMap, here the design's colour map.
   */
  public static void  printMap(HashMap hm)
  {
    Iterator it = hm.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pair = (Map.Entry)it.next();
      Log.e("", "COLOR: " + pair.getKey() + " = " + pair.getValue());
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // This loader reads "video_id" from the fragment arguments, while the rating loader and
    // trackView read it from the intent.
    getLoaderManager().initLoader(generateLoaderId(), getArguments(), this);
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Saved so that onCreateView can restore it, provided it is positive.
    outState.putLong("entity_id", entityId);
    super.onSaveInstanceState(outState);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    String fields[] = {
            "_id",
            "name",
            "subhead",
            "description",
            "playlist_url",
            "universal_encoded_url",
            "average_rating"
    };

    // The URI names a single video by gathering id and video id, and only the first row is used.
    return new CursorLoader(getContext(), VideoProvider.getContentUri(getActiveGathering().getId(), args.getLong("video_id")), fields, null, null, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data)
  {
    CursorHelper cursor = new CursorHelper(data);

    // Nothing is updated when no video row comes back.
    if (data.moveToFirst()) {
      titleView.setText(cursor.getString("name"));
      trackView(cursor.getString("name"));
      subtitleView.setText(cursor.getString("subhead"));
      if(isRateable) {
        // The stored average is a double, narrowed to float for the bar.
        averageRating.setRating((float)cursor.getDouble("average_rating"));
      }
      String description = cursor.getString("description");
      // A null description hides the web view; otherwise the design's fragment styles are
      // prepended before the HTML is shown.
      if (description != null) {
        descriptionView.setVisibility(View.VISIBLE);
        description = getGatheringDesign().prependFragmentStyles(description);
        WebViews.displayContent(descriptionView, description);
      } else {
        descriptionView.setVisibility(View.GONE);
      }
    }
  }


  protected void trackView(String videoName)
  {
    // For example, the name "Keynote" with gathering 12 and video 34 gives the title "videos -
    // Keynote" and the path "/apps/2703/gatherings/12/videos/34"; Locale.US keeps the digits
    // ASCII, and a missing intent extra puts 0 as the video id.
    UserTracker.pageView(
            "videos/show",
            String.format("%s - %s", "videos", videoName),
            String.format(Locale.US, "/apps/%d/gatherings/%d/videos/%d", 2703, getActiveGathering().getId(), getActivity().getIntent().getLongExtra("video_id", 0L)));
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader)
  {

  }

  private class RatingLoader implements LoaderManager.LoaderCallbacks<Cursor>
  {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
      String[] cols = new String[]{"_id", "amount"};

      // The id is turned into a string because selection arguments are strings; only the first
      // matching row is read.
      String entityId = String.valueOf(args.getLong("video_id"));

      return new CursorLoader(
              getContext(),
              RatingProvider.getContentUri(getActiveGathering().getId()),
              cols,
              "resource_id = ? AND kind = 'video'",
              new String[]{entityId},
              null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
      final CursorHelper helper = new CursorHelper(data);
        if (data.moveToFirst()) {
          // The first matching row's amount restores the rating the user gave before.
          double myRatingVal = helper.getDouble("amount");
          RatingBar.OnRatingBarChangeListener listener = myRating.getOnRatingBarChangeListener();
          myRating.setOnRatingBarChangeListener(null);
          myRating.setRating((float)myRatingVal);
          myRating.setOnRatingBarChangeListener(listener);
        }

        // The listener is attached at most once, and is taken off while the stored value is
        // restored, so restoring it does not insert a row.
        if (myRating.getOnRatingBarChangeListener() == null) {
          myRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
          {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
              // The row carries the current time in server format as dirty_at, the intent's video
              // id cast to int as both resource_id and _id, the kind video and the new amount;
              // every rating change inserts one such row.
              ContentValues values = new ContentValues(3);
              values.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
              values.put("resource_id", (int) getActivity().getIntent().getLongExtra("video_id", 0L));
              values.put("_id", (int) getActivity().getIntent().getLongExtra("video_id", 0L));
              values.put("kind", "video");
              values.put("amount", rating);
              getActivity().getContentResolver().insert(RatingProvider.getContentUri(getActiveGathering().getId()), values);
              // An upload is scheduled after every insert, so each rating change leads to one
              // upload request.
              UploadManager.scheduleUpload(getContext());
            }
          });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }
  }
}
