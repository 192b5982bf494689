package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.util.CursorHelper;

/**
 * The stored tweets, in the order the server sent them; the "limit" setting gives how many (3
 * when unset).
 */
public class PanelTweetView extends PanelView {

    final LinearLayout tweets;

    public PanelTweetView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        PanelSupport.addLabel(this, panel.label);
        tweets = new LinearLayout(context);
        tweets.setOrientation(VERTICAL);
        addView(tweets);

        Activity activity = (Activity) context;
        String[] projection = {"tweet_id", "profile_image_url", "author_name", "screen_name", "text", "time"};
        PanelSupport.load(this, TweetProvider.getContentUri(activity.getActiveGathering().getId(), PanelSupport.getInt(this, "limit", 3)),
                projection, null, null, null, this::showTweets);
    }

    void showTweets(Cursor cursor) {
        tweets.removeAllViews();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            TweetView tweetView = new TweetView(getContext());
            tweetView.setColors(colors);
            tweetView.bindView(new CursorHelper(cursor));
            tweets.addView(tweetView);
        }
    }
}
