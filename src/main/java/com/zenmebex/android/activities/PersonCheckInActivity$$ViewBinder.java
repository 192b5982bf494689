/*
 * Binds the check-in screen's barcode scanner and event header views into the activity's fields
 * and nulls them again on unbind. The returned unbinder holds the activity until its single unbind
 * call; a second call throws.
 */
package com.zenmebex.android.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;
import com.journeyapps.barcodescanner.BarcodeView;

public class PersonCheckInActivity$$ViewBinder<T extends com.zenmebex.android.activities.PersonCheckInActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails, naming the quoted field, if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.scanner, "field 'scanner'");
    target.scanner = finder.castView(view, R.id.scanner, "field 'scanner'");
    view = finder.findRequiredView(source, R.id.event_view, "field 'eventView'");
    target.eventView = finder.castView(view, R.id.event_view, "field 'eventView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Subclasses can override createUnbinder and the protected unbind to clear more fields.
   */
  protected static class InnerUnbinder<T extends PersonCheckInActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the fields that bind assigned.
     */
    protected void unbind(T target) {
      target.scanner = null;
      target.eventView = null;
    }
  }
}
