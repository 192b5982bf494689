package com.zenmebex.android.descriptors;

import android.net.Uri;

/**
 * A Facebook user name or profile address; tapping it opens the profile.
 */
public class FacebookFieldDescriptor extends WebsiteFieldDescriptor {
  public FacebookFieldDescriptor(String columnName, int label, int viewGroupId, boolean singleLine) {
    super(columnName, label, viewGroupId, singleLine);
  }

  @Override
  protected Uri getUri(String value) {
    String username = value.trim();
    if (username.contains("/")) {
      return super.getUri(username);
    }
    return Uri.parse("https://www.facebook.com/" + Uri.encode(username));
  }
}
