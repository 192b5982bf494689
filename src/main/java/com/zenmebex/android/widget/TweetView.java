/*
 * Builds a tweet card entirely in code. It has a header row with an avatar, name, @handle and a
 * logo, then the tweet text, then a footer with a tappable time and three action links. buildView
 * creates every child view, and bindView, setColors and setBackgroundColor dereference those
 * fields, so buildView must have run first. bindView fills a cursor row in and stores the tweet id
 * and username, which the click handlers read at tap time to build twitter.com URLs. The color
 * methods restyle the text and swap the logo and action icons between variants depending on
 * background brightness.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

public class TweetView extends AnnouncementView {
    WebImageView avatarView;
    TextView nameView;
    TextView usernameView;
    TextView timeView;
    TextView textView;
    ImageView logoView;
    /**
     * Read by the click handlers when tapped, so they always reflect the latest bindView.
     */
    String tweetId;
    String username;
    List<TweetActionView> tweetActions;

    public TweetView(Context context) {
        super(context);
    }

    @Override
    protected void buildView() {
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Before any bindView the username is null and a tap does nothing.
                if (getUsername() != null) {
                    getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("https://twitter.com/%s", getUsername()))));
                }
            }
        });
        addView(header);

        avatarView = new WebImageView(getContext());
        avatarView.setLayoutParams(
            new LinearLayout.LayoutParams(
                UI.dpToPx(getContext(), 36),
                UI.dpToPx(getContext(), 36)));
        header.addView(avatarView);

        LinearLayout names = new LinearLayout(getContext());
        LinearLayout.LayoutParams names_params =
            new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 lets the names column take all the room left beside the fixed
        // 36dp avatar and logo, which pushes the logo to the right edge.
        names_params.weight = 1;
        names.setLayoutParams(names_params);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(UI.dpToPx(getContext(), 5), 0, 0, 0);
        header.addView(names);

        // Added after the names column so the logo sits at the right end; this also sets logoView,
        // which setBackgroundColor needs.
        addTwitterLogo(header);

        nameView = new TextView(getContext());
        nameView.setLayoutParams(
            new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView.setTextColor(Color.BLACK);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        names.addView(nameView);

        usernameView = new TextView(getContext());
        usernameView.setLayoutParams(
            new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        usernameView.setTextColor(0x7f000000);
        usernameView.setTypeface(null, Typeface.BOLD);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        names.addView(usernameView);

        textView = new TextView(getContext());
        textView.setLayoutParams(
            new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textView);

        LinearLayout footer = new LinearLayout(getContext());
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        addView(footer);

        timeView = new TextView(getContext());
        LinearLayout.LayoutParams timeParams =
            new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // The time takes the remaining width, so the action links line up at the right.
        timeParams.weight = 1;
        timeView.setLayoutParams(timeParams);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both values are needed to fill the two placeholders of the status URL.
                if (getUsername() != null && getTweetId() != null) {
                    getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("https://twitter.com/%s/status/%s", getUsername(), getTweetId()))));
                }
            }
        });
        footer.addView(timeView);

        // Each action URL has one %s that is filled with the tweet id on tap; the black drawable
        // is passed as the dark icon and the white one as the light icon.
        tweetActions = new ArrayList<TweetActionView>();

        tweetActions.add(
            new TweetActionView(
                getContext(),
                "Reply",
                "https://twitter.com/intent/tweet?in_reply_to=%s",
                R.drawable.reply_black, R.drawable.reply_white));

        tweetActions.add(
            new TweetActionView(
                getContext(),
                "Retweet",
                "https://twitter.com/intent/retweet?tweet_id=%s",
                R.drawable.retweet_black, R.drawable.retweet_white));

        tweetActions.add(
            new TweetActionView(
                getContext(),
                "Favorite",
                "https://twitter.com/intent/favorite?tweet_id=%s",
                R.drawable.favorite_black, R.drawable.favorite_white));

        for (TweetActionView action : tweetActions) {
            footer.addView(action);
        }
    }

    /**
     * Reads the named columns from the current row; buildView must have created the views first.
     */
    public void bindView(CursorHelper cursor) {
        tweetId = cursor.getString("tweet_id");
        avatarView.setImageURL(cursor.getString("profile_image_url"));
        nameView.setText(cursor.getString("author_name"));
        // Goes through setUsername so the @handle label is updated along with the stored name.
        setUsername(cursor.getString("screen_name"));
        setText(cursor.getString("text"));
        timeView.setText(cursor.getString("time"));
    }

    /**
     * One body color is used for all text, links and action labels. The "bg" color goes through
     * the setBackgroundColor override, which also picks the logo and icon variants.
     */
    public void setColors(ColorMap colors) {
        int textColor = colors.getColor(ColorMap.TextColor.BODY.colorName);
        setBackgroundColor(colors.getColor("bg"));

        nameView.setTextColor(textColor);
        usernameView.setTextColor(textColor);
        textView.setTextColor(textColor);
        textView.setLinkTextColor(textColor);
        timeView.setTextColor(textColor);

        for (TweetActionView action : tweetActions) {
            action.setTextColor(textColor);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        logoView.setImageResource(UI.isLightColor(color)
            ? R.drawable.twitter_bird_light
            : R.drawable.twitter_bird_dark);

        for (TweetActionView action : tweetActions) {
            action.setBackgroundColor(color);
        }
    }

    void addTwitterLogo(ViewGroup container) {
        logoView = new ImageView(getContext());
        logoView.setLayoutParams(
            new LinearLayout.LayoutParams(
                UI.dpToPx(getContext(), 36),
                UI.dpToPx(getContext(), 36)));
        // Default logo used until a background color is set.
        logoView.setImageResource(R.drawable.twitter_bird_light);
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the other handlers, this opens regardless of the bound data.
                getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://twitter.com/")));
            }
        });
        container.addView(logoView);
    }

    public String getTweetId() {
        return tweetId;
    }

    public String getUsername() {
        return username;
    }

    void setUsername(String username) {
        this.username = username;
        // Example: a handle "abc" is shown as "@abc".
        usernameView.setText(String.format("@%s", username));
    }

    /**
     * Parses the HTML into styled text, then sets LinkMovementMethod so anchors in it respond to
     * taps.
     */
    void setText(String text) {
        textView.setMovementMethod(null);
        textView.setText(Html.fromHtml(text));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * An icon plus a label. A tap fills actionUrl with the current tweet id and opens it, and both
     * icon variants are kept so they can be swapped when the background changes.
     */
    private class TweetActionView extends LinearLayout {
        ImageView iconView;
        int iconDarkDrawable;
        int iconLightDrawable;
        TextView labelView;

        public TweetActionView(
                Context context,
                String label,
                final String actionUrl,
                int iconDarkDrawable,
                int iconLightDrawable) {
            super(context);
            this.iconDarkDrawable = iconDarkDrawable;
            this.iconLightDrawable = iconLightDrawable;
            LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(UI.dpToPx(getContext(), 5), 0, 0, 0);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Does nothing until bindView has supplied a tweet id.
                    if (getTweetId() != null) {
                        getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(String.format(actionUrl, getTweetId()))));
                    }
                }
            });

            iconView = new ImageView(context);
            LayoutParams iconParams = new LinearLayout.LayoutParams(
                UI.dpToPx(getContext(), 14),
                UI.dpToPx(getContext(), 14));
            iconParams.rightMargin = UI.dpToPx(getContext(), 2);
            iconView.setLayoutParams(iconParams);
            // Starts with the dark icon, the same variant setBackgroundColor picks for a light
            // background.
            iconView.setImageResource(iconDarkDrawable);
            addView(iconView);

            labelView = new TextView(context);
            labelView.setLayoutParams(
                new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            labelView.setText(label);
            addView(labelView);
        }

        public void setTextColor(int color) {
            labelView.setTextColor(color);
        }

        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
            iconView.setImageResource(UI.isLightColor(color)
                ? iconDarkDrawable
                : iconLightDrawable);
        }
    }
}
