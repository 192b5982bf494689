package com.zenmebex.android.activities;

/**
 * The "calendar" feature: events in one tab per day, searchable and filterable, as
 * EventListActivity lists them. Its CalendarFeature settings (credits label, device calendar
 * export, comments) are applied by EventActivity when the gathering has no events feature.
 */
public class CalendarActivity extends EventListActivity {

  public CalendarActivity() {
    super();
    featureType = "calendar";
  }
}
