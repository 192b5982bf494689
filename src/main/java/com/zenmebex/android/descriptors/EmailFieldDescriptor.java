/*
 * A labeled text field shown in the action color. Tapping the whole row opens an email app
 * addressed to the field's value, or shows a toast when no app can handle it.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;

public class EmailFieldDescriptor extends LabeledTextFieldDescriptor {
  public EmailFieldDescriptor(String columnName, int label, int viewGroupId, boolean singleLine) {
    super(columnName, label, viewGroupId, singleLine);
    textColor = ColorMap.TextColor.ACTION;
  }

  @Override
  protected void bindView(final Context context, GatheringDesign design, final View view, final String value) {
    super.bindView(context, design, view, value);

    view.setOnClickListener((View v) -> {
      PackageManager packageManager = context.getPackageManager();

      // ACTION_SENDTO with a mailto URI targets email apps only; checking resolveActivity first
      // avoids the ActivityNotFoundException that startActivity throws when nothing matches.
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null));
      if (intent.resolveActivity(packageManager) != null) {
        context.startActivity(intent);
      } else {
        Toast.makeText(context, R.string.no_email_app, Toast.LENGTH_LONG).show();
      }
    });
  }
}
