/*
 * Rotates announcements in a view flipper, showing one row every five seconds from a merged list
 * of messages that have no author and tweets for the active gathering. Two loaders each store
 * their latest cursor under their loader id, and every finished load rebuilds one MergeCursor with
 * messages first and tweets second, then restarts the cycle. A Runnable on a Handler moves that
 * cursor forward, wrapping to the first row, and picks a reusable view whose class matches the
 * row's announcement_type. It binds the row and displays the view, then posts itself again.
 * onPause stops the cycle and onResume starts it again.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.MessageActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.TimeFormats;
import com.zenmebex.android.widget.AnnouncementView;
import com.zenmebex.android.widget.TweetView;
import com.zenmebex.android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementFragment extends Fragment {
    /**
     * The keys must match the constant announcement_type literal written by each loader
     * projection, 'message' and 'tweet', because the runnable looks up a row's view class by that
     * column.
     */
    static final Map<String, Class<? extends AnnouncementView>> ANNOUNCEMENT_TYPE_MAP = new HashMap<>(2);

    static {
        ANNOUNCEMENT_TYPE_MAP.put("message", MessageView.class);
        ANNOUNCEMENT_TYPE_MAP.put("tweet", TweetView.class);
    }

    ViewFlipper flipper;
    /**
     * Holds at most one cursor per loader id; until the second loader delivers, its slot reads as
     * null when the MergeCursor is built.
     */
    Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>(2);
    /**
     * Replaced on every finished load; a new MergeCursor starts before its first row, so the next
     * tick's moveToNext lands on row 0 and rotation restarts from the first message.
     */
    MergeCursor mergeCursor;
    int messageLoaderId;
    int tweetLoaderId;
    /**
     * Created in onCreate and used for every post and removal of flipperRunnable, so scheduling
     * always goes through this one Handler.
     */
    Handler flipperHandler;
    Runnable flipperRunnable;
    /**
     * Views are added here and to the flipper together in createAnnouncementView, so a view's
     * index in this list equals its child index in the flipper.
     */
    List<AnnouncementView> announcementViews = new ArrayList<AnnouncementView>(4);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flipperHandler = new Handler();
        flipperRunnable = new Runnable() {
            @Override
            public void run() {
                // A missing, closed or empty cursor hides the flipper and ends the cycle without
                // reposting; only the next finished load or onResume posts the runnable again.
                if (mergeCursor == null || mergeCursor.isClosed() || mergeCursor.getCount() == 0) {
                    flipper.setVisibility(View.GONE);
                    return;
                }
                flipper.setVisibility(View.VISIBLE);
                // moveToNext fails past the last row, and moveToFirst then wraps: with 3 rows at
                // position 2, moveToNext returns false and moveToFirst moves to position 0.
                if (!mergeCursor.isClosed() && (mergeCursor.moveToNext() || mergeCursor.moveToFirst())) {
                    CursorHelper helper = new CursorHelper(mergeCursor);
                    // The row's type selects the view class, and getAvailableView never returns
                    // the view now on screen, so the fade animation always runs between two
                    // different views.
                    AnnouncementView annView = getAvailableView(ANNOUNCEMENT_TYPE_MAP.get(helper.getString("announcement_type")));
                    annView.bindView(helper);
                    // Valid because announcementViews and the flipper's children were filled in
                    // the same order.
                    flipper.setDisplayedChild(announcementViews.indexOf(annView));
                    // The tick reposts itself only after a row was bound, giving a 5000 ms
                    // interval.
                    flipperHandler.postDelayed(this, 5 * 1000);
                }
            }
        };
    }

    /**
     * Returns the first pooled view of the requested class that is not currently displayed, or
     * else creates one. This caps each type at two views: with T1 showing, the next tweet creates
     * T2, and the tweet after that reuses T1.
     */
    AnnouncementView getAvailableView(Class<? extends AnnouncementView> annViewType) {
        for (AnnouncementView annView : announcementViews) {
            if (annViewType.isInstance(annView) && annView != flipper.getCurrentView())
                return annView;
        }

        return createAnnouncementView(annViewType);
    }

    /**
     * Builds the view by reflection, so every class in ANNOUNCEMENT_TYPE_MAP needs a constructor
     * taking a single Context. Colors are applied before the view joins the pool and the flipper.
     * On an exception it logs the stack trace and returns whatever was assigned: null if
     * construction failed, or the instance if a later step failed.
     */
    AnnouncementView createAnnouncementView(Class<? extends AnnouncementView> annViewType) {
        AnnouncementView annView = null;
        try {
            annView = annViewType.getConstructor(Context.class).newInstance(getActivity());
            annView.setColors(getGatheringDesign().getColors());
            announcementViews.add(annView);
            flipper.addView(annView);
        }
        catch (Exception exception) {
            Log.printStackTrace(exception);
            return annView;
        }
        return annView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ids are kept in fields so onLoadFinished can put each cursor in its fixed slot of
        // the MergeCursor, messages before tweets.
        messageLoaderId = generateLoaderId();
        getLoaderManager().initLoader(messageLoaderId, null, new AnnouncementLoader(getActivity()) {
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The constant first column tags every row with its type. sent_at is renamed time
                // so MessageView can read it by that name.
                String[] messageProjection = new String[]{
                    "'message' AS announcement_type",
                    "_id",
                    "subject",
                    "sent_at AS time",
                    "body"
                };

                // The URI is scoped to the active gathering and the home feature's
                // rotating-message limit. The selection keeps only messages with a null author_id.
                return new CursorLoader(context,
                        MessageProvider.getContentUri(getActiveGathering().getId(),
                                getHomeFeature().getRotatingMessageLimit()),
                        messageProjection,
                        "author_id IS NULL",
                        null,
                        null);
            }
        });

        tweetLoaderId = generateLoaderId();
        getLoaderManager().initLoader(tweetLoaderId, null, new AnnouncementLoader(getActivity()) {
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String[] tweetProjection = new String[]{
                    "'tweet' AS announcement_type",
                    "tweet_id",
                    "profile_image_url",
                    "author_name",
                    "screen_name",
                    "text",
                    "time"
                };
                // There is no selection or sort order, so every tweet the provider returns for the
                // gathering joins the rotation, in provider order.
                return new CursorLoader(getActivity(),
                        TweetProvider.getContentUri(getActiveGathering().getId()),
                        tweetProjection,
                        null,
                        null,
                        null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a ViewFlipper because it is cast to one here. Its fade-in
        // and fade-out animations apply to every setDisplayedChild call in the runnable.
        flipper = (ViewFlipper)inflater.inflate(R.layout.tweet_fragment, container, false);
        flipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        flipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
        return flipper;
    }

    @Override
    public void onPause() {
        flipperHandler.removeCallbacks(flipperRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The runnable is posted with no delay, so an announcement appears as soon as the fragment
        // resumes instead of after five seconds.
        flipperHandler.post(flipperRunnable);
        super.onResume();
    }

    /**
     * Shared callbacks for both loaders; each anonymous subclass supplies only onCreateLoader.
     */
    abstract class AnnouncementLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        Context context;

        AnnouncementLoader(Context context) {
            this.context = context;
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Any pending tick is removed before the cursor is replaced and one is posted again.
            // Without this, each load would queue another runnable and the rotation would speed
            // up. Only a resumed fragment posts it, as only onPause removes it.
            flipperHandler.removeCallbacks(flipperRunnable);
            cursors.put(loader.getId(), cursor);
            // The array order fixes the rotation order: all message rows, then all tweet rows.
            mergeCursor = new MergeCursor(new Cursor[]{cursors.get(messageLoaderId), cursors.get(tweetLoaderId)});
            if (isResumed()) flipperHandler.post(flipperRunnable);
        }

        public void onLoaderReset(Loader<Cursor> loader) {
            // Cancels the pending tick and drops the merged cursor; if the runnable runs again it
            // sees null and hides the flipper.
            flipperHandler.removeCallbacks(flipperRunnable);
            mergeCursor = null;
        }
    }

    /**
     * Displays one message row and, when tapped, opens MessageActivity for that message's _id.
     */
    static class MessageView extends AnnouncementView implements View.OnClickListener {
        long messageId;
        TextView subjectField;
        TextView timeField;
        TextView bodyField;

        public MessageView(Context context) {
            super(context);
        }

        @Override
        protected void buildView() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Because a root is passed, the layout is attached to this view and inflate returns
            // this view itself, so the click listener covers the whole announcement.
            View annView = inflater.inflate(R.layout.message_announcement, this);
            annView.setOnClickListener(this);
            subjectField = (TextView)annView.findViewById(R.id.subject);
            timeField = (TextView)annView.findViewById(R.id.time);
            bodyField = (TextView)annView.findViewById(R.id.body);
        }

        @Override
        public void bindView(CursorHelper helper) {
            // Saved so onClick can pass this id as the message_id extra.
            messageId = helper.getLong("_id");
            String body = helper.getString("body");
            subjectField.setText(helper.getString("subject"));
            String announcementType = helper.getString("announcement_type");
            String time = helper.getString("time");
            // Message rows get their server time formatted in the gathering's time zone using its
            // hour-minute-day-month-year pattern; any other type shows the raw time string.
            if (announcementType.equals("message")) {
                Gathering gathering = ((Activity)getContext()).getGDApplication().getActiveGathering();
                timeField.setText(new ServerDateTimeFormatter(gathering.getTimeZone()).format(time, this.getResources().getString(TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.hourMinuteDayMonthYear))));
            }
            else {
                timeField.setText(time);
            }
            // When body is null, bodyField keeps whatever text it already had.
            if (body != null) {
                // Html.fromHtml followed by toString strips the markup and leaves plain text.
                bodyField.setText(Html.fromHtml(body).toString());
            }
        }

        public void onClick(View v) {
            Intent i = new Intent(getContext(), MessageActivity.class);
            i.putExtra("message_id", messageId);
            getContext().startActivity(i);
        }

        @Override
        public void setColors(ColorMap colors) {
            setBackgroundColor(colors.getColor("bg"));
            subjectField.setTextColor(colors.getColor(ColorMap.TextColor.PRIMARY.colorName));
            bodyField.setTextColor(colors.getColor(ColorMap.TextColor.BODY.colorName));
        }
    }
}
