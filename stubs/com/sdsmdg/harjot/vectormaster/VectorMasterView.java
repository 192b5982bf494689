// Stand-in for vectormaster's VectorMasterView: draws a vector drawable resource whose named paths can be recoloured.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.view.View;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drawable is named in XML by the app:vector_src attribute (a reference to a vector drawable).
 * Paths are read from the drawable's &lt;path&gt; elements (group transforms are not applied).
 */
public class VectorMasterView extends View {
    private static final int[] PATH_ATTRS = sorted(android.R.attr.name, android.R.attr.pathData,
            android.R.attr.fillColor, android.R.attr.fillAlpha, android.R.attr.strokeColor,
            android.R.attr.strokeAlpha, android.R.attr.strokeWidth);
    private static final int[] VECTOR_ATTRS = sorted(android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight);

    private final List<PathModel> paths = new ArrayList<>();
    private int resID;
    private float width, height, viewportWidth = 1, viewportHeight = 1;

    public VectorMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("vector_src".equals(attrs.getAttributeName(i))) {
                resID = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (resID != 0) {
            load();
        }
    }

    public int getResID() {
        return resID;
    }

    /** The path with this android:name, or null when the drawable has none. */
    public PathModel getPathModelByName(String name) {
        for (PathModel path : paths) {
            if (name.equals(path.getName())) {
                return path;
            }
        }
        return null;
    }

    private void load() {
        Resources res = getResources();
        XmlResourceParser parser = res.getXml(resID);
        try {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG) continue;
                if ("vector".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(parser, VECTOR_ATTRS);
                    width = a.getDimension(index(VECTOR_ATTRS, android.R.attr.width), 0);
                    height = a.getDimension(index(VECTOR_ATTRS, android.R.attr.height), 0);
                    viewportWidth = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportWidth), width);
                    viewportHeight = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportHeight), height);
                    a.recycle();
                } else if ("path".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(parser, PATH_ATTRS);
                    String pathData = a.getString(index(PATH_ATTRS, android.R.attr.pathData));
                    paths.add(new PathModel(this,
                            a.getString(index(PATH_ATTRS, android.R.attr.name)),
                            PathParser.createPathFromPathData(pathData == null ? "" : pathData),
                            a.getColor(index(PATH_ATTRS, android.R.attr.fillColor), Color.TRANSPARENT),
                            a.getFloat(index(PATH_ATTRS, android.R.attr.fillAlpha), 1f),
                            a.getColor(index(PATH_ATTRS, android.R.attr.strokeColor), Color.TRANSPARENT),
                            a.getFloat(index(PATH_ATTRS, android.R.attr.strokeAlpha), 1f),
                            a.getFloat(index(PATH_ATTRS, android.R.attr.strokeWidth), 0f)));
                    a.recycle();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read vector drawable " + res.getResourceName(resID), e);
        } finally {
            parser.close();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.round(width), widthMeasureSpec),
                resolveSize(Math.round(height), heightMeasureSpec));
    }

    /** Stretches the viewport over the view's content area, as a drawable fills its bounds. */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (paths.isEmpty() || w <= 0 || h <= 0) return;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(w / viewportWidth, h / viewportHeight);
        for (PathModel path : paths) {
            path.draw(canvas);
        }
        canvas.restore();
    }

    private static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    private static int index(int[] attrs, int attr) {
        return Arrays.binarySearch(attrs, attr);
    }
}
