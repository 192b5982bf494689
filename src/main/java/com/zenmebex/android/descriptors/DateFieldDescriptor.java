/*
 * Turns an edit-text field into a date field whose text can be changed only through a date picker
 * dialog. bindView first lets the parent set up the label and the text. It then keeps the parsed
 * Date as the text field's tag. The click listener opens the picker on that tagged date, or on
 * today when no tag is set. The date-set listener writes the chosen Date back to the tag and its
 * formatted string to the text.
 */
package com.zenmebex.android.descriptors;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.DateFormats;

import java.util.Calendar;
import java.util.Date;

public class DateFieldDescriptor extends EditTextFieldDescriptor {

  public DateFieldDescriptor(String columnName, String label, int viewGroupId) {
    super(columnName, label, "YYYY-MM-DD", viewGroupId);
  }

  public DateFieldDescriptor(String columnName, int label, int viewGroupId) {
    super(columnName, label, "YYYY-MM-DD", viewGroupId);
  }

  @Override
  protected void bindView(final Context context, GatheringDesign design, View view, String value) {
    super.bindView(context, design, view, value);

    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar cal = Calendar.getInstance();
        // The picker's month is zero-based like Calendar's, so it passes through unchanged; hour
        // and minute are set to zero, while seconds and milliseconds keep the current time's
        // values.
        cal.set(year, monthOfYear, dayOfMonth, 0, 0);
        Date d = cal.getTime();

        editTextField.setTag(d);
        editTextField.setText(DateFormats.getDateFormat().format(d));
      }
    };

    try {
      // A null or unparsable value throws, the tag stays unset, and the picker then opens on
      // today's date.
      Date d = DateFormats.getDateFormat().parse(value);
      editTextField.setTag(d);
    } catch (Exception e) {
      // NOOP - Handle anything, just means it won't prefill.
    }

    // Without focus the keyboard never opens, so a tap reaches the click listener and the picker
    // is the only way to edit.
    editTextField.setFocusable(false);
    editTextField.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        if (editTextField.getTag() != null) {
          Date d = (Date) editTextField.getTag();
          cal.setTime(d);
          year = cal.get(Calendar.YEAR);
          month = cal.get(Calendar.MONTH);
          day = cal.get(Calendar.DAY_OF_MONTH);
        }

        new DatePickerDialog(context, dateListener, year, month, day).show();
      }
    });
  }
}
