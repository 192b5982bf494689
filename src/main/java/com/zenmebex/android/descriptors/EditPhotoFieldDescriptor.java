/*
 * Shows a photo field made of a label, an image and a button that starts image selection. In
 * bindView the image comes from imageStringPath if one was already displayed, otherwise from the
 * cursor value, otherwise a tinted placeholder is shown. displayImage loads a file, content or web
 * URI and records it in imageStringPath, which getFieldValue returns and onSaveInstanceState
 * stores under "field_descriptor." plus the column name. bindView must run before displayImage,
 * because it sets the context and image view that displayImage uses.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.ImageSelectionManager;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;

public class EditPhotoFieldDescriptor extends EditFieldDescriptor {

  /**
   * Target size handed to UI.scaleBitmap when a local file is decoded.
   */
  int requiredImageSize;
  int labelId;
  WebImageView imageView;
  String imageStringPath;
  Context context;
  /**
   * Set to true when the selection button is tapped; only setPhotoPicked sets it back.
   */
  boolean photoPicked;

  public EditPhotoFieldDescriptor(String columnName, int labelId, int viewGroupId, int requiredImageSize) {
    super(columnName, R.layout.edit_photo_field_descriptor, viewGroupId);
    this.labelId = labelId;
    this.requiredImageSize = requiredImageSize;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (getFieldValue() != null)
      outState.putString("field_descriptor." + getColumnName(), getFieldValue());
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Uses the same key as onSaveInstanceState; when nothing was saved the string is null and no
    // image is loaded.
    String imageUrl = savedInstanceState.getString("field_descriptor." + getColumnName());
    if (imageUrl != null)
      displayImage(Uri.parse(imageUrl));
  }

  @Override
  protected void bindView(Context context, GatheringDesign design, View view, String value) {
    this.context = context;
    TextView label = view.findViewById(R.id.label);
    label.setTextColor(design.getColors().getColor(ColorMap.TextColor.TERTIARY));
    if (labelId > 0)
      label.setText(context.getString(labelId));

    imageView = view.findViewById(R.id.value);
    // A path already displayed, for example after a restore, takes precedence over the cursor
    // value, so rebinding keeps the user's selection.
    if (imageStringPath != null)
      displayImage(Uri.parse(imageStringPath));
    else if (value != null) {
      displayImage(Uri.parse(value));
    } else {
      // mutate() gives this drawable its own state, so the color filter does not tint other uses
      // of the same resource.
      Drawable placeholder = context.getResources().getDrawable(R.drawable.icon_avatar_placeholder, null).mutate();
      placeholder.setColorFilter(design.getColors().getColor(ColorMap.TextColor.ACTION.colorName), PorterDuff.Mode.SRC_ATOP);
      imageView.setImageDrawable(placeholder);
    }

    TextView photoSelectionButton = view.findViewById(R.id.photo_selection_button);
    photoSelectionButton.setTextColor(design.getColors().getColor(ColorMap.TextColor.ACTION));
    photoSelectionButton.setOnClickListener((View v) -> {
      photoPicked = true;

      // The cast requires the bound context to be the app's Activity type.
      ImageSelectionManager.selectImage((Activity) context);
    });
  }

  public void displayImage(Uri uri) {
    Bitmap bitmap;
    // A URI with no scheme is treated as a local path: "/sdcard/x.jpg" parses with a null scheme,
    // is decoded at requiredImageSize, then rotated by the orientation read from the same path.
    if (uri.getScheme() == null || uri.getScheme().equals("file")) {
      int orientation = UI.getPhotoOrientation(uri.getPath());
      File filePath = new File(uri.getPath());
      Uri fileUri = Uri.fromFile(filePath);
      this.imageStringPath = fileUri.getPath();
      bitmap = null;
      try {
        bitmap = UI.scaleBitmap(context, fileUri, requiredImageSize);
        bitmap = UI.rotateBitmap(bitmap, orientation);
      } catch (FileNotFoundException e) {
        Log.printStackTrace(e);
      }

      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
      }
    } else if (uri.getScheme().equals("content")) {
      this.imageStringPath = uri.toString();
      if (imageStringPath != null)
        imageView.setImageURL(imageStringPath);
    } else if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
      this.imageStringPath = uri.toString();
      if (imageStringPath != null)
        imageView.setImageURL(imageStringPath);
    }
  }

  public boolean hasPickedPhoto() {
    return photoPicked;
  }

  public void setPhotoPicked(boolean photoPicked) {
    this.photoPicked = photoPicked;
  }

  // NOTE: this is the PATH to the file, not its contents
  @Override
  public String getFieldValue() {
    return imageStringPath;
  }

  @Override
  protected boolean shouldAddEmptyFields() {
    return true;
  }
}
