/*
 * Binds a labeled EditText to one column and exposes its text as the field value. Each constructor
 * takes the label and the placeholder either as strings or as string resource ids. bindView
 * resolves any positive id to a string, sets the label, text, hint and colors, and keeps the
 * EditText. getFieldValue and the save and restore methods all read that kept EditText, using a
 * Bundle key of "field_descriptor." plus the column name.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;

public class EditTextFieldDescriptor extends EditFieldDescriptor {
  protected String label;
  protected int labelId;
  protected String placeholder;
  protected int placeholderId;
  protected boolean multiline;
  /**
   * Null until bindView runs; until then getFieldValue returns null and restore changes nothing.
   * The date subclass reads and writes it directly.
   */
  EditText editTextField;

  public EditTextFieldDescriptor(String columnName, String label, int viewGroupId) {
    // The string-label form uses an empty placeholder.
    this(columnName, label, "", viewGroupId);
  }

  public EditTextFieldDescriptor(String columnName, int labelId, int viewGroupId) {
    // The literal 0 selects the resource-id placeholder constructor, and bindView then treats 0 as
    // no placeholder.
    this(columnName, labelId, 0, viewGroupId);
  }

  public EditTextFieldDescriptor(String columnName, int labelId, int viewGroupId, boolean multiline) {
    super(columnName, R.layout.edit_text_field_descriptor, viewGroupId);
    this.labelId = labelId;
    this.placeholderId = 0;
    this.multiline = multiline;
  }

  public EditTextFieldDescriptor(String columnName, String label, String placeholder, int viewGroupId) {
    super(columnName, R.layout.edit_text_field_descriptor, viewGroupId);
    this.label = label;
    this.placeholder = placeholder;
  }

  public EditTextFieldDescriptor(String columnName, int labelId, String placeholder, int viewGroupId) {
    super(columnName, R.layout.edit_text_field_descriptor, viewGroupId);
    this.labelId = labelId;
    this.placeholder = placeholder;
  }

  public EditTextFieldDescriptor(String columnName, int labelId, int placeholderId, int viewGroupId) {
    super(columnName, R.layout.edit_text_field_descriptor, viewGroupId);
    this.labelId = labelId;
    this.placeholderId = placeholderId;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Nothing is saved before binding, because getFieldValue is null until then.
    if (getFieldValue() != null)
      outState.putString("field_descriptor." + getColumnName(), getFieldValue());
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    String existingValue = savedInstanceState.getString("field_descriptor." + getColumnName());
    // Restoring before bindView has no EditText to fill, so the saved text is dropped.
    if (editTextField != null && existingValue != null) {
      editTextField.setText(existingValue);
    }
  }

  @Override
  protected void bindView(Context context, GatheringDesign design, View view, String value) {
    TextView label = view.findViewById(R.id.label);
    // Only positive ids are looked up; with an id of 0, the string given to the constructor is
    // shown, even if it is null.
    if (labelId > 0)
      this.label = context.getString(labelId);
    if (placeholderId > 0)
      this.placeholder = context.getString(placeholderId);
    label.setText(this.label);
    label.setTextColor(design.getColors().getColor(ColorMap.TextColor.TERTIARY));

    editTextField = view.findViewById(R.id.value);
    if (multiline) {
      editTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
      editTextField.setMaxLines(Integer.MAX_VALUE);
    }
    editTextField.setText(value);
    editTextField.setHint(placeholder);
    // The hint is the body color at alpha 128 (51 × 2.5 = 127.5, rounded up), about half opacity.
    int color = ColorUtils.setAlphaComponent(design.getColors().getColor(ColorMap.TextColor.BODY.colorName), Math.round(51 * 2.5f));
    editTextField.setHintTextColor(color);
    editTextField.setTextColor(design.getColors().getColor(ColorMap.TextColor.BODY.colorName));
  }

  public String getFieldValue() {
    if (editTextField != null)
      return editTextField.getText() != null ? editTextField.getText().toString() : "";
    return null;
  }
}
