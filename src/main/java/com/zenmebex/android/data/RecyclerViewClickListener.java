/*
 * Callback for a tap on a RecyclerView row, given its view and position.
 */
package com.zenmebex.android.data;

import android.view.View;

public interface RecyclerViewClickListener {
  void onClick(View view, int position);
}
