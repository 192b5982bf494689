/*
 * Binds cursor rows into a layout through SimpleCursorAdapter. On every bind it first paints the
 * row background from a ColorMap and recolors its text through UI.setTextColors, then copies
 * column values into the views. Colors are reapplied on each bindView call, so a recycled row
 * never keeps the previous row's look.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

import java.util.Map;

public class ColoredCursorAdapter extends SimpleCursorAdapter {
  ColorMap colorMap;
  /**
   * Defaults to true; only the eight-argument constructor can turn background painting off.
   */
  boolean colorBackground = true;
  Map<Integer, ColorMap.TextColor> textColorMap;

  public ColoredCursorAdapter(ColorMap colorMap, Map<Integer, ColorMap.TextColor> textColorMap, Context context, int layout, Cursor c, String[] from, int[] to) {
    // Flags 0 means the adapter registers no content observer and never requeries on its own, so
    // new data arrives only by swapping the cursor.
    super(context, layout, c, from, to, 0);
    this.colorMap = colorMap;
    this.textColorMap = textColorMap;
  }

  public ColoredCursorAdapter(ColorMap colorMap, Map<Integer, ColorMap.TextColor> textColorMap, Context context, int layout, Cursor c, String[] from, int[] to, boolean colorBackground) {
    super(context, layout, c, from, to, 0);
    this.colorMap = colorMap;
    this.textColorMap = textColorMap;
    this.colorBackground = colorBackground;
  }

  public ColoredCursorAdapter(ColorMap colorMap, Map<Integer, ColorMap.TextColor> textColorMap, Context context, int layout, String[] from, int[] to) {
    // Starts with no cursor; rows appear once one is swapped in.
    this(colorMap, textColorMap, context, layout, null, from, to);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // put background for the row
    if(colorBackground) {
      // A list-specific background wins, and the general bg color is the fallback.
      if (colorMap.get("list_background") != null) {
        view.setBackgroundColor(colorMap.getColor("list_background"));
      } else {
        view.setBackgroundColor(colorMap.getColor("bg"));
      }
    }

    // color the text elements
    if (textColorMap != null) {
      UI.setTextColors(colorMap, view, textColorMap);
    }
    super.bindView(view, context, cursor);
  }
}
