/*
 * Tells DiffUtil how two cursors differ by matching rows on their _ID column, so a RecyclerView
 * can animate inserts, removals and moves instead of redrawing every row. Each comparison moves
 * both cursors to the requested positions, which changes their current row.
 */
package com.zenmebex.android.data;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

class CursorDiffCallback extends DiffUtil.Callback {
  private final Cursor oldCursor;
  private final Cursor newCursor;

  /**
   * Takes the new cursor first and the old one second, the reverse of the field order.
   */
  public CursorDiffCallback(Cursor newCursor, Cursor oldCursor) {
    this.newCursor = newCursor;
    this.oldCursor = oldCursor;
  }

  @Override
  public int getOldListSize() {
    // A null cursor counts as an empty list, so DiffUtil never asks to compare rows from it.
    return oldCursor != null ? oldCursor.getCount() : 0;
  }

  @Override
  public int getNewListSize() {
    return newCursor != null ? newCursor.getCount() : 0;
  }

  @Override
  public final boolean areItemsTheSame(int oldPosition, int newPosition) {
    oldCursor.moveToPosition(oldPosition);
    newCursor.moveToPosition(newPosition);

    final long oldId = oldCursor.getLong(oldCursor.getColumnIndex(BaseColumns._ID));
    final long newId = newCursor.getLong(newCursor.getColumnIndex(BaseColumns._ID));

    return oldId == newId;
  }

  @Nullable
  @Override
  public final Object getChangePayload(int oldItemPosition, int newItemPosition) {
      return super.getChangePayload(oldItemPosition, newItemPosition);
  }

  @Override
  public final boolean areContentsTheSame(int oldPosition, int newPosition) {
    // Matching rows are always treated as unchanged.
    return true;
  }
}
