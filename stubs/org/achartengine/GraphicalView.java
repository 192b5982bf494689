// Stand-in for achartengine's GraphicalView: a View that draws an XY line chart (axes, grid, labels, lines, points, values, legend).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint();
    private final DecimalFormat valueFormat = new DecimalFormat("#.##");

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        int width = getWidth(), height = getHeight();
        int top = r.margins[0], left = r.margins[1], bottom = height - r.margins[2], right = width - r.margins[3];
        if (right <= left || bottom <= top) return;
        paint.reset();
        paint.setAntiAlias(r.antialiasing);
        paint.setTypeface(r.textTypeface);
        if (r.applyBackgroundColor) {
            paint.setColor(r.marginsColor);
            canvas.drawRect(0, 0, width, height, paint);
            paint.setColor(r.backgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Data ranges; Y starts at 0 unless values are negative and ends on a round label step.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        for (double x : r.xTextLabels.keySet()) {
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }
        if (minX > maxX) { minX = 0; maxX = 1; }
        if (minX == maxX) { minX -= 1; maxX += 1; }
        if (maxY <= minY) maxY = minY + 1;
        double yStep = niceStep((maxY - minY) / Math.max(1, r.yLabels));
        minY = Math.floor(minY / yStep) * yStep;
        maxY = Math.ceil(maxY / yStep) * yStep;
        double xScale = (right - left) / (maxX - minX), yScale = (bottom - top) / (maxY - minY);

        // Y labels and horizontal grid lines.
        paint.setTextSize(r.labelsTextSize);
        paint.setTextAlign(r.yLabelsAlign);
        float yLabelX = r.yLabelsAlign == Paint.Align.LEFT ? 4 : r.yLabelsAlign == Paint.Align.RIGHT ? left - 4 : left / 2f;
        for (double y = minY; y <= maxY + yStep / 2; y += yStep) {
            float py = (float) (bottom - (y - minY) * yScale);
            if (r.yLabels > 0) {
                paint.setColor(r.yLabelsColor);
                canvas.drawText(valueFormat.format(y), yLabelX, py + r.labelsTextSize / 3, paint);
            }
            if (r.showGridX) {
                paint.setColor(r.gridColor);
                canvas.drawLine(left, py, right, py, paint);
            }
        }
        // X labels: numeric ones when asked for, plus the text labels; vertical grid lines at each.
        paint.setTextAlign(r.xLabelsAlign);
        if (r.xLabels > 0) {
            double xStep = niceStep((maxX - minX) / r.xLabels);
            for (double x = Math.ceil(minX / xStep) * xStep; x <= maxX; x += xStep) {
                drawXLabel(canvas, valueFormat.format(x), (float) (left + (x - minX) * xScale), top, bottom);
            }
        }
        for (Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
            drawXLabel(canvas, label.getValue(), (float) (left + (label.getKey() - minX) * xScale), top, bottom);
        }
        paint.setColor(r.axesColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // Series: line, point markers, value labels.
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.seriesRenderers.get(s);
            paint.setColor(sr.color);
            paint.setStrokeWidth(sr.lineWidth);
            paint.setStyle(Paint.Style.STROKE);
            Path line = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = (float) (left + (series.getX(i) - minX) * xScale);
                float py = (float) (bottom - (series.getY(i) - minY) * yScale);
                if (i == 0) line.moveTo(px, py); else line.lineTo(px, py);
            }
            canvas.drawPath(line, paint);
            paint.setStrokeWidth(Math.max(1, sr.lineWidth / 4));
            paint.setStyle(sr.fillPoints ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            paint.setTextSize(sr.chartValuesTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float lastValueX = -Float.MAX_VALUE;
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = (float) (left + (series.getX(i) - minX) * xScale);
                float py = (float) (bottom - (series.getY(i) - minY) * yScale);
                float radius = r.pointSize * r.scale;
                if (sr.pointStyle == PointStyle.CIRCLE) {
                    canvas.drawCircle(px, py, radius, paint);
                }
                if (sr.displayChartValues && px - lastValueX >= sr.displayChartValuesDistance) {
                    Paint.Style style = paint.getStyle();
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawText(valueFormat.format(series.getY(i)), px, py - radius - sr.chartValuesSpacing, paint);
                    paint.setStyle(style);
                    lastValueX = px;
                }
            }
        }
        drawLegend(canvas, left, right, height);
    }

    private void drawXLabel(Canvas canvas, String text, float x, int top, int bottom) {
        if (renderer.showGridY) {
            paint.setColor(renderer.gridColor);
            canvas.drawLine(x, top, x, bottom, paint);
        }
        paint.setColor(renderer.xLabelsColor);
        canvas.drawText(text, x, bottom + renderer.labelsTextSize * 1.1f, paint);
    }

    /** One row under the X labels: a short line in each series' colour, then its title. */
    private void drawLegend(Canvas canvas, int left, int right, int height) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(renderer.legendTextSize);
        float baseline = renderer.fitLegend ? height - renderer.legendTextSize / 4 : height - 2;
        float x = left;
        for (int s = 0; s < dataset.getSeriesCount() && x < right; s++) {
            XYSeriesRenderer sr = renderer.seriesRenderers.get(s);
            paint.setColor(sr.color);
            paint.setStrokeWidth(Math.max(2, sr.lineWidth / 2));
            float mid = baseline - renderer.legendTextSize / 3;
            canvas.drawLine(x, mid, x + renderer.legendTextSize, mid, paint);
            x += renderer.legendTextSize * 1.3f;
            String title = dataset.getSeriesAt(s).getTitle();
            canvas.drawText(title, x, baseline, paint);
            x += paint.measureText(title) + renderer.legendTextSize / 2;
        }
    }

    /** 1, 2 or 5 times a power of ten, at least the given step. */
    private static double niceStep(double rough) {
        if (rough <= 0) return 1;
        double power = Math.pow(10, Math.floor(Math.log10(rough)));
        double fraction = rough / power;
        return (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * power;
    }
}
