/*
 * Shows one meeting: its details and description, its surveys and its participants, each filled by
 * a loader started in onCreate. MeetingLoader fills the main meeting view, stores the location id
 * and whether it is mappable for the map menu item, and sets the share intent.
 * MeetingParticipantLoader scans the participants first. When exactly one exhibitor is present, it
 * fills a separate showcase panel and restarts two loaders for that exhibitor's attendees and
 * links; otherwise exhibitors appear as ordinary participant rows. The flag useExhibitorShowcase
 * is shared by that scan, the participant adapter's bindView and its data set observer, so it is
 * set before the cursor is swapped in.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.AttendeeListLoader;
import com.zenmebex.android.data.loaders.MemberListLoader;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.loaders.SpeakerListLoader;
import com.zenmebex.android.data.loaders.SurveyListLoader;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.ExhibitorLinkProvider;
import com.zenmebex.android.data.providers.MeetingProvider;
import com.zenmebex.android.descriptors.EmailFieldDescriptor;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.descriptors.LabeledTextFieldDescriptor;
import com.zenmebex.android.descriptors.PhoneFieldDescriptor;
import com.zenmebex.android.descriptors.TwitterFieldDescriptor;
import com.zenmebex.android.descriptors.WebsiteFieldDescriptor;
import com.zenmebex.android.fragments.AbstractExhibitorListFragment;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.SimpleViewAdapter;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.LinkManager;
import com.zenmebex.android.widget.MeetingParticipantViewGroup;
import com.zenmebex.android.widget.StaticHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feature screen for the "meetings" feature that holds its views, loader ids and per-load state
 * in package-level fields shared by the inner loader classes.
 */
public class MeetingActivity extends FeatureActivity {

    /**
     * Exhibitor contact fields for the showcase panel, in display order. Each descriptor targets
     * the R.id.exhibitor_fields container, which is emptied before these are added again on every
     * participant load.
     */
    static final List<FieldDescriptor> exhibitorFieldDescriptors = new ArrayList<>(5);

    static {
        exhibitorFieldDescriptors.add(new LabeledTextFieldDescriptor(
                "contact_name",
                R.string.label_contact_name,
                R.id.exhibitor_fields,
                true));
        exhibitorFieldDescriptors.add(new WebsiteFieldDescriptor(
                "website",
                R.string.label_website,
                R.id.exhibitor_fields,
                true));
        exhibitorFieldDescriptors.add(new EmailFieldDescriptor(
                "email",
                R.string.hint_email,
                R.id.exhibitor_fields,
                true));
        exhibitorFieldDescriptors.add(new PhoneFieldDescriptor(
                "telephone",
                R.string.label_phone,
                R.id.exhibitor_fields,
                true,
                0));
        exhibitorFieldDescriptors.add(new TwitterFieldDescriptor(
                "twitter",
                R.string.label_twitter,
                R.id.exhibitor_fields,
                true));
    }

    /**
     * Read from the "meeting_id" intent extra, defaulting to 0 when the extra is absent, and used
     * to build every provider URI in this class.
     */
    long meetingId;
    /**
     * Set by MeetingLoader when a meeting row arrives and passed to LocationActivity by the map
     * menu action.
     */
    long locationId;
    /**
     * Stays false until the meeting row loads, so the map item starts hidden until
     * invalidateOptionsMenu rebuilds the menu.
     */
    boolean isMappable;
    /**
     * Reserved once in onCreate, so each restartLoader call for a newly found exhibitor replaces
     * the load in the same slot instead of adding another.
     */
    int exhibitorAttendeeLoaderId;
    int exhibitorLinkListLoaderId;
    SimpleViewAdapter adapter;
    StaticHeaderListView participantListView;
    StaticHeaderListView exhibitorAttendeeList;
    StaticHeaderListView exhibitorLinkList;
    StaticHeaderListView surveyListView;
    WebView webview;
    ViewGroup exhibitorShowcaseView;
    ResourceCursorAdapter participantsAdapter;
    /**
     * Recomputed on each participant load. True only when the participant cursor holds exactly one
     * exhibitor row.
     */
    boolean useExhibitorShowcase = false;

    public MeetingActivity() {
        super("meetings", false);
    }

