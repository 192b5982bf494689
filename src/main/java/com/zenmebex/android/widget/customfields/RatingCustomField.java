package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/**
 * A 1 to 5 star rating. The value is a JSON number; no stars is null.
 */
public class RatingCustomField extends CustomFieldView {

    RatingBar ratingBar;

    public RatingCustomField(Context context, BasicFeature.CustomField field, Boolean readOnly) {
        super(context, field, readOnly);
    }

    @Override
    protected void createValueViews() {
        ratingBar = new AppCompatRatingBar(getContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setIsIndicator(readOnly);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) ->
            notifyChange(rating > 0 ? new JsonPrimitive(Math.round(rating)) : JsonNull.INSTANCE));
        addView(ratingBar);
    }

    @Override
    protected void showValue(JsonElement value) {
        ratingBar.setRating(value == null || value.isJsonNull() ? 0 : value.getAsFloat());
    }
}
