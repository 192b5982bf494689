/*
 * Base for editable fields: each subclass saves and restores its state through a Bundle and
 * reports its current value, and it is added even when the stored value is empty.
 */
package com.zenmebex.android.descriptors;

import android.os.Bundle;

public abstract class EditFieldDescriptor extends FieldDescriptor {

  public EditFieldDescriptor(String columnName, int viewLayoutId, int viewGroupId) {
    super(columnName, viewLayoutId, viewGroupId);
  }

  public abstract void onSaveInstanceState(Bundle outState);

  public abstract void onRestoreInstanceState(Bundle savedInstanceState);

  public abstract Object getFieldValue();

  @Override
  protected boolean shouldAddEmptyFields() {
    return true;
  }
}
