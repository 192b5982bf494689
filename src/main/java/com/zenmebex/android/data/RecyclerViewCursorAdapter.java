/*
 * Backs a RecyclerView with a Cursor. Item count and stable ids come from the current cursor's
 * rows and _ID column. swapCursor diffs old rows against new ones so only inserted, removed or
 * moved rows are animated. Subclasses bind each holder with the cursor already moved to its row.
 */
package com.zenmebex.android.data;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  private Cursor cursor;
  private int rowIDColumn = -1;

  public RecyclerViewCursorAdapter() {
    super();
    setHasStableIds(true);
  }

  /**
   * Returns the replaced cursor unclosed, so the caller must close it; swapping in the same cursor
   * returns null and changes nothing.
   */
  public Cursor swapCursor(Cursor newCursor) {
    Cursor oldCursor = cursor;

    if (newCursor == oldCursor) {
      return null;
    }
    this.cursor = newCursor;
    if (newCursor != null) {
      // Throws if the new cursor has no _ID column, before any diff runs.
      rowIDColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);

      DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CursorDiffCallback(newCursor, oldCursor));
      diffResult.dispatchUpdatesTo(this);
    } else {
      rowIDColumn = -1;
      // No cursor means no items, so every row the old cursor gave is gone.
      notifyDataSetChanged();
    }

    return oldCursor;
  }

  public Cursor getCursor() {
    return cursor;
  }

  @Override
  public int getItemCount() {
    return cursor != null ? cursor.getCount() : 0;
  }

  @Override
  public long getItemId(int position) {
    if (cursor != null && cursor.moveToPosition(position)) {
      return cursor.getLong(rowIDColumn);
    }
    // -1 when there is no cursor or the position is out of range.
    return -1;
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {
    if (cursor == null) {
      throw new IllegalStateException("this should only be called when the cursor is not null");
    }
    if (!cursor.moveToPosition(position)) {
      throw new IllegalStateException("couldn't move cursor to position " + position);
    }
    onBindViewHolder(holder, cursor);
  }

  public abstract void onBindViewHolder(VH holder, Cursor cursor);
}
