// Stand-in for vectormaster's PathModel: one named path of a vector drawable whose colours can be changed at run time.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class PathModel {
    private final View owner;
    private final String name;
    private final Path path;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor;
    private float fillAlpha;
    private final int strokeColor;
    private final float strokeAlpha;
    private final float strokeWidth;

    /** owner is redrawn whenever a colour changes. */
    public PathModel(View owner, String name, Path path, int fillColor, float fillAlpha,
                     int strokeColor, float strokeAlpha, float strokeWidth) {
        this.owner = owner;
        this.name = name;
        this.path = path;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
        this.strokeColor = strokeColor;
        this.strokeAlpha = strokeAlpha;
        this.strokeWidth = strokeWidth;
    }

    public String getName() {
        return name;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        owner.invalidate();
    }

    /** 0 (transparent) to 1 (the fill colour's own alpha). */
    public void setFillAlpha(float fillAlpha) {
        this.fillAlpha = fillAlpha;
        owner.invalidate();
    }

    /** Draws in viewport coordinates: fill first, then stroke. */
    public void draw(Canvas canvas) {
        if (Color.alpha(fillColor) != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(withAlpha(fillColor, fillAlpha));
            canvas.drawPath(path, paint);
        }
        if (Color.alpha(strokeColor) != 0 && strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(withAlpha(strokeColor, strokeAlpha));
            canvas.drawPath(path, paint);
        }
    }

    private static int withAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        return (color & 0x00ffffff) | (a << 24);
    }
}
