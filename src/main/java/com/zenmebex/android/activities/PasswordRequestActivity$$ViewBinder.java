/*
 * Binds the password request screen's three views into the activity's fields and clears them
 * again. bind looks up each required view by its id, casts it to the field's type and assigns it,
 * then returns an unbinder that holds the activity until unbind is called; that unbind nulls the
 * same three fields and works once only.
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

public class PasswordRequestActivity$$ViewBinder<T extends com.zenmebex.android.activities.PasswordRequestActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required view missing from the layout makes the lookup fail, with the quoted field name in
    // the error.
    view = finder.findRequiredView(source, R.id.textview, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.textview, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.email_edit_text, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.email_edit_text, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.send_password_button, "field 'sendPasswordButton'");
    target.sendPasswordButton = finder.castView(view, R.id.send_password_button, "field 'sendPasswordButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.zenmebex.android.activities.PasswordRequestActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is dropped after the first call, so a second unbind throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.messageView = null;
      target.emailEditText = null;
      target.sendPasswordButton = null;
    }
  }
}
