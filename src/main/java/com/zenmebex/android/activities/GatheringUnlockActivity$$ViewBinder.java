/*
 * Attaches the five views of the gathering unlock screen to the activity's fields and returns an
 * Unbinder that later clears them. bind looks up each view by id in source through the Finder,
 * casts it to the field's type and stores it on target. The returned InnerUnbinder keeps target
 * until unbind sets the same five fields back to null.
 */
package com.zenmebex.android.activities;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;

public class GatheringUnlockActivity$$ViewBinder<T extends GatheringUnlockActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before any lookup so that the returned unbinder refers to this same target.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted field
    // name goes into that error message; castView uses the same text when the view's type does not
    // match.
    view = finder.findRequiredView(source, R.id.gathering_name, "field 'gatheringNameTextView'");
    target.gatheringNameTextView = (TextView) finder.castView(view, R.id.gathering_name, "field 'gatheringNameTextView'");
    view = finder.findRequiredView(source, R.id.help_text, "field 'helpTextView'");
    target.helpTextView = (TextView) finder.castView(view, R.id.help_text, "field 'helpTextView'");
    view = finder.findRequiredView(source, R.id.unlock_field, "field 'unlockField'");
    target.unlockField = (AppCompatEditText) finder.castView(view, R.id.unlock_field, "field 'unlockField'");
    view = finder.findRequiredView(source, R.id.code_submit_button, "field 'codeSubmitButton'");
    target.codeSubmitButton = (AppCompatButton) finder.castView(view, R.id.code_submit_button, "field 'codeSubmitButton'");
    view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton'");
    target.loginButton = (AppCompatButton) finder.castView(view, R.id.login_button, "field 'loginButton'");
    return unbinder;
  }

  /**
   * Protected so that a subclassed binder can return its own InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends GatheringUnlockActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so that the guard always runs, while subclasses extend unbind(T) instead; a second
     * call finds target null and throws.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.gatheringNameTextView = null;
      target.helpTextView = null;
      target.unlockField = null;
      target.codeSubmitButton = null;
      target.loginButton = null;
    }
  }
}
