package com.zenmebex.android.descriptors;

import android.net.Uri;

import com.zenmebex.android.R;

/**
 * A postal address; tapping it searches for the address in a maps app.
 */
public class AddressFieldDescriptor extends WebsiteFieldDescriptor {
  public AddressFieldDescriptor(String columnName, int label, int viewGroupId, boolean singleLine) {
    super(columnName, label, viewGroupId, singleLine);
  }

  @Override
  protected Uri getUri(String value) {
    return Uri.parse("geo:0,0?q=" + Uri.encode(value.trim()));
  }

  @Override
  protected int getNoAppMessage() {
    return R.string.no_map_app;
  }
}
