/*
 * Presents a boolean column as a pair of on/off radio buttons under an optional label. bindView
 * parses the value as an integer and checks "on" when the number is above zero or when there is no
 * value. It also keeps the RadioGroup. getFieldValue reports whether "on" is checked, and the save
 * and restore methods pass that boolean through a Bundle keyed by "field_descriptor." plus the
 * column name.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.UI;

public class EditToggleFieldDescriptor extends EditFieldDescriptor {
  protected int labelId;
  protected int onLabelId;
  protected int offLabelId;
  /**
   * Null until bindView; before then getFieldValue returns null and restore does nothing.
   */
  RadioGroup toggleRadioGroup;

  public EditToggleFieldDescriptor(String columnName, int labelId, int onLabelId, int offLabelId, int viewGroupId) {
    super(columnName, R.layout.edit_toggle_field_descriptor, viewGroupId);
    this.labelId = labelId;
    this.onLabelId = onLabelId;
    this.offLabelId = offLabelId;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (getFieldValue() != null)
      outState.putBoolean("field_descriptor." + getColumnName(), getFieldValue().booleanValue());
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // getBoolean returns false for a missing key, so a restore with no saved entry checks "off".
    Boolean existingValue = savedInstanceState.getBoolean("field_descriptor." + getColumnName());
    if (toggleRadioGroup != null) {
      check(toggleRadioGroup, existingValue);
    }
  }

  @Override
  protected void bindView(Context context, GatheringDesign design, View view, String value) {
    if (labelId > 0) {
      TextView label = view.findViewById(R.id.label);
      label.setTextColor(design.getColors().getColor(ColorMap.TextColor.TERTIARY));
      label.setText(context.getString(labelId));
    }

    // "0" gives off, while "1" or "5" gives on, and a null value also defaults to on; a
    // non-numeric string makes parseInt throw NumberFormatException.
    Integer isToggled = value != null ? Integer.parseInt(value) : 1;

    ColorStateList buttonColor = UI.compoundDrawableColorStateList(design.getColors());

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    // One LayoutParams object with a -6dp left margin is shared by both buttons, shifting each one
    // 6dp to the left.
    layoutParams.leftMargin = UI.dpToPx(context, -6);

    toggleRadioGroup = view.findViewById(R.id.toggle_radio_group);

    RadioButton onRadioButton = view.findViewById(R.id.toggle_radio_on);
    onRadioButton.setButtonTintList(buttonColor);
    onRadioButton.setLayoutParams(layoutParams);
    onRadioButton.setTextColor(design.getColors().getColor(ColorMap.TextColor.BODY));
    // The int overload of setText treats the id as a string resource.
    onRadioButton.setText(onLabelId);

    RadioButton offRadioButton = view.findViewById(R.id.toggle_radio_off);
    offRadioButton.setButtonTintList(buttonColor);
    offRadioButton.setLayoutParams(layoutParams);
    offRadioButton.setTextColor(design.getColors().getColor(ColorMap.TextColor.BODY));
    offRadioButton.setText(offLabelId);

    check(toggleRadioGroup, isToggled > 0);
  }

  @Override
  protected boolean shouldAddEmptyFields() {
    return true;
  }

  @Override
  public Boolean getFieldValue() {
    if (toggleRadioGroup != null) {
      // When neither button is checked the group returns -1, so the value is false.
      return toggleRadioGroup.getCheckedRadioButtonId() == R.id.toggle_radio_on;
    }
    return null;
  }

  /**
   * Unboxing isChecked means a null argument would throw NullPointerException.
   */
  private void check(RadioGroup group, Boolean isChecked) {
    if (isChecked)
      group.check(R.id.toggle_radio_on);
    else
      group.check(R.id.toggle_radio_off);
  }
}