    /**
     * Builds the views and adapters, then starts the survey, meeting and participant loaders. The
     * two exhibitor loader ids are only reserved here, because those loaders need an exhibitor id
     * that is known only after the participant scan.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ColorMap colors = getGatheringDesign().getColors();
        Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();
        textColors.put(R.id.name, ColorMap.TextColor.PRIMARY);
        textColors.put(R.id.day_time, ColorMap.TextColor.SECONDARY);
        textColors.put(R.id.location, ColorMap.TextColor.TERTIARY);
        adapter = new SimpleViewAdapter(
                this, R.layout.meeting_view, colors, textColors, new String[]{"name", "day_time", "location_name", "description"},
                new int[]{R.id.name, R.id.day_time, R.id.location, R.id.description});
        // Called for each bound column. It returns false so the adapter's default binding still
        // sets the text, and for the location view it also attaches or clears a click handler.
        adapter.setViewBinder((view, cursor, columnIndex) -> {
            if (view.getId() == R.id.location) {
                String locationUrl = cursor.getString(cursor.getColumnIndex("location_url"));
                // A null URL sets a null listener, so a reused view does not keep the previous
                // location's link.
                view.setOnClickListener(locationUrl == null ? null : v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationUrl));
                    startActivity(intent);
                });
            }
            return false;
        });
        // Must run before the findViewById calls below, which look up views inside this layout.
        setContentView(adapter.getView());

        meetingId = getIntent().getLongExtra("meeting_id", 0);
        participantListView = (StaticHeaderListView) findViewById(R.id.participant_list);
        exhibitorShowcaseView = (ViewGroup) findViewById(R.id.exhibitor_showcase);
        exhibitorAttendeeList = (StaticHeaderListView) exhibitorShowcaseView.findViewById(R.id.attendee_list);
        exhibitorLinkList = (StaticHeaderListView) exhibitorShowcaseView.findViewById(R.id.link_list);
        surveyListView = (StaticHeaderListView) findViewById(R.id.survey_list);

        webview = WebViews.setupWebView(this, R.id.description);

        surveyListView.setHeaderAndBorder("Surveys", colors, R.drawable.icon_survey);
        surveyListView.setDividerColorOverride(colors.getColor("header"));
        // The survey loader is subclassed inline to hide the survey list when the meeting has no
        // surveys, then let the base class fill the adapter.
        SurveyListLoader surveyListLoader = new SurveyListLoader(
                this,
                getActiveGathering(),
                MeetingProvider.getSurveysUri(getActiveGathering().getId(), meetingId),
                0L,
                meetingId) {
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                surveyListView.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                super.onLoadFinished(loader, cursor);
            }
        };
        surveyListView.setAdapter(surveyListLoader.getAdapter());
        // A click hands the row id and this meeting's id to the loader, which handles opening the
        // survey.
        surveyListView.setOnItemClickListener((parent, view, position, id) -> surveyListLoader.onSurveyClicked(id, 0L, meetingId));
        UI.addInsetStyleWithBorder(surveyListView, colors, 1);
        UI.setTextColor(colors, (TextView) exhibitorShowcaseView.findViewById(R.id.exhibitor_name), ColorMap.TextColor.PRIMARY);

        // Starts with no cursor. MeetingParticipantLoader swaps the participant rows in once the
        // exhibitor scan has set useExhibitorShowcase.
        participantsAdapter = new ResourceCursorAdapter(this, R.layout.meeting_participant_list_item, null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View newView = super.newView(context, cursor, parent);
                UI.setTextColor(colors, (TextView) newView.findViewById(R.id.participant_role), ColorMap.TextColor.TERTIARY);
                UI.setTextColors(colors, newView, AttendeeListLoader.ATTENDEE_LIST_TEXT_COLORS);
                UI.setTextColors(colors, newView, AbstractExhibitorListFragment.EXHIBITOR_LIST_TEXT_COLORS);
                UI.setTextColors(colors, newView, MemberListLoader.MEMBER_LIST_TEXT_COLORS);
                UI.setTextColors(colors, newView, SpeakerListLoader.SPEAKER_LIST_TEXT_COLORS);
                return newView;
            }

            // Each row shows one section chosen by participant_kind. The columns bound differ per
            // kind, for example a speaker row binds role, kind, full_name, organization, job_title
            // and photo_url to the speaker section's views.
            public void bindView(View view, Context context, Cursor cursor) {
                MeetingParticipantViewGroup meetingParticipantViewGroup = ((MeetingParticipantViewGroup) view);
                CursorHelper cursorHelper = new CursorHelper(cursor);

                // the role label is moved into the section matching the participant kind
                final View roleLabel = meetingParticipantViewGroup.findViewById(R.id.participant_role);
                meetingParticipantViewGroup.removeView(roleLabel);
                // All sections are hidden first so that a reused row does not keep the section of
                // the kind it showed before. A kind not matched below leaves the row with no
                // visible section.
                meetingParticipantViewGroup.hideSections();

                switch (cursorHelper.getString("participant_kind")) {
                    case "attendee":
                        meetingParticipantViewGroup.attendeeSection.setVisibility(View.VISIBLE);
                        ((LinearLayout) meetingParticipantViewGroup.attendeeSection.findViewById(R.id.attendee_content)).addView(roleLabel, 0);
                        UI.bindSubViews(
                                MeetingActivity.this,
                                meetingParticipantViewGroup,
                                cursorHelper,
                                new String[]{"role", "full_name", "organization", "job_title", "photo_url"},
                                new int[]{R.id.participant_role, R.id.attendee_list_name, R.id.attendee_list_organization, R.id.attendee_list_job_title, R.id.attendee_image});
                        break;
                    case "speaker":
                        meetingParticipantViewGroup.speakerSection.setVisibility(View.VISIBLE);
                        ((LinearLayout) meetingParticipantViewGroup.speakerSection.findViewById(R.id.speaker_content)).addView(roleLabel, 0);
                        UI.bindSubViews(
                                MeetingActivity.this,
                                meetingParticipantViewGroup,
                                cursorHelper,
                                new String[]{"role", "kind", "full_name", "organization", "job_title", "photo_url"},
                                new int[]{R.id.participant_role, R.id.speaker_kind, R.id.speaker_name, R.id.speaker_organization, R.id.speaker_job_title, R.id.speaker_image});
                        break;
                    // The role label is still moved into the exhibitor section, but when the
                    // showcase is in use that section stays hidden, so the row shows nothing. The
                    // observer below hides the separator after such rows.
                    case "exhibitor":
                        ((LinearLayout) meetingParticipantViewGroup.exhibitorSection.findViewById(R.id.exhibitor_content)).addView(roleLabel, 0);
                        // exhibitors are listed here only when the showcase is not used
                        if (!useExhibitorShowcase) {
                            meetingParticipantViewGroup.exhibitorSection.setVisibility(View.VISIBLE);
                            UI.bindSubViews(
                                    MeetingActivity.this,
                                    meetingParticipantViewGroup,
                                    cursorHelper,
                                    new String[]{"role", "name", "icon_url", "location_name"},
                                    new int[]{R.id.participant_role, R.id.exhibitor_name, R.id.exhibitor_image, R.id.exhibitor_location});
                        }
                        break;
                    case "member":
                        meetingParticipantViewGroup.memberSection.setVisibility(View.VISIBLE);
                        ((LinearLayout) meetingParticipantViewGroup.memberSection.findViewById(R.id.member_content)).addView(roleLabel, 0);
                        UI.bindSubViews(
                                MeetingActivity.this,
                                meetingParticipantViewGroup,
                                cursorHelper,
                                new String[]{"role", "image_url", "full_name", "organization", "job_title"},
                                new int[]{R.id.participant_role, R.id.member_image, R.id.list_name, R.id.list_organization, R.id.list_job_title});
                        break;
                }
            }
        };

        // Runs when the adapter's data changes, for example after swapCursor. It walks the list's
        // child views and sets each separator's visibility from the row just before it.
        participantsAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // with the showcase, a separator line is shown only after a visible participant row
                if (useExhibitorShowcase) {
                    for (int i = 0; i < participantListView.getChildCount(); i++) {
                        View child = participantListView.getChildAt(i);
                        if (child.getId() == R.id.separator_line) {
                            // The previous child is treated as a LinearLayout wrapping the
                            // participant group. The separator is shown only if that group has a
                            // visible section.
                            child.setVisibility(((MeetingParticipantViewGroup) ((LinearLayout) participantListView.getChildAt(i - 1)).getChildAt(0)).hasVisibleSection() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        });
        // Opens the detail screen for the clicked participant's kind. The extra key is built from
        // the kind, so "speaker" gives "speaker_id" carrying the participant_id column.
        participantListView.setOnItemClickListener(new StaticHeaderListView.OnListItemClickListener() {
            public void onListItemClick(StaticHeaderListView l, View v, int position, long id) {
                Cursor cursor = (Cursor) l.getItemAtPosition(position);
                CursorHelper cursorHelper = new CursorHelper(cursor);
                Map<String, Class<?>> classMap = new HashMap<>(4);
                classMap.put("attendee", AttendeeActivity.class);
                classMap.put("exhibitor", ExhibitorActivity.class);
                classMap.put("member", MemberActivity.class);
                classMap.put("speaker", SpeakerActivity.class);
                String participantKind = cursorHelper.getString("participant_kind");
                Intent intent = new Intent(MeetingActivity.this, classMap.get(participantKind));
                intent.putExtra(String.format("%s_id", participantKind), cursorHelper.getLong("participant_id"));
                startActivity(intent);
            }
        });
        participantListView.setAdapter(participantsAdapter);

        UI.addInsetStyleWithBorder(participantListView, colors, 1);
        participantListView.setDividerColorOverride(colors.getColor("header"));

        UI.addInsetStyleWithBorder(exhibitorAttendeeList, colors, 1);
        exhibitorAttendeeList.setDividerColorOverride(colors.getColor("header"));
        UI.addInsetStyleWithBorder(exhibitorLinkList, colors, 1);
        exhibitorLinkList.setDividerColorOverride(colors.getColor("header"));

        // Each loader gets a fresh id from generateLoaderId. The intent extras are passed as args,
        // although the meeting and participant callbacks build their queries from fields instead.
        getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), surveyListLoader);
        getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), new MeetingLoader(this));
        getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), new MeetingParticipantLoader(this));

        // Reserved after the three initLoader calls and used only later by restartLoader in the
        // participant scan.
        exhibitorAttendeeLoaderId = generateLoaderId();
        exhibitorLinkListLoaderId = generateLoaderId();
    }

    /**
     * The map item is shown only when the loaded meeting's location is mappable. The share action
     * is set up on every menu build, and its intent is supplied by MeetingLoader.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meeting_menu, menu);
        menu.findItem(R.id.menu_action_map).setVisible(isMappable);
        setupShareMenuAction(menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The map action opens LocationActivity for the stored location id. Other items fall through
     * to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_map:
                Intent intent = new Intent(this, LocationActivity.class);
                intent.putExtra("location_id", locationId);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the single meeting row for meetingId and feeds it to the main SimpleViewAdapter.
     */
    private class MeetingLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        Context context;

