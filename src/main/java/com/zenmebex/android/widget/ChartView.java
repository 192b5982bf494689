/*
 * Base for a titled line chart. The constructors add a title and a subtitle TextView. setLineChart
 * asks the subclass for a dataset through setSeriesData, gives each series a renderer, styles axes
 * and grid from a ColorMap, and places an achartengine line chart view under the titles. Each call
 * replaces the earlier chart view, so the layout holds at most one chart.
 */
package com.zenmebex.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class ChartView extends LinearLayout {

  TextView titleView;
  TextView subTitleView;
  GraphicalView chartView;

  public ChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public ChartView(Context context) {
    super(context);
    initViews();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  void initViews() {
    setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    setLayoutParams(params);
    Resources resources = this.getContext().getResources();
    // A second params object, separate from the one given to this layout, is shared by the title
    // and subtitle, so both get full width and a medium_padding bottom margin.
    params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(
      0,
      0,
      0,
      resources.getDimensionPixelSize(R.dimen.medium_padding)
    );
    int padding = resources.getDimensionPixelSize(R.dimen.large_padding);

    titleView = new TextView(this.getContext());
    titleView.setLayoutParams(params);
    titleView.setPadding(padding, padding, padding, 0);
    titleView.setGravity(Gravity.CENTER);
    // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
    // scaling it twice.
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.primary_text));
    addView(titleView);

    subTitleView = new TextView(this.getContext());
    subTitleView.setLayoutParams(params);
    subTitleView.setPadding(padding, 0, padding, 0);
    subTitleView.setGravity(Gravity.CENTER);
    subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.tertiary_text));
    addView(subTitleView);
  }

  /**
   * A null title hides the view instead of showing empty text. Otherwise the title is shown,
   * filled in and colored as secondary text, and setSubTitle follows the same rule.
   */
  public void setTitle(ColorMap colorMap, String title) {
    if (title == null) {
      titleView.setVisibility(View.GONE);
      return;
    }
    titleView.setVisibility(View.VISIBLE);
    titleView.setText(title);
    UI.setTextColor(colorMap, titleView, ColorMap.TextColor.SECONDARY);
  }

  public void setSubTitle(ColorMap colorMap, String title) {
    if (title == null) {
      subTitleView.setVisibility(View.GONE);
      return;
    }
    subTitleView.setVisibility(View.VISIBLE);
    subTitleView.setText(title);
    UI.setTextColor(colorMap, subTitleView, ColorMap.TextColor.SECONDARY);
  }

  /**
   * Renderers alternate colors by how many the renderer already holds: with none the new one gets
   * primary_text, with one it gets secondary_text, and with two it gets primary_text again.
   */
  public void addXYLineSeriesRenderer(ColorMap colorMap, XYMultipleSeriesRenderer renderer) {
    XYSeriesRenderer xyseriesRenderer = new XYSeriesRenderer();
    xyseriesRenderer.setFillPoints(true);
    xyseriesRenderer.setLineWidth(8);
    xyseriesRenderer.setChartValuesTextSize(30);
    xyseriesRenderer.setChartValuesSpacing(16);
    xyseriesRenderer.setDisplayChartValues(true);
    xyseriesRenderer.setDisplayChartValuesDistance(10);
    xyseriesRenderer.setPointStyle(PointStyle.CIRCLE);
    xyseriesRenderer.setStroke(BasicStroke.SOLID);

    if (renderer.getSeriesRendererCount() % 2 > 0) {
      xyseriesRenderer.setColor(colorMap.getColor("secondary_text"));
    } else {
      xyseriesRenderer.setColor(colorMap.getColor("primary_text"));
    }
    renderer.addSeriesRenderer(xyseriesRenderer);
  }

  /**
   * setLineChart adds one series renderer per returned series after this call, so a renderer added
   * here would change that count and the color alternation.
   */
  public abstract XYMultipleSeriesDataset setSeriesData(Map<String, Double> data, XYMultipleSeriesRenderer renderer);

  public void setLineChart(ColorMap colorMap, Map<String, Double> data) {
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYMultipleSeriesDataset dataset = setSeriesData(data, renderer);
    // One renderer per series keeps renderers and series paired by index for the line chart.
    for (int i = 0; i < dataset.getSeriesCount(); i++) {
      addXYLineSeriesRenderer(colorMap, renderer);
    }

    renderer.setGridColor(colorMap.getColor("tertiary_text"));
    renderer.setAxesColor(colorMap.getColor("tertiary_text"));
    renderer.setXLabelsColor(colorMap.getColor("tertiary_text"));
    renderer.setYLabelsColor(0, colorMap.getColor("tertiary_text"));
    // Zero numeric x labels leaves only the text labels added by setSeriesData along the x axis.
    renderer.setXLabels(0);
    renderer.setLabelsTextSize(30);
    renderer.setZoomButtonsVisible(false);
    renderer.setPanEnabled(false, false);
    renderer.setClickEnabled(false);
    renderer.setZoomEnabled(false, false);
    renderer.setShowGridY(true);
    renderer.setShowGridX(true);
    renderer.setFitLegend(true);
    renderer.setShowGrid(true);
    renderer.setZoomEnabled(false);
    renderer.setExternalZoomEnabled(false);
    renderer.setAntialiasing(true);
    renderer.setLegendTextSize(40);
    renderer.setXLabelsAlign(Paint.Align.CENTER);
    renderer.setYLabelsAlign(Paint.Align.LEFT);
    renderer.setTextTypeface("sans_serif", Typeface.NORMAL);
    renderer.setYLabels(10);
    renderer.setBackgroundColor(Color.TRANSPARENT);
    // Alpha 0 makes the margin area transparent, matching the transparent chart background.
    renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
    renderer.setApplyBackgroundColor(true);
    renderer.setScale(2f);
    renderer.setPointSize(4f);
    renderer.setMargins(new int[]{55, 85, 85, 85});

    // Removing the old chart first keeps repeated calls from stacking charts under the titles.
    if (chartView != null) {
      removeView(chartView);
    }
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, UI.dpToPx(this.getContext(), 240));


    chartView = ChartFactory.getLineChartView(this.getContext(), dataset, renderer);
    chartView.setLayoutParams(params);
    addView(chartView);
  }
}
