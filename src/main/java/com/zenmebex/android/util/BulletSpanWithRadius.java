/*
 * Draws a filled circular bullet in a paragraph's leading margin, with a radius and gap chosen by
 * the caller; getLeadingMargin reserves the space and drawLeadingMargin paints the circle on the
 * paragraph's first line only.
 */
package com.zenmebex.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A BulletSpan-like span that provides the ability to supply the radius,
 * so it can be used in a <code>SpannableString</code> that has its base text
 * sized much larger.
 */
public class BulletSpanWithRadius implements LeadingMarginSpan {
    private final int mBulletRadius;
    private final int mGapWidth;
    private final boolean mWantColor;
    private final int mColor;
    private Path mBulletPath = null;

    public BulletSpanWithRadius(int gapWidth, int bulletRadius) {
        mBulletRadius = bulletRadius;
        mGapWidth = gapWidth;
        // With this constructor colour is off, so the paint's own colour is used and left
        // unchanged.
        mWantColor = false;
        mColor = 0;
    }

    public int getLeadingMargin(boolean first) {
        // Width is the bullet's diameter plus the gap, e.g. radius 4 and gap 10 reserve 18 pixels.
        return 2 * mBulletRadius + mGapWidth;
    }

    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // Only the line where the span starts gets a bullet, so wrapped lines of the same
        // paragraph stay blank.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            int oldcolor = 0;

            if (mWantColor) {
                oldcolor = p.getColor();
                p.setColor(mColor);
            }

            p.setStyle(Paint.Style.FILL);

            if (c.isHardwareAccelerated()) {
                if (mBulletPath == null) {
                    mBulletPath = new Path();
                    // Path-based bullet is drawn slightly larger than the radius.
                    mBulletPath.addCircle(0.0f, 0.0f, 1.2f * mBulletRadius, Path.Direction.CW);
                }

                c.save();
                // The cached path is centred on the origin, so the canvas is moved to the bullet
                // centre: 1.2r+1 from x in the text direction, vertically midway between top and
                // bottom.
                c.translate(x + dir * (mBulletRadius * 1.2f + 1.0f), (top + bottom) / 2.0f);
                c.drawPath(mBulletPath, p);
                c.restore();
            } else {
                c.drawCircle(x + dir * (mBulletRadius + 1), (top + bottom) / 2.0f,
                        mBulletRadius, p);
            }

            if (mWantColor) {
                p.setColor(oldcolor);
            }

            // Restoring the style keeps the shared Paint fit for the text drawn after it.
            p.setStyle(style);
        }
    }

}
