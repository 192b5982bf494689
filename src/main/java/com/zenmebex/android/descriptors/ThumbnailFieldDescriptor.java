/*
 * Binds a field's value as an image URL into the thumbnail layout; bindView casts the view
 * straight to WebImageView, so that layout's root must be one.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.widget.WebImageView;

public class ThumbnailFieldDescriptor extends FieldDescriptor {
  public ThumbnailFieldDescriptor(String column, int viewGroupId) {
    super(column, R.layout.thumbnail_field_descriptor, viewGroupId);
  }

  @Override
  protected void bindView(Context context, GatheringDesign design, final View view, String value) {
    WebImageView imageView = (WebImageView) view;
    imageView.setImageURL(value);
  }
}
