package com.zenmebex.android.descriptors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;

/**
 * A web address in the action colour; tapping the row opens it in a browser. Subclasses map
 * their value to another address.
 */
public class WebsiteFieldDescriptor extends LabeledTextFieldDescriptor {
  public WebsiteFieldDescriptor(String columnName, int label, int viewGroupId, boolean singleLine) {
    super(columnName, label, viewGroupId, singleLine);
    textColor = ColorMap.TextColor.ACTION;
  }

  /**
   * An address without a scheme gets http://, so "example.com" opens http://example.com.
   */
  protected Uri getUri(String value) {
    String url = value.trim();
    return Uri.parse(url.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? url : "http://" + url);
  }

  protected int getNoAppMessage() {
    return R.string.no_browser_app;
  }

  @Override
  protected void bindView(final Context context, GatheringDesign design, View view, final String value) {
    super.bindView(context, design, view, value);
    view.setOnClickListener((View v) -> {
      Intent intent = new Intent(Intent.ACTION_VIEW, getUri(value));
      if (intent.resolveActivity(context.getPackageManager()) != null) {
        context.startActivity(intent);
      } else {
        Toast.makeText(context, getNoAppMessage(), Toast.LENGTH_LONG).show();
      }
    });
  }
}
