/*
 * Shows a single task: its name, due date, category terms, HTML description, a completion toggle
 * and a list of related links. onCreate finds and colors the views, reads task_id from the intent,
 * and starts two loaders. TaskLoader fills the detail views from the task's row and records the
 * task name, which the tracking and note titles then use. TaskLinkListLoader feeds the link list
 * with links restricted to this task and hides the list when there are none. Tapping a link hands
 * its url to LinkManager, and the toggle starts ToggleTaskComplete for the task.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.ToggleTaskComplete;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.TaskLinkProvider;
import com.zenmebex.android.data.providers.TaskProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.LinkManager;
import com.zenmebex.android.widget.StaticHeaderListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

public class TaskActivity extends FeatureActivity {
  TextView nameView;
  TextView dueDateView;
  TextView categoryTermsView;
  WebView descriptionView;
  ImageButton toggleButtonView;
  StaticHeaderListView linkListView;
  /**
   * Comes from the "task_id" intent extra, which defaults to 0 when the extra is absent.
   */
  long taskId;
  /**
   * Stays null until TaskLoader delivers the row; getTrackingTitle and getNoteTitle read it.
   */
  String taskName;
  LinkManager linkManager;
  /**
   * The toggle shows checkDrawable when the task is complete and this transparent drawable
   * otherwise.
   */
  private Drawable transparentDrawable;
  private Drawable checkDrawable;

  public TaskActivity () {
    // autoTracking is false here, and the view is tracked from onLoadFinishedWithRow once the task
    // name is known.
    super("tasks", false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.task_view);
    nameView = (TextView) findViewById(R.id.task_name);
    dueDateView = (TextView) findViewById(R.id.task_due_date);
    categoryTermsView = (TextView) findViewById(R.id.task_terms);
    linkListView = (StaticHeaderListView) findViewById(R.id.link_list);
    descriptionView = WebViews.setupWebView(this, R.id.task_description);
    toggleButtonView = (ImageButton) findViewById(R.id.toggle_check);

    ColorMap colors = getCurrentDesign().getColors();
    // Maps each text view to its role; UI.setTextColors resolves each role against the design's
    // colors.
    Map<TextView, ColorMap.TextColor> colorMap = new HashMap<>();
    colorMap.put(nameView, ColorMap.TextColor.PRIMARY);
    colorMap.put(dueDateView, ColorMap.TextColor.SECONDARY);
    colorMap.put(categoryTermsView, ColorMap.TextColor.TERTIARY);
    UI.setTextColors(colors, colorMap);
    UI.addInsetStyle(linkListView, colors);

    // SRC_ATOP paints the "action" color over the icon's opaque pixels and keeps their shape.
    PorterDuffColorFilter iconFilter = new PorterDuffColorFilter(colors.getColor("action"), PorterDuff.Mode.SRC_ATOP);
    transparentDrawable = getResources().getDrawable(R.drawable.transparent, null);
    checkDrawable = getResources().getDrawable(R.drawable.check_vector, null);
    if (checkDrawable != null) {
      checkDrawable.setColorFilter(iconFilter);
    }
    // The same filter on the button background keeps the frame and the check mark in one color.
    toggleButtonView.getBackground().setColorFilter(iconFilter);

    taskId = getIntent().getLongExtra("task_id", 0);
    linkManager = new LinkManager(this, getActiveGathering());
    // Created here because its adapter has to be attached to the list before the loader starts.
    TaskLinkListLoader taskLinkListLoader = new TaskLinkListLoader(this, taskId);
    linkListView.setAdapter(taskLinkListLoader.getAdapter());
    // The clicked item is read as a cursor, and its "url" column gives the link to open.
    linkListView.setOnItemClickListener((parent, view, position, id) -> {
      Cursor cursor = (Cursor) parent.getItemAtPosition(position);
      String url = cursor.getString(cursor.getColumnIndex("url"));
      linkManager.fetchLinkUrl(url);
    });
    // Each tap starts a new ToggleTaskComplete for the current taskId.
    toggleButtonView.setOnClickListener(view -> new ToggleTaskComplete(getGDApplication(), taskId).execute());

    Bundle bundle = getIntent().getExtras();
    // Each loader gets its own generated id, because initLoader with a repeated id would reuse the
    // first loader. Both loaders receive the intent extras as arguments.
    getSupportLoaderManager().initLoader(generateLoaderId(), bundle, new TaskLoader(this, TaskListActivity.class));
    getSupportLoaderManager().initLoader(generateLoaderId(), bundle, taskLinkListLoader);
  } //onCreate

  @Override
  String getTrackingScreen() {
    // For example, featureType "tasks" gives "tasks/show".
    return String.format("%s/show", featureType);
  } //getTrackingScreen

  @Override
  String getTrackingTitle() {
    // Combines the feature label with the task name loaded by TaskLoader.
    return String.format("%s - %s", getFeature().getLabel(), taskName);
  } //getTrackingTitle

  @Override
  String getTrackingPath() {
    // For example, gathering 5 and task 42 end the path with "/gatherings/5/tasks/42".
    return String.format(Locale.US, "/apps/%d/gatherings/%d/tasks/%d",
        2703,
        getActiveGathering().getId(),
        taskId);
  } //getTrackingPath

  @Override
  public String getNoteTitle() {
    return String.format("%s", taskName);
  } //getNoteTitle

  @Override
  public String getNotePath() {
    // For example, feature type "tasks" and task 42 give "tasks/42".
    return String.format(Locale.US, "%s/%d", getFeature().getType(), taskId);
  } //getNotePath

  private class TaskLoader extends FeatureResourceLoader {
    public TaskLoader(FeatureActivity parent, Class<? extends Activity> targetActivity) {
      super(parent, targetActivity);
    } //TaskLoader

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // category_terms joins the names of this task's terms in displayable categories with " | ",
      // using a subquery ordered by tasks_terms.rowid. complete is 1 when a completion row with no
      // removed_at exists and NULL otherwise.
      String[] projection = new String[]{
          "tasks.name",
          "due_at",
          "description",
          "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM tasks_terms JOIN terms ON tasks_terms.term_id = "
              + "terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.displayable = 1 AND tasks_terms.task_id ="
              + " tasks._id ORDER BY tasks_terms.rowid)) AS category_terms",
          "(SELECT 1 FROM completed_tasks ct WHERE ct.task_id = tasks._id AND ct.removed_at IS NULL) AS complete"
      };
      // The URI names one task in the active gathering, so no selection or sort order is passed.
      return new CursorLoader(
          parent,
          TaskProvider.getContentUri(getActiveGathering().getId(), taskId),
          projection,
          null,
          null,
          null);
    } //onCreateLoader

    @Override
    public void onLoadFinishedWithRow(Loader<Cursor> cursorLoader, Cursor data) {
      CursorHelper helper = new CursorHelper(data);

      taskName = helper.getString("name");
      int complete = helper.getInt("complete");
      String dueAt = helper.getString("due_at");
      String categoryTerms = helper.getString("category_terms");
      String description = helper.getString("description");

      // Tracking runs after taskName is set, so the tracking title includes the task name.
      trackView();

      nameView.setText(taskName);
      // Any complete value above 0 selects the button and shows the check; everything else shows
      // the transparent drawable.
      toggleButtonView.setSelected(complete > 0);
      toggleButtonView.setImageDrawable(toggleButtonView.isSelected() ? checkDrawable : transparentDrawable);

      // Each optional field is hidden when it is null or empty, so no blank row is left on screen.
      if (TextUtils.isEmpty(dueAt)) {
        dueDateView.setVisibility(View.GONE);
      } else {
        dueDateView.setVisibility(View.VISIBLE);
        dueDateView.setText(dueAt);
      }

      if (TextUtils.isEmpty(categoryTerms)) {
        categoryTermsView.setVisibility(View.GONE);
      } else {
        categoryTermsView.setVisibility(View.VISIBLE);
        categoryTermsView.setText(categoryTerms);
      }

      if (TextUtils.isEmpty(description)) {
        descriptionView.setVisibility(View.GONE);
      } else {
        descriptionView.setVisibility(View.VISIBLE);
        // The description HTML is shown with the gathering design's styles prepended.
        WebViews.displayContent(descriptionView, getGatheringDesign().prependFragmentStyles(description));
      }
    } //onLoadFinishedWithRow

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {
    } //onLoaderReset

  } //TaskLoader

  /**
   * Queries the task link provider of the active gathering, which prepareQuery restricts to this
   * task. Each row's name is shown in link_name, with a tinted cloud icon.
   */
  private class TaskLinkListLoader extends SimpleCursorAdapterLoader {
    long taskId;

    public TaskLinkListLoader(Context context, long taskId) {
      super(context, R.layout.related_link_list_item, TaskLinkProvider.getContentUri(getActiveGathering().getId()));
      // Kept so prepareQuery can bind it as the selection argument.
      this.taskId = taskId;
    } //TaskLinkListLoader

    @Override
    protected SimpleCursorAdapter createAdapter(Context context, int layoutResourceId) {
      String[] sourceColumns = new String[]{"name"};
      int[] targetItems = new int[]{R.id.link_name};
      // The adapter starts with no cursor; the loader supplies one when it finishes.
      return new StaticHeaderListView.SimpleCursorAdapter(context, layoutResourceId, null, sourceColumns, targetItems, 0) {
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
          ColorMap colors = getGatheringDesign().getColors();
          Map<Integer, ColorMap.TextColor> colorMap = new HashMap<>();

          TextView nameText = (TextView) view.findViewById(R.id.link_name);
          // mutate gives this row its own drawable state, so tinting it does not change other uses
          // of the same resource.
          Drawable linkIcon = getResources().getDrawable(R.drawable.icon_cloud, null).mutate();
          linkIcon.setBounds(0, 0, 50, 50);
          UI.setIconColor(colors, linkIcon, ColorMap.TextColor.ACTION);
          nameText.setCompoundDrawablePadding(Math.round(getResources().getDimension(R.dimen.super_padding)));
          nameText
              .setCompoundDrawablesWithIntrinsicBounds(linkIcon, null, null, null);
          colorMap.put(R.id.link_name, ColorMap.TextColor.PRIMARY);
          UI.setTextColors(getGatheringDesign().getColors(), view, colorMap);

          // Styling happens first, then the base bindView copies the "name" column into link_name.
          super.bindView(view, context, cursor);
        } //bindView
      };
    } //createAdapter

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
      return null;
    } //createViewBinder

    @Override
    protected void prepareQuery(Bundle args, List<String> projections, List<String> selections, List<String> selectionArgs, List<String> sortOrders) {
      // CursorAdapter requires an "_id" column; "url" is projected for the click handler in
      // onCreate.
      projections.addAll(Arrays.asList("_id", "name", "url"));
      // Selections and selectionArgs pair up by position, so the "?" below binds to taskId.
      selectionArgs.add(String.valueOf(taskId));
      selections.add("task_id = ?");
    } //prepareQuery

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
      // Hides the whole list when the task has no links.
      linkListView.setVisibility(data.getCount() > 0 ? View.VISIBLE : View.GONE);

      super.onLoadFinished(cursorLoader, data);
    } //onLoadFinished
  } //TaskLinkListLoader

} // TaskActivity
