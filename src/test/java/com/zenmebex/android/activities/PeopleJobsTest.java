package com.zenmebex.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.fragments.AttendeeProfileFragment;
import com.zenmebex.android.fragments.MemberProfileFragment;
import com.zenmebex.android.fragments.NoProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.zenmebex.android.activities.EventJobsTest.rows;
import static com.zenmebex.android.activities.EventJobsTest.tap;
import static com.zenmebex.android.activities.EventJobsTest.tapRow;
import static com.zenmebex.android.activities.EventJobsTest.texts;
import static com.zenmebex.android.Host.serverList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The people jobs, each from the program's start: the gathering opened and synced, then the feature as its menu button starts it. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    Application app;

    @Before
    public void openTheSummit() throws Exception {
        app = Host.start();
    }

    @After
    public void finish() throws Exception {
        Host.finish();
    }

    void signIn(String email, String password) throws Exception {
        Host.identify(app);
        Host.signIn(app, email, password);
        Host.openGathering(app, 1);
    }

    /** Starts a feature's screen with the Intent its menu button starts, Jane signed in unless someone is. */
    <T extends android.app.Activity> T open(String featureType) throws Exception {
        if (app.getActiveGathering() == null) signIn("jane@eventapp.example", "summit2024");
        Feature feature = app.getActiveGathering().getConfiguration().getFeatures().get(featureType);
        return start(new Intent(app, feature.getActivityClass()).putExtra("feature_id", feature.getId()).putExtra("feature_type", featureType));
    }

    <T extends android.app.Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked") Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    Intent next(android.app.Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static ListView list(android.support.v4.app.Fragment fragment) {
        return ((ListFragment) fragment).getListView();
    }

    /** The list of the tab page of the given kind, once its view exists. */
    static ListView page(android.support.v4.app.FragmentActivity activity, Class<?> kind) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getView() != null && ((ListFragment) f).getListAdapter() != null) return list(f);
        }
        return null;
    }

    static void search(android.app.Activity activity, String query) {
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, false);
    }

    /** Taps the row showing the text, with an app installed for what it should open, and checks what it started. */
    void opens(android.app.Activity activity, View root, String text, Intent expected) {
        install(expected, "com.example.handler");
        tap(root, text).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(text + ": " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), started);
        assertEquals(expected.getAction(), started.getAction());
        assertEquals(expected.getData(), started.getData());
    }

    static void set(Object object, String name, Object value) throws Exception {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** An app on the device that handles the intent. */
    void install(Intent intent, String packageName) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /** Applies the term filter's n-th term of its first category, as the filter screen does. */
    void filter(SearchableFilterableTabBarActivity<?> activity, int term, boolean apply) throws Exception {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_term_filter));
        Intent asked = next(activity, TermFilterActivity.class);
        TermFilterActivity screen = start(asked);
        ListView categories = ((ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.term_filter_fragment)).getListView();
        Host.await(() -> categories.getChildCount() > 0);
        ListView terms = (ListView) categories.getChildAt(0).findViewById(android.R.id.list);
        terms.performItemClick(terms.getChildAt(term), term, terms.getAdapter().getItemId(term));
        screen.findViewById(apply ? R.id.apply_filters_button : R.id.clear_filters_button).performClick();
        shadowOf(activity).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.settle(300);
    }

    @Test
    public void speakersAreListedSearchedAndShownWithContactsEventsAndFeed() throws Exception {
        SpeakerListActivity list = open("speakers");
        ListView speakers = list((android.support.v4.app.Fragment) list.searchActionObserver);
        Host.await(() -> speakers.getAdapter().getCount() == 2);
        assertTrue(rows(speakers), rows(speakers).matches(".*Ada Byron.*Ravi Patel.*"));
        search(list, "ravi");
        Host.await(() -> speakers.getAdapter().getCount() == 1);
        tapRow(speakers, "Ravi Patel");
        SpeakerActivity ravi = start(next(list, SpeakerActivity.class));
        Host.await(() -> ravi.speakerName != null);
        opens(ravi, ravi.speakerFieldsView, "example.org/in/ravi", new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/in/ravi")));

        SpeakerActivity ada = start(new Intent(app, SpeakerActivity.class).putExtra("speaker_id", 201L));
        Host.await(() -> ada.speakerName != null && texts(ada.findViewById(R.id.speaker_event_list)).contains("Cloud Workshop"));
        String screen = texts(ada.getWindow().getDecorView());
        for (String part : new String[]{"keynote", "Ada Byron", "Analytical Engines", "Chief Scientist", "+1 555 0101", "Sessions", "Opening Keynote"}) {
            assertTrue(part + " in " + screen, screen.contains(part));
        }
        assertEquals(View.VISIBLE, ada.photoImageView.getVisibility());
        assertEquals(View.VISIBLE, ada.bioView.getVisibility());
        opens(ada, ada.speakerFieldsView, "ada@speakers.example", new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "ada@speakers.example", null)));
        opens(ada, ada.speakerFieldsView, "example.org/ada", new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/ada")));
        opens(ada, ada.speakerFieldsView, "adabyron", new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/adabyron")));
        tap(ada.speakerFieldsView, "+1 555 0101").performClick();
        next(ada, com.zenmebex.android.widget.ConfirmationActivity.class);
        tap(ada.findViewById(R.id.speaker_event_list), "Cloud Workshop").performClick();
        assertEquals(403L, next(ada, EventActivity.class).getLongExtra("event_id", 0));
        assertNotNull(ada.getSupportFragmentManager().findFragmentById(R.id.social_list_fragment));
    }

    @Test
    public void attendeesAreGroupedSearchedFilteredAndOneIsShownAndWrittenTo() throws Exception {
        AttendeeListActivity list = open("attendees");
        Host.await(() -> list.tabLayout.getTabCount() == 1 && page(list, AttendeeListActivity.PagedAttendeeListFragment.class) != null
                && page(list, AttendeeListActivity.PagedAttendeeListFragment.class).getAdapter().getCount() > 0);
        assertEquals("Organization", list.tabLayout.getTabAt(0).getText().toString());
        ListView everyone = page(list, AttendeeListActivity.PagedAttendeeListFragment.class);
        assertTrue(rows(everyone), rows(everyone).matches(".*Contoso.*Omar Haddad.*Fabrikam.*Lee Chen.*Northwind.*Jane Doe.*"));

        search(list, "omar");
        ListView results = list(list.searchFragment);
        Host.await(() -> results.getAdapter().getCount() == 1);
        filter(list, 0, true);
        Host.await(() -> results.getAdapter().getCount() == 0);
        filter(list, 0, false);
        Host.await(() -> results.getAdapter().getCount() == 1);
        search(list, "jane");
        Host.await(() -> rows(results).contains("Jane Doe"));
        tapRow(results, "Jane Doe");
        AttendeeActivity jane = start(next(list, AttendeeActivity.class));
        Host.await(() -> jane.attendeeName != null && jane.linkListView.getVisibility() == View.VISIBLE);
        String screen = texts(jane.getWindow().getDecorView());
        for (String part : new String[]{"Northwind", "Engineer", "jane@eventapp.example", "+1 555 0111", "Interests", "Cloud", "@janedoe", "Links", "Blog"}) {
            assertTrue(part + " in " + screen, screen.contains(part));
        }
        opens(jane, jane.findViewById(R.id.attendee_fields), "example.org/jane", new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/jane")));
        jane.onOptionsItemSelected(shadowOf(jane).getOptionsMenu().findItem(R.id.menu_action_message));
        Intent message = next(jane, MessageSendActivity.class);
        assertEquals(101L, message.getLongExtra("author_id", 0));
        assertEquals("attendee", message.getStringExtra("author_kind"));
    }

    @Test
    public void membersAreListedSearchedAndOneIsShown() throws Exception {
        MemberListActivity list = open("members");
        Host.await(() -> list.tabLayout.getTabCount() == 1);
        Host.await(() -> page(list, MemberListActivity.PagedMemberListFragment.class) != null
                && rows(page(list, MemberListActivity.PagedMemberListFragment.class)).matches(".*Globex.*Mei Lin.*Northwind.*Jane Doe.*"));
        assertEquals("Organization", list.tabLayout.getTabAt(0).getText().toString());
        search(list, "mei");
        ListView results = list(list.searchFragment);
        Host.await(() -> results.getAdapter().getCount() == 1);
        search(list, "");
        filter(list, 0, true);
        Host.await(() -> results.getAdapter().getCount() == 1 && rows(results).contains("Jane Doe"));
        filter(list, 0, false);
        search(list, "mei");
        Host.await(() -> results.getAdapter().getCount() == 1 && rows(results).contains("Mei Lin"));
        tapRow(results, "Mei Lin");
        MemberActivity mei = start(next(list, MemberActivity.class));
        Host.await(() -> mei.memberName != null);
        String screen = texts(mei.getWindow().getDecorView());
        for (String part : new String[]{"Mei Lin", "Globex", "Director", "Chicago", "Nov 02, 1979"}) {
            assertTrue(part + " in " + screen, screen.contains(part));
        }
    }

    @Test
    public void exhibitorsAreTabbedByCategoryAndOneIsShownUnfavouritedAndFavourited() throws Exception {
        ExhibitorListActivity list = open("exhibitors");
        Host.await(() -> list.tabLayout.getTabCount() == 1 && page(list, ExhibitorListActivity.PagedExhibitorListFragment.class) != null
                && page(list, ExhibitorListActivity.PagedExhibitorListFragment.class).getAdapter().getCount() == 2);
        assertEquals("Booth type", list.tabLayout.getTabAt(0).getText().toString());
        ListView booths = page(list, ExhibitorListActivity.PagedExhibitorListFragment.class);
        assertTrue(rows(booths), rows(booths).matches(".*Gold Sponsors.*Acme Cloud.*Startups.*Tiny Robots.*"));
        search(list, "robot");
        ListView results = list(list.searchFragment);
        Host.await(() -> results.getAdapter().getCount() == 1);
        search(list, "");
        filter(list, 0, true);
        Host.await(() -> results.getAdapter().getCount() == 1 && rows(results).contains("Acme Cloud"));
        tapRow(results, "Acme Cloud");
        ExhibitorActivity acme = start(next(list, ExhibitorActivity.class));
        Host.await(() -> acme.loaded && texts(acme.findViewById(R.id.exhibitor_video_list)).contains("Keynote replay")
                && texts(acme.findViewById(R.id.exhibitor_attendee_list)).contains("Sam Rivera"));
        String screen = texts(acme.getWindow().getDecorView());
        for (String part : new String[]{"Acme Cloud", "Gold", "Booth 12", "hello@acme.example", "+1 555 0801", "Staff", "Product sheet", "Videos"}) {
            assertTrue(part + " in " + screen, screen.contains(part));
        }
        assertEquals(View.VISIBLE, acme.findViewById(R.id.exhibitor_body).getVisibility());
        opens(acme, acme.findViewById(R.id.exhibitor_fields), "example.org/acme", new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/acme")));
        tap(acme.findViewById(R.id.exhibitor_view), "Booth 12").performClick();
        assertEquals(3L, next(acme, LocationActivity.class).getLongExtra("location_id", 0));
        tap(acme.findViewById(R.id.exhibitor_attendee_list), "Sam Rivera").performClick();
        assertEquals(111L, next(acme, AttendeeActivity.class).getLongExtra("attendee_id", 0));
        tap(acme.findViewById(R.id.exhibitor_video_list), "Keynote replay").performClick();
        assertEquals(1001L, next(acme, VideoActivity.class).getLongExtra("video_id", 0));

        MenuItem favorite = shadowOf(acme).getOptionsMenu().findItem(R.id.menu_action_favorite);
        assertEquals(app.getString(R.string.event_unfavorite), favorite.getTitle().toString());
        acme.onOptionsItemSelected(favorite);
        Host.fireAlarms();
        Host.await(() -> !serverList("favorited_exhibitors").contains("\"exhibitor_id\":801"));
        Host.await(() -> "Favorite".equals(shadowOf(acme).getOptionsMenu().findItem(R.id.menu_action_favorite).getTitle().toString()));
        acme.onOptionsItemSelected(shadowOf(acme).getOptionsMenu().findItem(R.id.menu_action_favorite));
        Host.fireAlarms();
        Host.await(() -> serverList("favorited_exhibitors").contains("\"exhibitor_id\":801"));
    }

    @Test
    public void theLeaderboardRanksAttendeesByBadgesAndItsMenuOpensTheBadges() throws Exception {
        LeaderboardActivity board = open("gaming");
        ListView players = list(board.searchFragment);
        Host.await(() -> players.getAdapter().getCount() > 0);
        assertTrue(rows(players), rows(players).matches(".*Jane Doe.*2 Badges.*Omar Haddad.*1 Badge.*"));
        search(board, "omar");
        Host.await(() -> players.getAdapter().getCount() == 1);
        board.onOptionsItemSelected(shadowOf(board).getOptionsMenu().findItem(R.id.menu_action_badges));
        BadgeListActivity badges = start(next(board, BadgeListActivity.class));
        ListView list = list(badges.getSupportFragmentManager().findFragmentById(R.id.badge_list_fragment));
        Host.await(() -> list.getAdapter().getCount() == 2);
        assertTrue(rows(list), rows(list).matches(".*Early Bird.*Checked in before 9 am.*Networker.*Scanned five leads.*"));
    }

    @Test
    public void theProfileShowsTheMembersOwnProfile() throws Exception {
        ProfileActivity profile = open("profile");
        Host.await(() -> profile.getSupportFragmentManager().findFragmentById(R.id.profile_fragment) instanceof MemberProfileFragment
                && texts(profile.getWindow().getDecorView()).contains("Northwind"));
        String screen = texts(profile.getWindow().getDecorView());
        for (String part : new String[]{"Jane", "Engineer", "Boston", "jane@eventapp.example"}) {
            assertTrue(part + " in " + screen, screen.contains(part));
        }
    }

    @Test
    public void anAttendeeProfileShowsItsCustomFieldsAndOffersTheLinkedInImportWhereAllowed() throws Exception {
        // A configuration whose features depend on the attendee profile only, with custom fields and the import allowed.
        signIn("jane@eventapp.example", "summit2024");
        com.zenmebex.android.data.configuration.GatheringConfiguration configuration = app.getActiveGathering().getConfiguration();
        configuration.getFeatures().get("members").getResources().remove("member_profile");
        set(configuration, "dependentResources", null);
        set(configuration.getFeatures().get("profile"), "custom_fields", configuration.getFeatures().get("attendees").getCustomFields());
        set(configuration.getFeatures().get("profile"), "allow_linkedin_import", true);
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/in/")).setPackage("com.linkedin.android"), "com.linkedin.android");

        ProfileActivity profile = open("profile");
        Host.await(() -> profile.getSupportFragmentManager().findFragmentById(R.id.profile_fragment) instanceof AttendeeProfileFragment
                && texts(profile.getWindow().getDecorView()).contains("@janedoe"));
        String screen = texts(profile.getWindow().getDecorView());
        for (String part : new String[]{"Dr. Jane Doe", "Northwind", "Interests", "Cloud", "Twitter handle"}) assertTrue(part + " in " + screen, screen.contains(part));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("com.linkedin.android", shadowOf(profile).getNextStartedActivity().getPackage());
    }

    @Test
    public void anEditedMemberProfileWithANewPhotoIsUploadedAndShown() throws Exception {
        ProfileActivity profile = open("profile");
        Host.await(() -> texts(profile.getWindow().getDecorView()).contains("Engineer"));
        profile.onOptionsItemSelected(shadowOf(profile).getOptionsMenu().findItem(R.id.menu_action_edit));
        MemberProfileEditActivity edit = start(next(profile, MemberProfileEditActivity.class));
        Host.await(() -> "Edit Profile".equals(edit.getTitle().toString()));
        EditText jobTitle = null;
        for (View field : edit.getWindow().getDecorView().getTouchables()) {
            if (field instanceof EditText && ((EditText) field).getText().toString().equals("Engineer")) jobTitle = (EditText) field;
        }
        jobTitle.setText("Principal Engineer");
        edit.findViewById(R.id.photo_selection_button).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        File photo = new File(Environment.getExternalStorageDirectory(), "ImageTmp/me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(picker, android.app.Activity.RESULT_OK, null);
        edit.onOptionsItemSelected(shadowOf(edit).getOptionsMenu().findItem(R.id.menu_action_save));
        Host.await(edit::isFinishing);
        String stored = serverList("member_profile");
        assertTrue(stored, stored.contains("Principal Engineer") && stored.contains(".jpg"));

        ProfileActivity shown = open("profile");
        Host.await(() -> texts(shown.getWindow().getDecorView()).contains("Principal Engineer"));
    }

    @Test
    public void commentingWithoutAProfileAsksToCreateOne() throws Exception {
        signIn("omar@eventapp.example", "booth2024");
        EventActivity event = start(new Intent(app, EventActivity.class).putExtra("event_id", 401L));
        Host.await(() -> event.eventName != null);
        event.findViewById(R.id.send_button).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ProfileActivity profile = start(next(event, ProfileActivity.class));
        Host.settle(300);
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.profile_fragment) instanceof NoProfileFragment);
    }

    @Test
    public void theQrScreenShowsTheUsersLeadCodeForScanners() throws Exception {
        QrActivity qr = open("qr");
        assertEquals("Scan a badge or a session code.", texts(qr.findViewById(R.id.qr_help_text)).replace(" / ", ""));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("LEAD-101", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }
}
