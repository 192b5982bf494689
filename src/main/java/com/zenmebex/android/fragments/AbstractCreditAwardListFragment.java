/*
 * Shows the gathering's credit awards in a list, using a SimpleCursorAdapterLoader that onCreate
 * builds and onActivityCreated starts. The loader's query adds aggregate columns (summed amount,
 * concatenated amount|label pairs and the event day). It then passes the same lists to the
 * subclass's prepareQuery to add filters, and forwards finished loads to the subclass's
 * onLoadFinished hook. A subclass that wants a chart calls addChartView to add a CreditChartView
 * header, then loadChartData with the loaded cursor. loadChartData seeds a map with every event
 * day at zero and adds each row's amount to its day.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.MyCreditsFeature;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.CreditAwardProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.widget.CreditChartView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCreditAwardListFragment extends SupportListFragment {

  /**
   * Keyed by list-item view id and read by the ColoredCursorAdapter built in createAdapter to give
   * each text view its colour role.
   */
  public static final Map<Integer, ColorMap.TextColor> TEXT_COLORS = new HashMap<>();
  static {
    TEXT_COLORS.put(R.id.amount, ColorMap.TextColor.SECONDARY);
    TEXT_COLORS.put(R.id.event_name, ColorMap.TextColor.PRIMARY);
    TEXT_COLORS.put(R.id.awarded_at, ColorMap.TextColor.TERTIARY);
  }

  /**
   * Set by generateLoaderId in onActivityCreated and used to register listLoader with the
   * LoaderManager.
   */
  protected int loaderId;

  protected SimpleCursorAdapterLoader listLoader;

  /**
   * Stays null until addChartView runs, and loadChartData dereferences it, so a subclass must call
   * addChartView before loadChartData.
   */
  protected CreditChartView headerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    final ColorMap colors = getGatheringDesign().getColors();

    listLoader = new SimpleCursorAdapterLoader(getActivity(),
        R.layout.my_credit_list_item,
        CreditAwardProvider.getContentUri(getGathering().getId())) {

      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layout) {
        // displayColumns and viewIds are parallel: the column at index i binds to viewIds[i], so
        // both arrays must keep the same order, and amount_sum and credit_types must match the
        // aliases set in prepareQuery.
        final String[] displayColumns = new String[] {
            "event_name",
            "amount_sum",
            "display_awarded_at",
            "credit_types"};
        final int[] viewIds = new int[] {R.id.event_name, R.id.amount, R.id.awarded_at, R.id.credit_types};
        return new ColoredCursorAdapter(colors, TEXT_COLORS,
            context, layout, null, displayColumns, viewIds) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
          }
        };
      }

      @Override
      protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
          @Override
          public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // "0.###" drops trailing zeros and keeps at most three decimals, so an amount_sum of
            // 2.0 shows as "2" and 1.5 shows as "1.5".
            if (view.getId() == R.id.amount) {
              double amount = cursor.getDouble(columnIndex);
              String formattedAmount = new DecimalFormat("0.###").format(amount);


              ((TextView)view).setText(formattedAmount);
              return true;
            } else if (view.getId() == R.id.credit_types) {
              // credit_types holds "amount|label" entries joined by "||". Splitting on the literal
              // "||" counts the entries: "1|Ethics||2|General" gives 2 parts and the view is
              // shown, while "3|General" gives 1 part and the view is hidden.
              String creditTypes = cursor.getString(columnIndex);
              // Only show the breakdown when more than one credit type was awarded
              if (creditTypes.split("\\|\\|").length > 1) {
                SpannableString ss = new Strings().buildCreditTypes(creditTypes, getGatheringDesign().getColors());
                ((TextView)view).setText(ss, TextView.BufferType.SPANNABLE);
                view.setVisibility(View.VISIBLE);
              } else {
                view.setVisibility(View.GONE);
              }
              return true;
            }
            // Returning false lets SimpleCursorAdapter's default binding fill the remaining views
            // (event_name and awarded_at); returning true above marks the view as already handled.
            return false;
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle args,
          List<String> projectionList,
          List<String> whereClauseList,
          List<String> selectionArgsList,
          List<String> orderByList) {

        // Inserted at index 0 so the newest awards sort first, ahead of any order terms the
        // subclass appends later.
        orderByList.add(0, "awarded_at DESC");
        // amount is cast to float before SUM, so amount_sum is fractional. event_day is looked up
        // from events for each award and later read by awardedCredits to assign amounts to chart
        // days.
        projectionList.addAll(Arrays.asList(new String[] {
            "_id",
            "label",
            "event_name",
            "(SELECT day FROM events WHERE events._id = credit_awards.event_id LIMIT 1) AS event_day",
            "SUM(CAST(amount AS float)) AS amount_sum",
            "display_awarded_at",
            "(SELECT GROUP_CONCAT(amount || '|' || label, '||')) AS credit_types"
        }));

        // Runs after the base columns and ordering are in place, so the subclass can append
        // filters and columns to them.
        AbstractCreditAwardListFragment.this.prepareQuery(args, projectionList, whereClauseList, selectionArgsList, orderByList);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The base loader handles the cursor first, so the adapter already holds it when the
        // subclass hook runs.
        super.onLoadFinished(loader, cursor);
        AbstractCreditAwardListFragment.this.onLoadFinished(loader, cursor);
      }

    };
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setListAdapter(null);

    Bundle configuration = getArguments();
    loaderId = generateLoaderId();
    getLoaderManager().initLoader(loaderId, configuration, listLoader);
    // The adapter is attached only after initLoader, and getAdapter returns the adapter the loader
    // fills.
    setListAdapter(listLoader.getAdapter());
  }

  /**
   * Empty by default. A subclass overrides it to react to new data, for example by passing the
   * cursor to loadChartData.
   */
  protected void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
  }

  abstract protected void prepareQuery(Bundle configuration,
      List<String> columns,
      List<String> whereClause,
      List<String> selectionArgs,
      List<String> orderBy);

  /**
   * Returns every distinct event day mapped to 0. The LinkedHashMap keeps the sort_starts_at
   * order, so the chart days stay chronological. The cursor is closed after its days are read.
   */
  protected Map<String, Double> eventDays() {
    Map<String, Double> eventDays = new LinkedHashMap<>();
    Cursor cursor = getActivity().getContentResolver().query(
        EventProvider.getContentUri(getGathering().getId()),
        new String[] {"DISTINCT day"},
        null,
        null,
        "sort_starts_at ASC"
    );

    List<String> days = new CursorHelper(cursor).getStringArray("day");
    if (cursor != null) {
      cursor.close();
    }

    for (String day : days) {
      eventDays.put(day, 0d);
    }

    return eventDays;
  }

  /**
   * Adds each row's amount_sum to the entry for its event_day, changes the map passed in and
   * returns it. For example, {Mon:0, Tue:0} with rows (Mon,1.5), (Mon,2), (Tue,1) becomes
   * {Mon:3.5, Tue:1}.
   */
  protected Map<String, Double> awardedCredits(Cursor cursor, Map<String, Double> eventDays) {
    while (cursor != null && cursor.moveToNext()) {
      CursorHelper helper = new CursorHelper(cursor);
      String day = helper.getString("event_day");
      Double amount = helper.getDouble("amount_sum");

      eventDays.put(day, eventDays.get(day) + amount);
    }
    return eventDays;
  }

  protected void addChartView(LayoutInflater inflater, View view) {
    ListView listView = (ListView)view.findViewById(android.R.id.list);
    // Inflated against the list so its layout params suit it, but not attached; addHeaderView does
    // the attaching.
    headerView = (CreditChartView)inflater.inflate(R.layout.chart_header_view, listView, false);
    listView.addHeaderView(headerView);
  }

  protected void loadChartData(Cursor cursor) {
    MyCreditsFeature feature = getGatheringConfiguration().getFeatures().get("my_credits", MyCreditsFeature.class);
    String maximumCredits = feature.getMaximumCredits();
    Bundle arguments = getArguments();
    ColorMap colors = getGatheringDesign().getColors();
    // A labelCondition argument overrides the feature's configured credits label.
    String label = (arguments != null && arguments.getString("labelCondition") != null)
        ? arguments.getString("labelCondition") : feature.getCreditsLabel();

    String subTitle = null;
    // With no maximum configured, the subtitle stays null.
    if (maximumCredits != null) {
      subTitle = String.format("of %s max credits", maximumCredits);
    }

    // The one map of per-day totals feeds both the title and the line chart, so the two always
    // agree.
    Map<String, Double> creditDays = awardedCredits(cursor, AbstractCreditAwardListFragment.this.eventDays());
    headerView.setTitle(colors, creditDays, label);
    headerView.setSubTitle(colors, subTitle);

    headerView.setLineChart(colors, creditDays);
  }

}
