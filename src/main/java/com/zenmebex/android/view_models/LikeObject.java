/*
 * Reads one like row at the cursor's current position; the removed and dirty timestamps stay as
 * the raw strings stored in the row.
 */
package com.zenmebex.android.view_models;

import android.database.Cursor;

public class LikeObject {
  Integer entityId;
  String kind;
  String removedAt;
  String dirtyAt;

  public LikeObject(Cursor c) {
    entityId = c.getInt(c.getColumnIndex("entity_id"));
    kind = c.getString(c.getColumnIndex("kind"));
    removedAt = c.getString(c.getColumnIndex("removed_at"));
    dirtyAt = c.getString(c.getColumnIndex("dirty_at"));
  }
}
