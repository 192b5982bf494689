/*
 * Charts credits from a map of label to amount. setSeriesData turns the map into a per-day line
 * and a running-total line, with one x point per entry in the map's iteration order. setTitle
 * shows the sum of all amounts with a unit and the earned label.
 */
package com.zenmebex.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;

import java.text.DecimalFormat;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CreditChartView extends ChartView {

  public CreditChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CreditChartView(Context context) {
    super(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CreditChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setTitle(ColorMap colorMap, Map<String, Double> data, String unitLabel) {
    Double sum = 0d;
    for (Map.Entry<String, Double> entry : data.entrySet()) {
      sum += entry.getValue();
    }
    // DecimalFormat "0.###" keeps up to three decimals and drops trailing zeros. A sum of 2.5 +
    // 1.25 prints 3.75, 4.0 prints 4, and an empty map gives 0.
    super.setTitle(colorMap, String.format("%s %s %s", new DecimalFormat("0.###").format(sum), unitLabel, getResources().getString(R.string.label_earned)));
  }

  @Override
  public XYMultipleSeriesDataset setSeriesData(Map<String, Double> data, XYMultipleSeriesRenderer renderer) {
    XYSeries totalSeries = new XYSeries("Total    ");
    XYSeries daySeries = new XYSeries("Per Day    ");
    int index = 0;
    Double total = 0d;
    // Each entry adds its value at the same index to both lines, and its key becomes that index's
    // x label. For values 2 and 3, the per-day line gets (0,2),(1,3) and the total line gets
    // (0,2),(1,5).
    for (Map.Entry<String, Double> entry : data.entrySet()) {
      daySeries.add(index, entry.getValue());
      total += entry.getValue();
      totalSeries.add(index, total);
      renderer.addXTextLabel(index, entry.getKey());
      index++;
    }

    // Adding series to the dataset
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    // The total series is added first, so under the base class alternation it gets the
    // primary_text color and the per-day series gets secondary_text.
    dataset.addSeries(totalSeries);
    dataset.addSeries(daySeries);

    return dataset;
  }
}
