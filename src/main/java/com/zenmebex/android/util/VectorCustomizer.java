/*
 * Recolors known vector drawables by filling a fixed list of named paths with one color, keyed by
 * the drawable's resource id.
 */
package com.zenmebex.android.util;

import android.util.SparseArray;

import com.zenmebex.android.R;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import java.util.Arrays;
import java.util.List;

public final class VectorCustomizer {
  /**
   * Filled once in the static block; a drawable missing from it makes theme return false without
   * touching the view.
   */
  private static final SparseArray<List<String>> idPathsAssociation = new SparseArray<List<String>>();

  static {
    idPathsAssociation.put(R.drawable.home_gathering_icon, Arrays.asList(new String[]{
        "outline",
        "id_line_1",
        "id_line_2",
        "id_line_3",
        "id_line_4",
        "id_line_5",
        "id_line_6"
    }));
    idPathsAssociation.put(R.drawable.default_gathering_icon, Arrays.asList(new String[]{
        "top_background",
        "bottom_background",
        "pin_and_outline"
    }));
  }

  public static boolean theme(VectorMasterView vectorMasterView, int color) {
    List<String> pathIds = idPathsAssociation.get(vectorMasterView.getResID());
    if (pathIds == null)
      return false;
    // Each listed path name must exist in the drawable shown by the view.
    for (String pathId : pathIds)
      vectorMasterView.getPathModelByName(pathId).setFillColor(color);
    return true;
  }
}
