/*
 * Binds a field's value as an image URL into the photo layout, whose root view must be a
 * WebImageView because bindView casts the view it gets directly.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.widget.WebImageView;

public class PhotoFieldDescriptor extends FieldDescriptor {

  public PhotoFieldDescriptor(String column, int viewGroupId) {
    super(column, R.layout.profile_field_photo, viewGroupId);
  }

  @Override
  protected void bindView(Context context, GatheringDesign design, View view, String value) {
    ((WebImageView) view).setImageURL(value);
  }
}
