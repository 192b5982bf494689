/*
 * Base loader callback for a feature detail screen: it clears views, then hands the cursor on its
 * first row to the subclass, or, when there is no row, opens the list screen for the same feature
 * type and closes the detail screen.
 */
package com.zenmebex.android.util;

import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.FeatureActivity;

public abstract class FeatureResourceLoader implements LoaderManager.LoaderCallbacks<Cursor> {
  protected FeatureActivity parent;
  Class<? extends Activity> listClass;

  public FeatureResourceLoader(FeatureActivity parent, Class<? extends Activity> listClass) {
    this.parent = parent;
    this.listClass = listClass;
  }

  @Override
  public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
    clearViews();

    if (cursor.moveToFirst()) {
      onLoadFinishedWithRow(loader, cursor);
    } else {
      // No row found: fall back to the list screen
      Intent intent = new Intent(parent, listClass);
      intent.putExtra("feature_type", parent.getFeature().getType());
      parent.startActivity(intent);
      parent.finish();
    }
  }

  public abstract void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor);

  /**
   * No-op hook that subclasses override to reset their views before each load result.
   */
  public void clearViews() {

  }
}
