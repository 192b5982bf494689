/*
 * Wraps a Cursor to read columns by name and to iterate rows with for-each; the iterator yields
 * this same helper each time, positioned on the next row, so values must be read before advancing.
 */
package com.zenmebex.android.util;

import android.database.Cursor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CursorHelper implements Iterable<CursorHelper> {
  Cursor cursor;

  public CursorHelper(Cursor cursor) {
    this.cursor = cursor;
  }

  public boolean getBoolean(String name) {
    // Any value other than 1 reads as false.
    return getInt(name) == 1;
  }

  public Date getDate(String name) throws ParseException {
    String date = getString(name);
    if (date == null) {
      return null;
    } else {
      // Null stays null; other text must match the UTC server format or ParseException is thrown.
      return DateFormats.getServerFormat().parse(date);
    }
  }


  public int getInt(String name) {
    return cursor.getInt(cursor.getColumnIndexOrThrow(name));
  }

  public long getLong(String name) {
    return cursor.getLong(cursor.getColumnIndexOrThrow(name));
  }

  public double getDouble(String name) {
    return cursor.getDouble(cursor.getColumnIndexOrThrow(name));
  }

  public String getString(String name) {
    return cursor.getString(cursor.getColumnIndexOrThrow(name));
  }

  @Override
  public Iterator<CursorHelper> iterator() {
    // Rewinding before the first row makes the first next() land on row 0.
    cursor.moveToPosition(-1);
    return new Iterator<CursorHelper>() {
      @Override
      public boolean hasNext() {
        // Stops once the cursor sits on the last row; an empty cursor yields nothing.
        return cursor.getCount() > 0 && !cursor.isLast();
      }

      @Override
      public CursorHelper next() {
        cursor.moveToNext();
        return CursorHelper.this;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  public List<String> getStringArray(String columnName) {
    List<String> retVal = new ArrayList<>(cursor.getCount());

    int pos = cursor.getPosition();
    cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      retVal.add(getString(columnName));
    }
    // The caller's cursor position is restored after the scan.
    cursor.moveToPosition(pos);

    return retVal;
  }
}
