/*
 * Shows a resource item in the social feed: the header carries the item's feature label and icon
 * instead of author details, and the body shows only the title.
 */
package com.zenmebex.android.view_models;

import android.graphics.PorterDuff;
import android.view.View;

import com.zenmebex.android.Application;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Feature;

public class ResourceViewHolder extends SocialViewHolder {

  public ResourceViewHolder(View parent, RecyclerViewClickListener listener) {
    super(parent, listener);
  }

  @Override
  public void populateHeaderView(SocialObject object) {
    int iconColor = colorMap.getColor(ColorMap.TextColor.SECONDARY);
    long featureId = object.featureId;
    Application application = (Application) context.getApplicationContext();
    // Looked up in the active gathering's configuration by the object's featureId; the result is
    // used without a null check, so the feature must be present.
    Feature feature = application.getActiveGathering().getConfiguration().getFeatures().get(featureId);

    authorNameView.setText(feature.getLabel());
    authorImageView.setImageResource(feature.getIconDrawableId(context));
    authorImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
    authorImageView.setVisibility(View.VISIBLE);
    if (object.createdAt != null) {
      createdAtView.setText(object.createdAt);
    } else {
      // Cleared rather than left alone, so a reused view does not keep an earlier row's time.
      createdAtView.setText("");
    }
  }

  @Override
  public void populateBodyText(SocialObject object) {
    if (object.title != null) {
      this.textView.setText(object.title);
      this.textView.setVisibility(View.VISIBLE);
    } else {
      this.textView.setVisibility(View.GONE);
    }
  }
}