        public MeetingLoader(Context context) {
            this.context = context;
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The location columns come from correlated subqueries on meetings.location_id. The
            // mappable subquery yields 1 when the location has a map_id above 0 or a non-null
            // address, and NULL otherwise or when there is no location.
            String[] projection = {
                    "meetings._id",
                    "meetings.name",
                    "day_time",
                    "description",
                    "(SELECT 1 FROM locations WHERE locations._id = meetings.location_id AND (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable",
                    "(SELECT _id FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_id",
                    "(SELECT name FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_name",
                    "(SELECT url FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_url"};

            return new CursorLoader(context, MeetingProvider.getContentUri(getActiveGathering().getId(), meetingId), projection, null, null, null);
        }

        /**
         * The cursor is swapped into the adapter even when it is empty. The location, the mappable
         * flag and the share intent are updated only when a first row exists.
         */
        public void onLoadFinished(Loader loader, Cursor cursor) {
            getGatheringDesign().getColors();
            adapter.swapCursor(cursor);

            if (cursor.moveToFirst()) {
                CursorHelper data = new CursorHelper(cursor);
                locationId = data.getLong("location_id");
                isMappable = data.getBoolean("mappable");

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "I'm attending " + data.getString("name") + " at " + getActiveGathering().getName());
                setShareIntent(intent);

                // Rebuilds the options menu so that onCreateOptionsMenu sees the new isMappable
                // value.
                invalidateOptionsMenu();
            }
        }

        public void onLoaderReset(Loader loader) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Loads the meeting's participants of every kind, decides whether the exhibitor showcase is
     * used, and hands the rows to participantsAdapter.
     */
    private class MeetingParticipantLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        private Context context;

        public MeetingParticipantLoader(Context context) {
            this.context = context;
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The projection is an empty array. The columns read later, such as participant_kind,
            // participant_id, _id, name, description and role, must be returned by the provider
            // for this URI.
            return new CursorLoader(
                    context,
                    MeetingProvider.getParticipantsContentUri(getActiveGathering().getId(), meetingId),
                    new String[0],
                    null,
                    null,
                    null);
        }

        /**
         * Worked cases: with kinds speaker, exhibitor, attendee, the single exhibitor fills the
         * showcase and the flag ends true. With speaker, exhibitor, exhibitor, the first exhibitor
         * fills the showcase, the second sets the flag to false, the panel is hidden and both
         * exhibitors are listed as rows.
         */
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            useExhibitorShowcase = false;
            CursorHelper cursorHelper = new CursorHelper(cursor);
            boolean seenExhibitor = false;
            // Rewinds the cursor so the scan covers every row whatever position the cursor was
            // left at.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                if (cursorHelper.getString("participant_kind").equals("exhibitor")) {
                    useExhibitorShowcase = !seenExhibitor;
                    // Only the first exhibitor row binds the showcase. A second exhibitor turns
                    // the showcase off so every exhibitor is listed in the participant rows.
                    if (useExhibitorShowcase) {
                        UI.bindSubViews(MeetingActivity.this, exhibitorShowcaseView, cursorHelper, new String[]{"name", "description"}, new int[]{R.id.exhibitor_name, R.id.exhibitor_description});
                        ViewGroup fields = (ViewGroup) findViewById(R.id.exhibitor_fields);
                        // Clears the field views added by the previous load so that a reload does
                        // not duplicate them.
                        fields.removeAllViews();
                        for (FieldDescriptor descriptor : exhibitorFieldDescriptors)
                            descriptor.addAndBindView(MeetingActivity.this, getGatheringDesign(), exhibitorShowcaseView, cursorHelper, false);
                        long exhibitorId = cursorHelper.getLong("_id");
                        // The restart uses new callbacks that carry this exhibitor's id, which
                        // replace the earlier callbacks in the same loader slot.
                        getSupportLoaderManager().restartLoader(exhibitorAttendeeLoaderId, null, new ExhibitorAttendeeLoader(exhibitorAttendeeList, exhibitorId));
                        getSupportLoaderManager().restartLoader(exhibitorLinkListLoaderId, null, new ExhibitorLinkListLoader(exhibitorLinkList, exhibitorId));
                    }
                    seenExhibitor = true;
                }
            }
            // Rewinds again so the adapter receives the cursor positioned before its first row.
            cursor.moveToPosition(-1);
            exhibitorShowcaseView.setVisibility(useExhibitorShowcase ? View.VISIBLE : View.GONE);
            // Swapped only after the flag is final, so bindView and the observer read the settled
            // value when the rows are bound.
            participantsAdapter.swapCursor(cursor);
        }

        public void onLoaderReset(Loader<Cursor> loader) {
            participantsAdapter.swapCursor(null);
        }
    }

    /**
     * Lists the attendees linked to one exhibitor in the showcase. It attaches itself to the given
     * list at construction and narrows the base attendee query by exhibitor_id.
     */
    class ExhibitorAttendeeLoader extends AttendeeListLoader {
        private StaticHeaderListView view;
        private long exhibitorId;

        public ExhibitorAttendeeLoader(StaticHeaderListView view, long exhibitorId) {
            super(MeetingActivity.this, AttendeeProvider.getExhibitorAttendeesUri(MeetingActivity.this.getActiveGathering().getId()));
            this.view = view;
            this.exhibitorId = exhibitorId;
            view.setAdapter(getAdapter());
            view.setOnItemClickListener(new StaticHeaderListView.OnListItemClickListener() {
                @Override
                public void onListItemClick(StaticHeaderListView list, View view, int position, long id) {
                    onAttendeeClicked(id);
                }
            });
        }

        /**
         * Uses the application context and the base class's attendee columns and view ids.
         * Attendee text colours are applied on every bind, before the base binding fills the text.
         */
        protected StaticHeaderListView.SimpleCursorAdapter createAdapter(Context context, int itemLayout) {
            return new StaticHeaderListView.SimpleCursorAdapter(
                    MeetingActivity.this.getApplicationContext(), itemLayout, null, ATTENDEE_DISPLAY_COLUMNS, ATTENDEE_VIEW_IDS) {
                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                    UI.setTextColors(MeetingActivity.this.getGatheringDesign().getColors(), view, AttendeeListLoader.ATTENDEE_LIST_TEXT_COLORS);
                    super.bindView(view, context, cursor);
                }
            };
        }

        /**
         * Keeps the base query and adds the exhibitor filter. The id is passed as a selection
         * argument rather than concatenated into the selection.
         */
        protected void prepareQuery(Bundle args, List<String> columns, List<String> selection, List<String> selectionArgs, List<String> sort) {
            super.prepareQuery(args, columns, selection, selectionArgs, sort);
            selection.add("exhibitor_id = ?");
            selectionArgs.add(String.valueOf(exhibitorId));
        }

        /**
         * Hides the showcase attendee list when the exhibitor has no attendees.
         */
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            view.setVisibility(cursor.getCount() == 0 ? View.GONE : View.VISIBLE);
            super.onLoadFinished(loader, cursor);
        }
    }

    /**
     * Lists the exhibitor's related links in the showcase. A click fetches the row's url through
     * LinkManager.
     */
    private class ExhibitorLinkListLoader extends SimpleCursorAdapterLoader {
        private StaticHeaderListView view;
        long exhibitorId;

        public ExhibitorLinkListLoader(StaticHeaderListView view, long exhibitorId) {
            super(MeetingActivity.this, R.layout.related_link_list_item, ExhibitorLinkProvider.getContentUri(MeetingActivity.this.getActiveGathering().getId()));
            this.view = view;
            this.exhibitorId = exhibitorId;
            view.setAdapter(getAdapter());
            // Created once per loader with the application's API endpoint and shared by every
            // click on this list.
            final LinkManager linkManager = new LinkManager(MeetingActivity.this, MeetingActivity.this.getGDApplication().getAPIEndpoint());
            view.setOnItemClickListener(new StaticHeaderListView.OnListItemClickListener() {
                public void onListItemClick(StaticHeaderListView l, View v, int position, long id) {
                    Cursor cursor = (Cursor) l.getItemAtPosition(position);
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    linkManager.fetchLinkUrl(url);
                }
            });
        }

        protected StaticHeaderListView.SimpleCursorAdapter createAdapter(Context context, int itemLayout) {
            return new StaticHeaderListView.SimpleCursorAdapter(context, itemLayout, null, new String[]{"name"}, new int[]{R.id.link_name}, 0) {
                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                    ColorMap colors = MeetingActivity.this.getGatheringDesign().getColors();
                    Map<Integer, ColorMap.TextColor> viewColors = new HashMap<>();
                    TextView textView = (TextView) view.findViewById(R.id.link_name);
                    // mutate() gives this row its own drawable state, so tinting it does not
                    // change other uses of the same resource.
                    Drawable drawable = MeetingActivity.this.getResources().getDrawable(R.drawable.icon_cloud, null).mutate();
                    drawable.setBounds(0, 0, 50, 50);
                    UI.setIconColor(colors, drawable, ColorMap.TextColor.ACTION);
                    textView.setCompoundDrawablePadding(Math.round(MeetingActivity.this.getResources().getDimension(R.dimen.super_padding)));
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    viewColors.put(R.id.link_name, ColorMap.TextColor.PRIMARY);
                    UI.setTextColors(MeetingActivity.this.getGatheringDesign().getColors(), view, viewColors);
                    super.bindView(view, context, cursor);
                }
            };
        }

        protected void prepareQuery(Bundle args, List<String> columns, List<String> selection, List<String> selectionArgs, List<String> sort) {
            // Selects only the _id, name and url columns. _id is required by cursor adapters, name
            // is shown in the row and url is read on click.
            columns.addAll(Arrays.asList("_id", "name", "url"));
            selection.add("exhibitor_id = ?");
            selectionArgs.add(String.valueOf(exhibitorId));
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Hides the link list when the exhibitor has no links.
            view.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
            super.onLoadFinished(loader, cursor);
        }

        /**
         * Supplies no custom view binder, so the adapter's default column binding is used after
         * the bindView styling above.
         */
        protected SimpleCursorAdapter.ViewBinder createViewBinder() {
            return null;
        }
    }
}
