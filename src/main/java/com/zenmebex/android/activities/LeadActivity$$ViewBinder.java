/*
 * Binds LeadActivity's views in the ButterKnife style: bind looks up the note field and the custom
 * fields view by id, casts them and assigns them to the target's fields. It returns an unbinder
 * that later clears both fields. Each required lookup reports the field name, so a missing view
 * fails with a readable message.
 */
package com.zenmebex.android.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;

public class LeadActivity$$ViewBinder<T extends LeadActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.noteField = finder.castView(finder.<View>findRequiredView(source, R.id.lead_note, "field 'noteField'"), R.id.lead_note, "field 'noteField'");
        target.customFields = finder.castView(finder.<View>findRequiredView(source, R.id.custom_fields, "field 'customFields'"), R.id.custom_fields, "field 'customFields'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends LeadActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbinding is one-shot: the target is nulled afterwards, so a second call throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.noteField = null;
            target.customFields = null;
        }
    }
}
