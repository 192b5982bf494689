/*
 * Wraps an item view for a row that binds no data and handles no clicks.
 */
package com.zenmebex.android.view_models;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
  public EmptyViewHolder(View itemView) {
    super(itemView);
  }
}
