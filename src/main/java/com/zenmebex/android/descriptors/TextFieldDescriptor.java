/*
 * Shows a field's string in the value TextView of the text field layout, colored from the
 * gathering design's color map and optionally kept to one ellipsized line.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.UI;

public class TextFieldDescriptor extends FieldDescriptor  {
  /**
   * Null means the body color is used when binding; the second constructor or a subclass can set
   * another color.
   */
  public ColorMap.TextColor textColor;
  private boolean singleLine;

  public TextFieldDescriptor(String column, int viewGroupId, boolean singleLine) {
    super(column, R.layout.text_field_descriptor, viewGroupId);
    this.singleLine = singleLine;
  }

  public TextFieldDescriptor(String column, int viewGroupId, boolean singleLine, ColorMap.TextColor textColor) {
    super(column, R.layout.text_field_descriptor, viewGroupId);
    this.textColor = textColor;
    this.singleLine = singleLine;
  }

  @Override
  protected void bindView(Context context, GatheringDesign design, View view, String result) {
    ColorMap colors = design.getColors();
    TextView textView = (TextView) view.findViewById(R.id.value);
    UI.setTextColor(colors, textView, textColor != null ? textColor : ColorMap.TextColor.BODY);

    // When singleLine is false nothing is set here, so the layout's own line and ellipsis settings
    // apply.
    if (singleLine) {
      textView.setSingleLine(true);
      textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    textView.setText(result);
    textView.setGravity(Gravity.CENTER_VERTICAL);
  }
}
