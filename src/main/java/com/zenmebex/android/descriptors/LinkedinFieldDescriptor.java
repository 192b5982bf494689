package com.zenmebex.android.descriptors;

/**
 * A LinkedIn profile address; tapping it opens the profile in a browser.
 */
public class LinkedinFieldDescriptor extends WebsiteFieldDescriptor {
  public LinkedinFieldDescriptor(String columnName, int label, int viewGroupId, boolean singleLine) {
    super(columnName, label, viewGroupId, singleLine);
  }
}
