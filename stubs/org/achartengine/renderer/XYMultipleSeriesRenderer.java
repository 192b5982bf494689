// Stand-in for achartengine's XYMultipleSeriesRenderer: the chart-wide look (axes, grid, labels, legend, margins) and one renderer per series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Settings are public fields so the chart can read them; the setters are what callers use. */
public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    public final Map<Double, String> xTextLabels = new TreeMap<>();
    public int gridColor = Color.argb(75, 200, 200, 200);
    public int axesColor = Color.LTGRAY;
    public int xLabelsColor = Color.LTGRAY;
    public int yLabelsColor = Color.LTGRAY;
    public int xLabels = 5;
    public int yLabels = 5;
    public float labelsTextSize = 10;
    public float legendTextSize = 12;
    public boolean showGridX;
    public boolean showGridY;
    public boolean fitLegend;
    public boolean antialiasing = true;
    public Paint.Align xLabelsAlign = Paint.Align.CENTER;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public Typeface textTypeface = Typeface.DEFAULT;
    public int backgroundColor = Color.BLACK;
    public int marginsColor = Color.TRANSPARENT;
    public boolean applyBackgroundColor;
    public float scale = 1;
    public float pointSize = 3;
    /** Top, left, bottom, right, in pixels. */
    public int[] margins = {20, 30, 10, 20};
    // Interaction settings: kept, the chart view does not react to touches.
    public boolean zoomButtonsVisible;
    public boolean panEnabledX = true;
    public boolean panEnabledY = true;
    public boolean zoomEnabledX = true;
    public boolean zoomEnabledY = true;
    public boolean zoomEnabled = true;
    public boolean externalZoomEnabled;
    public boolean clickEnabled;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    /** A text label shown under the X axis at value x. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /** Only one Y scale is drawn, so the scale index is not used. */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    /** Approximate number of numeric X labels; 0 shows only the text labels. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    /** Approximate number of numeric Y labels (and horizontal grid lines). */
    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setShowGrid(boolean showGrid) {
        showGridX = showGrid;
        showGridY = showGrid;
    }

    /** Grid lines along the X axis, i.e. horizontal lines at the Y labels. */
    public void setShowGridX(boolean showGrid) {
        showGridX = showGrid;
    }

    /** Grid lines along the Y axis, i.e. vertical lines at the X labels. */
    public void setShowGridY(boolean showGrid) {
        showGridY = showGrid;
    }

    /** Sizes the legend row to its text, within the bottom margin. */
    public void setFitLegend(boolean fit) {
        fitLegend = fit;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setXLabelsAlign(Paint.Align align) {
        xLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setTextTypeface(String familyName, int style) {
        textTypeface = Typeface.create(familyName, style);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    /** Multiplies the point size. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Radius of a point marker in pixels, before the scale. */
    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panEnabledX = enabledX;
        panEnabledY = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomEnabledX = enabledX;
        zoomEnabledY = enabledY;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setExternalZoomEnabled(boolean enabled) {
        externalZoomEnabled = enabled;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }
}
