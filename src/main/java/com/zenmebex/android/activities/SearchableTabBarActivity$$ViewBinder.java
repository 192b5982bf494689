/*
 * Binds the view_animator view into the activity's viewAnimator field after the parent binder has
 * bound its own views. bind casts the parent's unbinder to this class's InnerUnbinder, which holds
 * because createUnbinder is overridden to return one. On unbind, the parent clears its fields
 * first, then this unbinder clears viewAnimator.
 */
package com.zenmebex.android.activities;

import android.view.View;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenmebex.android.R;

public class SearchableTabBarActivity$$ViewBinder<T extends com.zenmebex.android.activities.SearchableTabBarActivity>
        extends TabBarActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails, naming the viewAnimator field in its message, if the layout has no
    // view with this id.
    view = finder.findRequiredView(source, R.id.view_animator, "field 'viewAnimator'");
    target.viewAnimator = finder.castView(view, R.id.view_animator, "field 'viewAnimator'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.zenmebex.android.activities.SearchableTabBarActivity>
    extends TabBarActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);
      target.viewAnimator = null;
    }
  }
}
