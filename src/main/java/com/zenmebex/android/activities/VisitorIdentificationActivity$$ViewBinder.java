/*
 * Looks up each view that VisitorIdentificationActivity's layout must contain, casts it and stores
 * it in the matching field of the target. It also attaches debounced click listeners that forward
 * to onLogin, onRequestPassword and onRegistrationClicked. bind returns an InnerUnbinder that
 * remembers the three clickable views, so a later unbind call can detach their listeners and null
 * every bound field again. unbind may be called only once for each bind.
 */
package com.zenmebex.android.activities;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;
import com.zenmebex.android.widget.WebImageView;

public class VisitorIdentificationActivity$$ViewBinder<T extends VisitorIdentificationActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // createUnbinder is a protected factory, so a subclass of this binder can return its own
    // InnerUnbinder subclass while bind still fills the same fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from the source, and
    // castView throws when the view is not of the field's type. A layout missing any of these ids
    // therefore stops binding at the first gap and leaves the later fields unset.
    view = (View) finder.findRequiredView(source, R.id.app_banner, "field 'appBanner'");
    target.appBanner = (WebImageView) finder.castView(view, R.id.app_banner, "field 'appBanner'");
    view = (View) finder.findRequiredView(source, R.id.gathering_name, "field 'gatheringNameTextView'");
    target.gatheringNameTextView = (TextView) finder.castView(view, R.id.gathering_name, "field 'gatheringNameTextView'");
    view = (View) finder.findRequiredView(source, R.id.oauth_buttons, "field 'oAuthButtons'");
    target.oAuthButtons = (LinearLayout) finder.castView(view, R.id.oauth_buttons, "field 'oAuthButtons'");
    view = (View) finder.findRequiredView(source, R.id.separator_line, "field 'separatorView'");
    target.separatorView = (RelativeLayout) finder.castView(view, R.id.separator_line, "field 'separatorView'");
    view = (View) finder.findRequiredView(source, R.id.login_help_text, "field 'loginHelpTextView'");
    target.loginHelpTextView = (TextView) finder.castView(view, R.id.login_help_text, "field 'loginHelpTextView'");
    // formView is declared as a plain View, so the found view is stored without a cast step.
    target.formView = (View) finder.findRequiredView(source, R.id.form, "field 'formView'");
    view = (View) finder.findRequiredView(source, R.id.email_edit_text, "field 'emailEditText'");
    target.emailEditText = (AppCompatEditText) finder.castView(view, R.id.email_edit_text, "field 'emailEditText'");
    view = (View) finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = (AppCompatEditText) finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
    view = (View) finder.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onLogin'");
    target.loginButton = (AppCompatButton) finder.castView(view, R.id.login_button, "field 'loginButton'");
    // The raw view is kept in the unbinder because unbind nulls target.loginButton and still needs
    // a reference to remove this listener.
    unbinder.loginButtonView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap reaches onLogin
    // once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onLogin();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.request_password_label, "field 'requestPasswordLabel'");
    target.requestPasswordLabel = (TextView) finder.castView(view, R.id.request_password_label, "field 'requestPasswordLabel'");
    view = (View) finder.findRequiredView(source, R.id.request_password_button, "field 'requestPasswordButton' and method 'onRequestPassword'");
    target.requestPasswordButton = (AppCompatButton) finder.castView(view, R.id.request_password_button, "field 'requestPasswordButton'");
    unbinder.requestPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onRequestPassword();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.register_button, "field 'registerButton' and method 'onRegistrationClicked'");
    target.registerButton = (AppCompatButton) finder.castView(view, R.id.register_button, "field 'registerButton'");
    unbinder.registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onRegistrationClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.support_view, "field 'supportTextView'");
    target.supportTextView = (TextView) finder.castView(view, R.id.support_view, "field 'supportTextView'");
    // The six ids bound singly above are looked up again here and collected into one list in this
    // order; setInputsEnabled walks that list to toggle the whole form at once.
    target.inputs = Utils.listOf(new View[]{
        (View) finder.findRequiredView(source, R.id.email_edit_text, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.password_edit_text, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.login_button, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.request_password_button, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.register_button, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.support_view, "field 'inputs'")});
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind; a null target marks the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends VisitorIdentificationActivity> implements Unbinder {
    private T target;

    View loginButtonView;

    View requestPasswordButtonView;

    View registerButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call throws instead of clearing fields that are already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing the reference afterwards releases the activity and arms the check above for any
      // repeat call.
      target = null;
    }

    protected void unbind(T target) {
      target.appBanner = null;
      target.gatheringNameTextView = null;
      target.oAuthButtons = null;
      target.separatorView = null;
      target.loginHelpTextView = null;
      target.formView = null;
      target.emailEditText = null;
      target.passwordEditText = null;
      // Listeners are removed through the views saved in bind, because the matching target fields
      // are nulled. Each listener closes over target, so leaving it attached would keep the
      // activity reachable from its view.
      loginButtonView.setOnClickListener(null);
      target.loginButton = null;
      target.requestPasswordLabel = null;
      requestPasswordButtonView.setOnClickListener(null);
      target.requestPasswordButton = null;
      registerButtonView.setOnClickListener(null);
      target.registerButton = null;
      target.supportTextView = null;
      target.inputs = null;
    }
  }
}
