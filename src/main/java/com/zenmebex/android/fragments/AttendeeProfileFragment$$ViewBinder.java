/*
 * Butter Knife binder for AttendeeProfileFragment: bind looks up three required views by id in the
 * source, casts them into the fragment's fields and returns an unbinder. That unbinder later sets
 * the same fields back to null.
 */
package com.zenmebex.android.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;
import com.zenmebex.android.widget.CustomFieldsView;
import com.zenmebex.android.widget.WebImageView;

public class AttendeeProfileFragment$$ViewBinder<T extends AttendeeProfileFragment> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an error naming the field if the id is missing, and castView
    // converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.custom_fields, "field 'customFieldsView'");
    target.customFieldsView = finder.castView(view, R.id.custom_fields, "field 'customFieldsView'");
    view = finder.findRequiredView(source, R.id.html_biography, "field 'htmlBiographyWebView'");
    target.htmlBiographyWebView = finder.castView(view, R.id.html_biography, "field 'htmlBiographyWebView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Clears the bound view references of the target.
   */
  protected static class InnerUnbinder<T extends AttendeeProfileFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding is allowed once; target is nulled afterwards, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same three fields that bind set.
     */
    protected void unbind(T target) {
      target.profileImageView = null;
      target.customFieldsView = null;
      target.htmlBiographyWebView = null;
    }
  }
}
