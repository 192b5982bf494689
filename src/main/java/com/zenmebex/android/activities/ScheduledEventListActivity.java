package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ScheduleFeature;
import com.zenmebex.android.data.providers.ScheduledEventProvider;
import com.zenmebex.android.fragments.AbstractEventListFragment;
import com.zenmebex.android.util.CursorHelper;

import java.util.Arrays;
import java.util.List;

/**
 * The "schedule" feature: favourited and assigned events, personal events and meetings, one tab
 * per day. When personal events are allowed, the floating button adds one.
 */
public class ScheduledEventListActivity extends TabBarActivity {

  public ScheduledEventListActivity() {
    super("schedule", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getFeature(ScheduleFeature.class).isPersonalEvents()) {
      actionButton.setImageResource(R.drawable.ab_icon_add);
      actionButton.setVisibility(View.VISIBLE);
      // Id 0 opens an empty personal event.
      actionButton.setOnClickListener(v ->
          startActivity(new Intent(this, PersonalEventActivity.class).putExtra("personal_event_id", 0L)));
    }
  }

  /**
   * A union is ordered on its own result columns, so the date the days sort by is projected.
   */
  static final String[] TAB_PROJECTION = { "day AS tab_identifier", "day AS tab_label", "substr(sort_starts_at, 1, 10) AS tab_date" };

  @Override
  Cursor queryTabs() {
    return getContentResolver().query(ScheduledEventProvider.getTabContentUri(getActiveGathering().getId()),
        TAB_PROJECTION, null, null, "tab_date ASC");
  }

  @Override
  Fragment getTabFragment(String tabIdentifier, String tabLabel, Cursor tabInfo) {
    Fragment fragment = new PagedScheduledEventListFragment();
    Bundle arguments = new Bundle();
    arguments.putString("dayCondition", tabIdentifier);
    fragment.setArguments(arguments);
    return fragment;
  }

  public static final class PagedScheduledEventListFragment extends AbstractEventListFragment {
    @Override
    protected Uri getContentUri() {
      return ScheduledEventProvider.getContentUri(getGathering().getId());
    }

    @Override
    protected void prepareQuery(Bundle bundle, List<String> columns,
      List<String> selectors, List<String> arguments, List<String> sorters) {
      // The sort keys are projected too, because a union can only be ordered on its columns. A
      // personal event is opened by its local row id, which it has before it is uploaded.
      columns.addAll(Arrays.asList(ScheduledEventProvider.Columns.KIND, "sort_starts_at", "sort_ends_at", "id AS row_id"));
      selectors.add("day = ?");
      arguments.add(bundle.getString("dayCondition"));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
      CursorHelper row = new CursorHelper((Cursor) l.getItemAtPosition(position));
      String kind = row.getString("kind");
      if ("personal_event".equals(kind)) {
        startActivity(new Intent(getActivity(), PersonalEventActivity.class).putExtra("personal_event_id", row.getLong("row_id")));
      } else if ("meeting".equals(kind)) {
        startActivity(new Intent(getActivity(), MeetingActivity.class).putExtra("meeting_id", id));
      } else {
        super.onListItemClick(l, v, position, id);
      }
    }
  }
}
