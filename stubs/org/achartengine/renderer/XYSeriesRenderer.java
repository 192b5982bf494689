// Stand-in for achartengine's XYSeriesRenderer: how one series is drawn (colour, line, points, value labels).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public int color = 0xff0000ff;
    public float lineWidth = 1;
    public boolean fillPoints;
    public PointStyle pointStyle;
    public BasicStroke stroke = BasicStroke.SOLID;
    public boolean displayChartValues;
    public float chartValuesTextSize = 10;
    public float chartValuesSpacing = 5;
    public int displayChartValuesDistance = 100;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setStroke(BasicStroke stroke) {
        this.stroke = stroke;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public void setChartValuesTextSize(float textSize) {
        this.chartValuesTextSize = textSize;
    }

    /** Gap in pixels between a point and its value label above it. */
    public void setChartValuesSpacing(float spacing) {
        this.chartValuesSpacing = spacing;
    }

    /** Smallest horizontal distance in pixels between two value labels; closer ones are skipped. */
    public void setDisplayChartValuesDistance(int distance) {
        this.displayChartValuesDistance = distance;
    }
}
