package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AttendeesFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.MessagesFeature;
import com.zenmebex.android.data.providers.AttendeeLinkProvider;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.descriptors.AddressFieldDescriptor;
import com.zenmebex.android.descriptors.EmailFieldDescriptor;
import com.zenmebex.android.descriptors.FacebookFieldDescriptor;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.descriptors.LinkedinFieldDescriptor;
import com.zenmebex.android.descriptors.PhoneFieldDescriptor;
import com.zenmebex.android.descriptors.TwitterFieldDescriptor;
import com.zenmebex.android.descriptors.WebsiteFieldDescriptor;
import com.zenmebex.android.fragments.SocialUserListFragment;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.CustomFieldsView;
import com.zenmebex.android.widget.LinkManager;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * One attendee (extra attendee_id): photo, name, contact fields, custom fields, biography, related
 * links and their social feed. Attendees who take messages can be written to from the menu.
 */
public class AttendeeActivity extends FeatureActivity {
  static final List<FieldDescriptor> fieldDescriptors = Arrays.<FieldDescriptor>asList(
      new EmailFieldDescriptor("display_email", R.string.hint_email, R.id.attendee_fields, true),
      new PhoneFieldDescriptor("display_telephone", R.string.label_phone, R.id.attendee_fields, true, 0),
      new WebsiteFieldDescriptor("website", R.string.label_website, R.id.attendee_fields, true),
      new TwitterFieldDescriptor("twitter", R.string.label_twitter, R.id.attendee_fields, true),
      new FacebookFieldDescriptor("facebook_username", R.string.label_facebook, R.id.attendee_fields, true),
      new LinkedinFieldDescriptor("linked_in_url", R.string.label_linkedin, R.id.attendee_fields, true),
      new AddressFieldDescriptor("display_address", R.string.label_address, R.id.attendee_fields, false));

  long attendeeId;
  String attendeeName;
  boolean receivesMessages;
  ViewGroup rootView;
  StaticHeaderListView linkListView;
  StaticHeaderListView.SimpleCursorAdapter linkAdapter;

  public AttendeeActivity() {
    super("attendees", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_attendee, null);
    setContentView(rootView);
    attendeeId = getIntent().getLongExtra("attendee_id", 0);
    ColorMap colors = getGatheringDesign().getColors();

    Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();
    textColors.put(R.id.attendee_name, ColorMap.TextColor.PRIMARY);
    textColors.put(R.id.attendee_organization, ColorMap.TextColor.SECONDARY);
    textColors.put(R.id.attendee_job_title, ColorMap.TextColor.TERTIARY);
    textColors.put(R.id.attendee_terms, ColorMap.TextColor.TERTIARY);
    UI.setTextColors(colors, rootView, textColors);
    UI.addInsetStyle(findViewById(R.id.attendee_fields), colors);
    WebViews.setupWebView(this, R.id.attendee_biography);
    ((CustomFieldsView) findViewById(R.id.custom_fields)).setCustomFields(getFeature().getCustomFields(), colors);

    linkListView = (StaticHeaderListView) findViewById(R.id.link_list);
    linkListView.setHeaderAndBorder(getFeature(AttendeesFeature.class).getRelatedLinksHeader(), colors);
    linkAdapter = new StaticHeaderListView.SimpleCursorAdapter(this, R.layout.related_link_list_item, null,
        new String[]{"name"}, new int[]{R.id.link_name});
    linkListView.setAdapter(linkAdapter);
    LinkManager linkManager = new LinkManager(this, getActiveGathering());
    linkListView.setOnItemClickListener((parent, view, position, id) -> {
      Cursor cursor = (Cursor) parent.getItemAtPosition(position);
      linkManager.fetchLinkUrl(cursor.getString(cursor.getColumnIndex("url")));
    });

    getSupportLoaderManager().initLoader(generateLoaderId(), null, new AttendeeLoader());
    getSupportLoaderManager().initLoader(generateLoaderId(), null, new LinkLoader());

    // The person's social feed shows only when the activity feed or photos are turned on.
    if (getFeatures().get("activity_feed").isEnabled() || getFeatures().get("photos").isEnabled()) {
      String tag = SocialUserListFragment.class.getSimpleName();
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
      if (fragment == null) {
        Bundle args = new Bundle();
        args.putLong("userId", attendeeId);
        args.putString("userKind", featureType);
        fragment = new SocialUserListFragment();
        fragment.setArguments(args);
      }
      getSupportFragmentManager().beginTransaction().replace(R.id.social_list_fragment, fragment, tag).commit();
    }
  }

