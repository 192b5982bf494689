package com.zenmebex.android.descriptors;

import android.net.Uri;

/**
 * A Twitter handle ("@name" or "name") or profile address; tapping it opens the profile.
 */
public class TwitterFieldDescriptor extends WebsiteFieldDescriptor {
  public TwitterFieldDescriptor(String columnName, int label, int viewGroupId, boolean singleLine) {
    super(columnName, label, viewGroupId, singleLine);
  }

  @Override
  protected Uri getUri(String value) {
    String handle = value.trim();
    if (handle.contains("/")) {
      return super.getUri(handle);
    }
    return Uri.parse("https://twitter.com/" + Uri.encode(handle.startsWith("@") ? handle.substring(1) : handle));
  }
}
