/*
 * Looks up each view of the login and registration layout in a source and stores it in the
 * matching field of a LoginRegistrationActivity, then returns an Unbinder that clears those same
 * fields. bind fills ten single-view fields plus the inputs list. createUnbinder supplies the
 * object whose unbind sets all eleven fields back to null. Each Unbinder works once: calling
 * unbind a second time throws.
 */
package com.zenmebex.android.activities;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;

public class LoginRegistrationActivity$$ViewBinder<T extends LoginRegistrationActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that it is tied to this target even though the
    // fields are filled afterwards.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The description string, such as field 'formView', is what the finder puts in its error when
    // the id is absent or, in castView, when the view has the wrong type for the field.
    target.formView = (View) finder.findRequiredView(source, R.id.login_registration_form, "field 'formView'");
    target.headerTextView = finder.castView((View) finder.findRequiredView(source, R.id.header_text, "field 'headerTextView'"), R.id.header_text, "field 'headerTextView'");
    target.firstNameTextView = finder.castView((View) finder.findRequiredView(source, R.id.first_name_edit_text, "field 'firstNameTextView'"), R.id.first_name_edit_text, "field 'firstNameTextView'");
    target.lastNameTextView = finder.castView((View) finder.findRequiredView(source, R.id.last_name_edit_text, "field 'lastNameTextView'"), R.id.last_name_edit_text, "field 'lastNameTextView'");
    target.organizationTextView = finder.castView((View) finder.findRequiredView(source, R.id.organization_edit_text, "field 'organizationTextView'"), R.id.organization_edit_text, "field 'organizationTextView'");
    target.jobTitleTextView = finder.castView((View) finder.findRequiredView(source, R.id.job_title_edit_text, "field 'jobTitleTextView'"), R.id.job_title_edit_text, "field 'jobTitleTextView'");
    target.emailTextView = finder.castView((View) finder.findRequiredView(source, R.id.email_edit_text, "field 'emailTextView'"), R.id.email_edit_text, "field 'emailTextView'");
    target.submitButton = finder.castView((View) finder.findRequiredView(source, R.id.submit_button, "field 'submitButton'"), R.id.submit_button, "field 'submitButton'");
    target.loginTextView = finder.castView((View) finder.findRequiredView(source, R.id.login_text, "field 'loginTextView'"), R.id.login_text, "field 'loginTextView'");
    target.loginButton = finder.castView((View) finder.findRequiredView(source, R.id.login_button, "field 'loginButton'"), R.id.login_button, "field 'loginButton'");
    // The list is built from five ids already bound to single fields above, plus the submit
    // button. Its order is the order in which setInputsEnabled walks it.
    target.inputs = Utils.listOf(
        (View) finder.findRequiredView(source, R.id.first_name_edit_text, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.last_name_edit_text, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.organization_edit_text, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.job_title_edit_text, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.email_edit_text, "field 'inputs'"),
        (View) finder.findRequiredView(source, R.id.submit_button, "field 'inputs'"));
    return unbinder;
  }

  /**
   * Overridable hook, so a subclass binder can return an InnerUnbinder subclass that also clears
   * its own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends LoginRegistrationActivity> implements Unbinder {
    /**
     * A null value here means the bindings are already cleared; unbind() relies on that.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind on the same object fails loudly instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The fields are cleared before the reference is dropped, so an override of unbind(T) still
      // receives a non-null target.
      unbind(target);
      target = null;
    }

    /**
     * Mirrors bind field for field. A field added to bind needs a matching line here, or it keeps
     * its view after unbinding.
     */
    protected void unbind(T target) {
      target.formView = null;
      target.headerTextView = null;
      target.firstNameTextView = null;
      target.lastNameTextView = null;
      target.organizationTextView = null;
      target.jobTitleTextView = null;
      target.emailTextView = null;
      target.submitButton = null;
      target.loginTextView = null;
      target.loginButton = null;
      target.inputs = null;
    }
  }
}