  /**
   * Messaging needs the messages feature with attendee messaging, and an attendee who takes
   * messages.
   */
  boolean canMessage() {
    MessagesFeature messages = getFeatures().get("messages", MessagesFeature.class);
    return receivesMessages && messages.isEnabled() && messages.isAttendeeMessaging();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.attendee_menu, menu);
    menu.findItem(R.id.menu_action_message).setVisible(canMessage());
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_action_message) {
      Intent intent = new Intent(this, MessageSendActivity.class);
      intent.putExtra("author_id", attendeeId);
      intent.putExtra("author_kind", "attendee");
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  class AttendeeLoader extends FeatureResourceLoader {
    AttendeeLoader() {
      super(AttendeeActivity.this, AttendeeListActivity.class);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      List<String> projection = new ArrayList<>(Arrays.asList("full_name", "organization", "job_title", "photo_url",
          "biography_html", "custom_values", "receives_messages", AttendeeProvider.Columns.CATEGORY_TERMS));
      for (FieldDescriptor descriptor : fieldDescriptors) {
        projection.add(descriptor.getColumnName());
      }
      return new CursorLoader(AttendeeActivity.this, AttendeeProvider.getContentUri(getActiveGathering().getId(), attendeeId),
          projection.toArray(new String[0]), null, null, null);
    }

    @Override
    public void clearViews() {
      ((ViewGroup) findViewById(R.id.attendee_fields)).removeAllViews();
    }

    @Override
    public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
      CursorHelper row = new CursorHelper(cursor);
      attendeeName = row.getString("full_name");
      receivesMessages = row.getBoolean("receives_messages");
      setText(R.id.attendee_name, attendeeName);
      setText(R.id.attendee_organization, row.getString("organization"));
      setText(R.id.attendee_job_title, row.getString("job_title"));
      setText(R.id.attendee_terms, row.getString("category_terms"));

      WebImageView photoView = (WebImageView) findViewById(R.id.attendee_photo);
      String photoUrl = row.getString("photo_url");
      photoView.setVisibility(TextUtils.isEmpty(photoUrl) ? View.GONE : View.VISIBLE);
      if (!TextUtils.isEmpty(photoUrl)) {
        photoView.setImageURL(photoUrl);
      }

      ViewGroup fieldsView = (ViewGroup) findViewById(R.id.attendee_fields);
      for (FieldDescriptor descriptor : fieldDescriptors) {
        descriptor.addAndBindView(AttendeeActivity.this, getGatheringDesign(), rootView, row, true);
      }
      fieldsView.setVisibility(fieldsView.getChildCount() == 0 ? View.GONE : View.VISIBLE);

      ((CustomFieldsView) findViewById(R.id.custom_fields)).setValuesFromJSON(row.getString("custom_values"));
      String biography = row.getString("biography_html");
      WebView biographyView = (WebView) findViewById(R.id.attendee_biography);
      biographyView.setVisibility(TextUtils.isEmpty(biography) ? View.GONE : View.VISIBLE);
      if (!TextUtils.isEmpty(biography)) {
        WebViews.displayContent(biographyView, getGatheringDesign().prependFragmentStyles(biography));
      }
      invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
  }

  void setText(int viewId, String text) {
    TextView view = (TextView) findViewById(viewId);
    view.setText(text);
    view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
  }

  class LinkLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      return new CursorLoader(AttendeeActivity.this, AttendeeLinkProvider.getContentUri(getActiveGathering().getId()),
          new String[]{"_id", "name", "url"}, "attendee_id = ?", new String[]{String.valueOf(attendeeId)}, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
      linkListView.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
      linkAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
      linkAdapter.swapCursor(null);
    }
  }

  @Override
  String getTrackingScreen() {
    return String.format("%s/show", featureType);
  }

  @Override
  public String getNoteTitle() {
    return String.format("%s", attendeeName);
  }

  @Override
  public String getNotePath() {
    return String.format(Locale.US, "%s/%d", featureType, attendeeId);
  }
}
