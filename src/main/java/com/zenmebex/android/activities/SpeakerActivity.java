/*
 * Shows one speaker's detail screen. A cursor loader fetches the speaker's row using the id from
 * the launching intent; when it finishes, the header views are filled and each field descriptor
 * adds its own row to the fields container. A second loader fills the speaker's event list, which
 * is hidden when it is empty. A social fragment is attached when the activity feed or photos
 * feature is enabled. The loaded name is kept in a field that the tracking title and note title
 * read, so both show "null" until the row has loaded.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.SpeakersFeature;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.descriptors.AddressFieldDescriptor;
import com.zenmebex.android.descriptors.EmailFieldDescriptor;
import com.zenmebex.android.descriptors.FacebookFieldDescriptor;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.descriptors.LabeledTextFieldDescriptor;
import com.zenmebex.android.descriptors.LinkedinFieldDescriptor;
import com.zenmebex.android.descriptors.PhoneFieldDescriptor;
import com.zenmebex.android.descriptors.TwitterFieldDescriptor;
import com.zenmebex.android.descriptors.WebsiteFieldDescriptor;
import com.zenmebex.android.fragments.SocialUserListFragment;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

public class SpeakerActivity extends FeatureActivity {
	
	/**
	 * Static list of the optional contact fields, shared by every instance. Its order sets both
	 * the extra projection columns and the order in which rows are added; capacity 8 matches the
	 * eight entries added below.
	 */
	static final List<FieldDescriptor> fieldDescriptors = new ArrayList<FieldDescriptor>(8);
	static {
		fieldDescriptors.add(new EmailFieldDescriptor("display_email", R.string.hint_email, R.id.speaker_fields, true));
		fieldDescriptors.add(new PhoneFieldDescriptor("display_telephone", R.string.label_phone, R.id.speaker_fields, true, 0));
		fieldDescriptors.add(new LabeledTextFieldDescriptor("display_fax", R.string.label_fax, R.id.speaker_fields, true));
		fieldDescriptors.add(new WebsiteFieldDescriptor("website", R.string.label_website, R.id.speaker_fields, true));
		fieldDescriptors.add(new TwitterFieldDescriptor("twitter", R.string.label_twitter, R.id.speaker_fields, true));
		fieldDescriptors.add(new FacebookFieldDescriptor("facebook_username", R.string.label_facebook, R.id.speaker_fields, true));
		fieldDescriptors.add(new LinkedinFieldDescriptor("linked_in_url", R.string.label_linkedin, R.id.speaker_fields, true));
		fieldDescriptors.add(new AddressFieldDescriptor("display_address", R.string.label_address, R.id.speaker_fields, false));
	}

	
	/**
	 * Non-static inner class, so its callbacks read speakerId and write the activity's speaker
	 * fields and views directly.
	 */
	class SpeakerLoader extends FeatureResourceLoader {
		public SpeakerLoader(FeatureActivity parent, Class<? extends Activity> listActivity) {
			super(parent, listActivity);
		}

		@Override
		@NonNull
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			
			// Six fixed columns plus one per descriptor, so with eight descriptors the list is
			// sized to 14 and never grows.
			List<String> projection = new ArrayList<String>(fieldDescriptors.size() + 6);
			
			projection.add("kind");
			projection.add("full_name");
			projection.add("organization");
			projection.add("job_title");
			projection.add("bio");
			projection.add("photo_url");
			
			// Descriptor columns follow the fixed ones; values are read back by column name, so
			// their position does not matter.
			for(FieldDescriptor descriptor : fieldDescriptors) {
				projection.add(descriptor.getColumnName());
			}
			
			// Queries only this speaker's URI, built from the active gathering id and speakerId.
			// speakerId must already be set, which onCreate does before initLoader; selection, its
			// arguments and sort order are all null.
			return new CursorLoader(
				parent,
				SpeakerProvider.getContentUri(getActiveGathering().getId(),
						speakerId),
				projection.toArray(new String[0]),
				null, null, null);
		}

		/**
		 * Empties the fields container so the descriptors can re-add their rows without stacking
		 * them onto earlier ones.
		 */
		@Override
		public void clearViews() {
			((ViewGroup)findViewById(R.id.speaker_fields)).removeAllViews();
		}
		
		@Override
		public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
			// Reads columns by name from the row the cursor is positioned on.
			CursorHelper helper = new CursorHelper(cursor);
			
			speakerPhotoUrl = helper.getString("photo_url");
			speakerKind = helper.getString("kind");
			speakerName = helper.getString("full_name");
			speakerOrg = helper.getString("organization");
			speakerTitle = helper.getString("job_title");
			speakerBio = helper.getString("bio");
			
			// Runs after speakerName is stored, because getTrackingTitle reads that field.
			trackView();
			
			for(FieldDescriptor descriptor : fieldDescriptors) {
				// Every descriptor gets the row helper and the above-content view; whether it adds
				// a row depends on the descriptor.
				descriptor.addAndBindView(
					parent,
					getGatheringDesign(),
					(ViewGroup) getAboveContentView(),
					helper,
					true);
			}

			// This hides the container when no descriptor added a row, and shows it otherwise.
			if (speakerFieldsView.getChildCount() == 0) {
				speakerFieldsView.setVisibility(View.GONE);
			} else {
				speakerFieldsView.setVisibility(View.VISIBLE);
			}
			
			// TextUtils.isEmpty treats null and "" alike, so either one hides the photo.
			if (TextUtils.isEmpty(speakerPhotoUrl)) {
				photoImageView.setVisibility(View.GONE);
			} else {
				photoImageView.setVisibility(View.VISIBLE);
				photoImageView.setImageURL(speakerPhotoUrl);
			}
			
			if (TextUtils.isEmpty(speakerKind)) {
				kindView.setVisibility(View.GONE);
			} else {
				kindView.setVisibility(View.VISIBLE);
				kindView.setText(speakerKind);
			}
			
			// The name is always set, even when null, unlike the optional views that hide
			// themselves.
			nameView.setText(speakerName);
			
			if (TextUtils.isEmpty(speakerOrg)) {
				organizationView.setVisibility(View.GONE);
			} else {
				organizationView.setVisibility(View.VISIBLE);
				organizationView.setText(speakerOrg);
			}
			
			if (TextUtils.isEmpty(speakerTitle)) {
				jobTitleView.setVisibility(View.GONE);
			} else {
				jobTitleView.setVisibility(View.VISIBLE);
				jobTitleView.setText(speakerTitle);
			}
			
			// Only null hides the bio, so an empty string still shows the web view, unlike the
			// isEmpty checks above.
			if(speakerBio != null) {
				bioView.setVisibility(View.VISIBLE);
				WebViews.displayContent(
					bioView,
					getGatheringDesign().prependFragmentStyles(speakerBio));
			} else {
				bioView.setVisibility(View.GONE);
			}
			
			// Clears the indeterminate progress indicator once every view is bound.
			setSupportProgressBarIndeterminateVisibility(false);
		}

		/**
		 * Left empty; the copied strings and bound views stay as they are when the loader resets.
		 */
		@Override
		public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		}
	}
	
	WebImageView photoImageView;
	TextView kindView;
	TextView nameView;
    TextView organizationView;
    TextView jobTitleView;
	WebView bioView;
    LinearLayout speakerFieldsView;
	
	/**
	 * Set from the "speaker_id" intent extra, defaulting to 0. Both loaders, the social fragment,
	 * the note path and the tracking path use it.
	 */
	long speakerId;
    /**
     * Filled in by onLoadFinishedWithRow and null until the first load completes.
     */
    String speakerPhotoUrl;
    String speakerKind;
    String speakerName;
    String speakerOrg;
    String speakerTitle;
    String speakerBio;

	public SpeakerActivity() {
		// Same arguments as SpeakerListActivity's constructor.
		super("speakers", false);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.speaker_view);
		
		photoImageView = (WebImageView) findViewById(R.id.speaker_image);
		kindView = (TextView) findViewById(R.id.speaker_kind);
        nameView = (TextView) findViewById(R.id.speaker_name);
        organizationView = (TextView) findViewById(R.id.speaker_organization);
        jobTitleView = (TextView) findViewById(R.id.speaker_job_title);
        speakerFieldsView = (LinearLayout) findViewById(R.id.speaker_fields);
        bioView = WebViews.setupWebView(this, R.id.speaker_bio);
		
		// Assigns a text color role to each header view, resolved against the gathering's colors.
		Map<TextView, ColorMap.TextColor> textColorMap = new HashMap<TextView, ColorMap.TextColor>();
		textColorMap.put(kindView, ColorMap.TextColor.TERTIARY);
		textColorMap.put(nameView, ColorMap.TextColor.PRIMARY);
		textColorMap.put(organizationView, ColorMap.TextColor.SECONDARY);
		textColorMap.put(jobTitleView, ColorMap.TextColor.TERTIARY);
		UI.setTextColors(getGatheringDesign().getColors(), textColorMap);
        
        UI.addInsetStyle(speakerFieldsView, getGatheringDesign().getColors());
		
        // Read before either loader is created, because both build their URIs from it.
        speakerId = getIntent().getLongExtra("speaker_id", 0);
		
		// All the intent extras are passed as loader arguments, though onCreateLoader does not
		// read them.
		Bundle args = getIntent().getExtras();
		getSupportLoaderManager().initLoader(
			generateLoaderId(),
			args,
			new SpeakerLoader(this, SpeakerListActivity.class));

		// The speaker's events, under the speakers feature's header; a tap opens the event.
		final StaticHeaderListView eventList = (StaticHeaderListView) findViewById(R.id.speaker_event_list);
		// Anonymous subclass bound to this speaker's events URI; it customizes the adapter, the
		// projection and the empty-result handling.
		final EventListLoader eventLoader = new EventListLoader(this, SpeakerProvider.getEventsUri(getActiveGathering().getId(), speakerId)) {
			@Override
			protected SimpleCursorAdapter createAdapter(Context context, int layout) {
				// Starts with a null cursor; the loader supplies one later.
				return new StaticHeaderListView.SimpleCursorAdapter(context, layout, null, SPEAKER_EVENT_DISPLAY_COLUMNS, EVENT_VIEW_IDS);
			}

			@Override
			protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
				super.prepareQuery(args, projection, selection, selectionArgs, sortOrder);
				// Adds the day_time column to the base class's projection.
				projection.add("day_time");
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				// Visibility is set before super, so a count of 0 hides the whole list, header
				// included.
				eventList.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
				super.onLoadFinished(loader, cursor);
			}
		};
		eventList.setHeaderAndBorder(getFeature(SpeakersFeature.class).getEventsHeader(), getGatheringDesign().getColors());
		eventList.setAdapter(eventLoader.getAdapter());
		// The adapter's row id is passed to onEventClicked.
		eventList.setOnItemClickListener((l, v, position, id) -> eventLoader.onEventClicked(id));
		// Null args, because the events URI was already fixed in the loader's constructor.
		getSupportLoaderManager().initLoader(generateLoaderId(), null, eventLoader);
		
		// Only add the fragment if at least one of activity feed and/or photos are turned on
		if (getFeatures().get("activity_feed").isEnabled() ||
			getFeatures().get("photos").isEnabled()) {
			
			// Used only when no fragment with the tag exists yet.
			Bundle bundle = new Bundle();
			String TAG = SocialUserListFragment.class.getSimpleName();
			// Looks up an existing fragment by its tag, so a recreated activity reuses that
			// instance and its arguments instead of building a new one.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
			
			if (fragment == null) {
				fragment = new SocialUserListFragment();
				bundle.putLong("userId", speakerId);
				bundle.putString("userKind", featureType);
				fragment.setArguments(bundle);
			}
			
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.social_list_fragment, fragment, TAG)
					.commit();
		}
    }

	/**
	 * Only delegates to the superclass.
	 */
	@Override
    protected void onStart() {
		super.onStart();
    }
    
	/**
	 * Only delegates to the superclass.
	 */
	@Override
    protected void onStop() {
        super.onStop();
    }
    
	@Override
    String getTrackingScreen() {
		// The feature type followed by "/show".
		return String.format("%s/show", featureType);
    }
    
	@Override
    String getTrackingTitle() {
		// Feature label, then the speaker name; before the load finishes, the name formats as
		// "null".
		return String.format("%s - %s", getFeature().getLabel(), speakerName);
    }
    
	@Override
    String getTrackingPath() {
		// Locale.US keeps the %d values in ASCII digits whatever the device locale is.
		return String.format(
				Locale.US, "/apps/%d/gatherings/%d/speakers/%d",
				2703,
				getActiveGathering().getId(),
				speakerId);
    }
    
	@Override
    public String getNoteTitle() {
		// Only the speaker name; a null name yields "null".
		return String.format("%s", speakerName);
    }
    
	@Override
    public String getNotePath() {
		// Feature type and speaker id, for example "<type>/42" when speakerId is 42.
		return String.format(Locale.US, "%s/%d", getFeature().getType(), speakerId);
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflates the speaker menu, then lets the superclass finish building the menu.
	    getMenuInflater().inflate(R.menu.speaker_menu, menu);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
}
