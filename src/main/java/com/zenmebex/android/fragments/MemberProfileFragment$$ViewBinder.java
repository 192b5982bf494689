/*
 * Binds MemberProfileFragment's profile image field using Butter Knife and clears it again. bind
 * finds the view with id profile_image in source, where the finder requires it to be present,
 * casts it to WebImageView and stores it in profileImageView. The returned unbinder nulls that
 * field on its first unbind and throws IllegalStateException on any later one.
 */
package com.zenmebex.android.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;
import com.zenmebex.android.widget.WebImageView;

public class MemberProfileFragment$$ViewBinder<T extends MemberProfileFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.<WebImageView>castView(view, R.id.profile_image, "field 'profileImageView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MemberProfileFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.profileImageView = null;
    }
  }
}
