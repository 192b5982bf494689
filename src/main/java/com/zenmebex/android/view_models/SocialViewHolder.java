/*
 * Binds one SocialObject to a RecyclerView row. The constructor looks up the row's child views,
 * colors them from the hosting Activity's gathering design, and registers the row as its own click
 * listener. populateView stores the object and then fills the header, body text, comment preview,
 * first media item and like controls in turn. The like button changes the stored object through
 * updateLikeCount and redraws the icon and count from that same object. Row taps go to the
 * RecyclerViewClickListener along with the holder's adapter position.
 */
package com.zenmebex.android.view_models;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SocialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  protected Context context;
  private RecyclerViewClickListener listener;

  public FrameLayout parentView;
  public LinearLayout headerView;
  public TextView authorNameView;
  public WebImageView authorImageView;
  public TextView createdAtView;
  public ViewGroup likeContainer;
  public ImageView likeImageView;
  public TextView likeCountView;
  public TextView textView;
  public WebImageView photoImageView;
  public ImageView videoPlayImageView;
  public LinearLayout commentsView;
  protected ColorMap colorMap;

  protected SocialObject socialObject;

  public SocialViewHolder(View view, RecyclerViewClickListener listener) {
    super(view);

    this.context = view.getContext();
    if (this.context == null) {
      return;
    }

    this.listener = listener;
    // The context is cast to the app's Activity to reach the gathering design, so the row must be
    // inflated from such an Activity or this line throws ClassCastException.
    this.colorMap = ((Activity) this.context).getGatheringDesign().getColors();

    // init view elements
    this.parentView = (FrameLayout) view.findViewById(R.id.parent_view);
    this.headerView = (LinearLayout) view.findViewById(R.id.header_view);
    this.authorNameView = (TextView) view.findViewById(R.id.author_name);
    this.authorImageView = (WebImageView) view.findViewById(R.id.author_image);
    this.createdAtView = (TextView) view.findViewById(R.id.created_at);

    this.likeContainer = (ViewGroup) view.findViewById(R.id.like_container);
    this.likeImageView = (ImageView) view.findViewById(R.id.like_image);
    this.likeCountView = (TextView) view.findViewById(R.id.like_count);

    this.textView = (TextView) view.findViewById(R.id.text);
    this.photoImageView = (WebImageView) view.findViewById(R.id.photo_image);
    this.videoPlayImageView = (ImageView) view.findViewById(R.id.video_play_image);

    this.commentsView = (LinearLayout) view.findViewById(R.id.comments);

    // Apply styling colors
    UI.setTextColor(colorMap, authorNameView, ColorMap.TextColor.SECONDARY);
    UI.setTextColor(colorMap, createdAtView, ColorMap.TextColor.SECONDARY);

    UI.setTextColor(colorMap, likeCountView, ColorMap.TextColor.PRIMARY);
    UI.setTextColor(colorMap, textView, ColorMap.TextColor.PRIMARY);

    // Tinting with SRC_ATOP keeps the heart drawable's shape but paints it in the primary text
    // color, so the icon matches the like count text beside it.
    int primary_text_color = this.colorMap.getColor(ColorMap.TextColor.PRIMARY);
    this.likeImageView.setColorFilter(primary_text_color, PorterDuff.Mode.SRC_ATOP);

    // Set bg color to base values
    int gatherBgColor = this.colorMap.getColor("bg");
    this.parentView.setBackgroundColor(gatherBgColor);
    int bgColor = UI.offsetColor(gatherBgColor, 0.15f, UI.isLightColor(gatherBgColor));
    this.headerView.setBackgroundColor(bgColor);

    // Taps anywhere on the row reach onClick below, which relies on the listener passed to the
    // constructor.
    view.setOnClickListener(this);
  }

  /**
   * The object is stored before the populate calls because updateLikeView reads this field rather
   * than a parameter. updateLikeView runs from populateLikes and later from the like click.
   */
  public void populateView(@NotNull SocialObject socialObject) {
    this.socialObject = socialObject;

    populateHeaderView(socialObject);
    populateBodyText(socialObject);
    populateComments(socialObject);
    populateMedia(socialObject);
    populateLikes(socialObject);
  }

  /**
   * Each null field clears or hides its view instead of being skipped, so a recycled row does not
   * keep the previous item's author image or date.
   */
  public void populateHeaderView(SocialObject socialObject) {
    if (socialObject.authorImageUrl != null) {
      this.authorImageView.setImageURL(socialObject.authorImageUrl);
      this.authorImageView.setVisibility(View.VISIBLE);
    } else {
      this.authorImageView.setVisibility(View.GONE);
    }

    if (socialObject.authorName != null) {
      this.authorNameView.setText(socialObject.authorName);
    } else {
      this.authorNameView.setText("");
    }

    // A non-null title replaces the author name in the same view, so when both are set only the
    // title is shown.
    if (socialObject.title != null) {
      this.authorNameView.setText(socialObject.title);
    }

    if (socialObject.createdAt != null) {
      this.createdAtView.setText(socialObject.createdAt);
    } else {
      this.createdAtView.setText("");
    }
  }


  public void populateBodyText(SocialObject socialObject) {
    if (socialObject.text != null) {
      this.textView.setText(socialObject.text);
      this.textView.setVisibility(View.VISIBLE);
    } else {
      textView.setVisibility(View.GONE);
    }
  }

  public void populateLikes(SocialObject socialObject) {
    // Likes appear only when the object allows them and its kind is not "comment". kind is
    // dereferenced here, so it must be non-null.
    if (socialObject.allowLikes && !socialObject.kind.equals("comment")) {
      likeContainer.setVisibility(View.VISIBLE);
      likeImageView.setVisibility(View.VISIBLE);
      likeCountView.setVisibility(View.VISIBLE);

      // A new listener is set on each bind and replaces the one from the row's previous item, so a
      // tap always updates the object currently shown.
      likeImageView.setOnClickListener(v -> {
        socialObject.updateLikeCount(context);
        updateLikeView();
      });
      updateLikeView();
    } else {
      likeContainer.setVisibility(View.GONE);
      likeImageView.setVisibility(View.GONE);
      likeCountView.setVisibility(View.GONE);
    }
  }

  private void updateLikeView() {
    String likeImageName = socialObject.liked ? "solid_heart" : "heart";
    // The drawable is looked up by name at run time. getIdentifier returns 0 when no such resource
    // exists, and in that case the previous icon stays in place.
    int iconRes = this.context.getResources().getIdentifier(likeImageName, "drawable", this.context.getPackageName());
    if (iconRes > 0){
      likeImageView.setImageResource(iconRes);
    }

    // Set Like Count view text
    if (socialObject.likeCount != null && socialObject.likeCount > 0) {
      String likePlural = this.context.getResources().getString(R.string.label_like_plural_noun);
      String likeSingular = this.context.getResources().getString(R.string.label_like_singular_noun);

      // Null and zero counts show the like verb label instead. In this branch likeCount is at
      // least 1, so the <= 1 test picks the singular only for exactly one like: 1 gives "1 " plus
      // the singular noun, and 3 gives "3 " plus the plural noun.
      String text = String.format("%s %s", socialObject.likeCount, (socialObject.likeCount <= 1) ? likeSingular : likePlural);
      likeCountView.setText(text);
    } else {
      String likeText = this.context.getResources().getString(R.string.label_like_verb);
      likeCountView.setText(likeText);
    }
  }

  /**
   * Only the first media object is shown. The play overlay appears only when that object has both
   * a small image URL and a video URL, and both views are hidden when there is no image.
   */
  public void populateMedia(SocialObject socialObject) {
    // Set Photo Image view
    if (socialObject.mediaObjects.size() > 0) {
      MediaObject mediaObject = socialObject.mediaObjects.get(0);

      if (mediaObject.smallImageUrl != null) {
        photoImageView.setImageURL(mediaObject.smallImageUrl);
        photoImageView.setVisibility(View.VISIBLE);

        if (mediaObject.videoUrl != null) {
          videoPlayImageView.setVisibility(View.VISIBLE);
        } else {
          videoPlayImageView.setVisibility(View.GONE);
        }
      } else {
        photoImageView.setVisibility(View.GONE);
        videoPlayImageView.setVisibility(View.GONE);
      }
    } else {
      photoImageView.setVisibility(View.GONE);
      videoPlayImageView.setVisibility(View.GONE);
    }
  }

  public void populateComments(SocialObject socialObject) {
    // At most three comments are previewed: with five comments only indexes 0 to 2 are added, and
    // with two comments both are. Old comment views are removed first because the holder may still
    // show another item's comments.
    if (this.colorMap != null && socialObject.comments.size() > 0) {
      commentsView.removeAllViews();
      ArrayList<SocialObject> viewComments = new ArrayList<SocialObject>(3);
      for (int i = 0; i < 3; i++) {
        if (socialObject.comments.size() > i) {
          viewComments.add(socialObject.comments.get(i));
        }
      }

      for (SocialObject comment : viewComments) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Each preview line is the author name plus a space in the tertiary color, followed by the
        // short text in the primary color, joined into one spannable string.
        SpannableString authorNameString = new SpannableString(comment.authorName + " ");
        SpannableString commentTextString = new SpannableString(comment.shortText);

        authorNameString.setSpan(new ForegroundColorSpan(this.colorMap.getColor(ColorMap.TextColor.TERTIARY.colorName)), 0, authorNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentTextString.setSpan(new ForegroundColorSpan(this.colorMap.getColor(ColorMap.TextColor.PRIMARY.colorName)), 0, commentTextString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(authorNameString);
        builder.append(commentTextString);

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.dimen_4dp));

        TextView v = new TextView(context);
        v.setLayoutParams(textViewParams);
        v.setTypeface(null, Typeface.NORMAL);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.f);
        v.setText(builder, TextView.BufferType.SPANNABLE);

        commentsView.addView(v);
      }
      commentsView.setVisibility(View.VISIBLE);
    } else {
      commentsView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being removed or the
    // adapter is updating, and that value is passed on unchanged.
    listener.onClick(v, getAdapterPosition());
  }
}
