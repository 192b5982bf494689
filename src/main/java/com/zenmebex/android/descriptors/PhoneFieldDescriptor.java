/*
 * Renders a labeled text field in the action text color and makes its bound view tappable. A tap
 * puts the field's value in a Bundle under "phone_number" and opens a confirmation screen titled
 * with that value. The screen is started with this descriptor's request code, so the host activity
 * can match the result.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.widget.ConfirmationActivity;

public class PhoneFieldDescriptor extends LabeledTextFieldDescriptor {
  private int activityRequestCode;

  public PhoneFieldDescriptor(String column, int labelId, int viewGroupId,
                              boolean singleLine, int activityRequestCode) {
    super(column, labelId, viewGroupId, singleLine);
    this.activityRequestCode = activityRequestCode;
    this.textColor = ColorMap.TextColor.ACTION;
  }

  @Override
  protected void bindView(final Context context, GatheringDesign design, View view, final String value) {
    super.bindView(context, design, view, value);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle data = new Bundle();
        data.putString("phone_number", value);
        // The context must be the app's Activity subclass; any other context fails this cast when
        // the view is tapped.
        ConfirmationActivity.show((Activity) context, activityRequestCode, "Calling " + value, "Call", data);
      }
    });
  }
}
