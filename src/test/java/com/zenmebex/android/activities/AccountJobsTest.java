package com.zenmebex.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmebex.android.Application;
import com.zenmebex.android.Host;
import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, languages, terms, app lead, gathering list, login, registration, password, unlock, deep links. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    static final URI IDENTITIES = URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/identities");
    Application app;
    Locale locale = Locale.getDefault();
    /** Each request the app sends ("METHOD path Accept-Language"); paths ending in a failing entry fail as if offline. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    final Set<String> failing = new CopyOnWriteArraySet<>();

    @Before
    public void start() {
        app = Host.start();
        OkHttpClient http = ReflectionHelpers.<OkHttpClient>callStaticMethod(Endpoint.class, "createHttpClient").newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            requests.add(request.method() + " " + request.url().encodedPath() + " " + request.header("Accept-Language"));
            for (String path : failing) if (request.url().encodedPath().endsWith(path)) throw new IOException("offline");
            return chain.proceed(request);
        }).build();
        ReflectionHelpers.setField(app, "endpoint", ReflectionHelpers.callConstructor(Endpoint.class,
                ClassParameter.from(String.class, Application.CLIENT_AUTHENTICATION), ClassParameter.from(OkHttpClient.class, http)));
    }

    @After
    public void restoreLocale() throws Exception {
        Host.finish(); // what the screens still load reaches them while this test's app is there
        Locale.setDefault(locale);
    }

    void prefer(String... keys) {
        PreferencesHelper preferences = app.getPreferences();
        for (String key : keys) preferences.put(key, true);
        preferences.commit();
    }

    void pastFirstScreens() {
        prefer("language_chosen", "has_accepted_terms", "app_lead_submitted");
    }

    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    ActivityController<MainActivity> main(long gatheringId) {
        Intent intent = new Intent(app, MainActivity.class);
        if (gatheringId != 0) intent.putExtra("gathering_id", gatheringId);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static String next() throws Exception {
        Intent intent = Host.settle(8000);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogTitle() {
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static <T> T server(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StandInServer.class, "api"), field);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tappable row of the gathering list that shows the name. */
    static View row(ViewGroup sections, String name) {
        ArrayList<View> found = new ArrayList<>();
        sections.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() != R.id.gathering_name || !((TextView) view).getText().toString().equals(name)) continue;
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view;
        }
        return null;
    }

    @Test
    public void firstLaunchIdentifiesLoadsRoutesInOrderRetriesAndTheNextLaunchReusesBoth() throws Exception {
        failing.add("identities");
        main(0);
        Host.await(() -> dialog() != null);
        AlertDialog identificationFailed = dialog();
        failing.clear();
        failing.add("configuration");
        clickPositive(identificationFailed);
        Host.await(() -> dialog() != null && dialog() != identificationFailed);
        assertTrue(app.getIdentification().isIdentified());
        failing.clear();
        clickPositive(dialog());
        assertEquals(".activities.LanguageSelectionActivity", next());

        String[] passed = {"language_chosen", "has_accepted_terms", "app_lead_submitted"};
        String[] screens = {".activities.TermsOfServiceActivity", ".activities.AppLeadActivity", ".activities.GatheringListActivity"};
        for (int i = 0; i < passed.length; i++) {
            prefer(passed[i]);
            main(0);
            assertEquals(screens[i], next());
        }

        // The next start: the stored identification, and offline the cached configuration.
        ReflectionHelpers.setField(ReflectionHelpers.getField(app, "appConfigurationLoader"), "appConfiguration", null);
        requests.clear();
        failing.add("configuration");
        main(0);
        assertEquals(".activities.GatheringListActivity", next());
        assertTrue(requests.toString().contains("GET /apps/YOUR_APP_ID/configuration"));
        assertFalse(requests.toString().contains("identities"));

        // Then the required login, and a single-gathering app opens its gathering's home.
        failing.clear();
        JsonObject sample = server("app");
        sample.addProperty("authentication_required", true);
        sample.addProperty("multi_gathering", false);
        app.reloadConfiguration();
        Host.await(() -> app.getAppConfiguration().isAuthenticationRequired());
        main(0);
        assertEquals(".activities.VisitorIdentificationActivity", next());
        Host.signIn(app, "jane@eventapp.example", "summit2024");
        main(0);
        assertEquals(".activities.HomeActivity", next());
        assertEquals(1L, app.getActiveGathering().getId());
    }

    @Test
    public void aChosenLanguageIsStoredSentAndTheConfigurationReloaded() throws Exception {
        Host.identify(app);
        Activity screen = open(new Intent(app, LanguageSelectionActivity.class));
        Button done = screen.findViewById(R.id.done_button);
        assertFalse(done.isEnabled());
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals("Deutsch", list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        assertTrue(done.isEnabled());
        assertTrue(ticked(list, 0) && !ticked(list, 1)); // Deutsch, now first
        done.performClick();

        assertEquals("de", app.getPreferences().getString("selected_languages"));
        assertEquals("de", Locale.getDefault().getLanguage());
        Host.await(() -> requests.contains("GET /apps/YOUR_APP_ID/configuration de"));
        assertEquals(".activities.MainActivity", next());
        assertTrue(ticked(open(new Intent(app, LanguageSelectionActivity.class)).findViewById(android.R.id.list), 0));
    }

    /** Whether the list, laid out again, shows the row ticked. */
    static boolean ticked(ListView list, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((android.widget.Checkable) list.getChildAt(row)).isChecked();
    }

    @Test
    public void theTermsAreShownCancelKeepsTheUserThereAcceptGoesOn() throws Exception {
        Host.identify(app);
        prefer("language_chosen");
        TermsOfServiceActivity terms = (TermsOfServiceActivity) open(new Intent(app, TermsOfServiceActivity.class));
        Host.await(() -> text(terms, R.id.terms_text_view).contains("behave kindly"));
        terms.onCancel(null);
        Intent again = Host.settle(8000);
        assertEquals(TermsOfServiceActivity.class.getName(), again.getComponent().getClassName());
        ((TermsOfServiceActivity) open(again)).onAccept(null);
        assertEquals(".activities.MainActivity", next());
        main(0);
        assertEquals(".activities.AppLeadActivity", next());
    }

    @Test
    public void theAppLeadIsSubmittedAndMainGoesOnBackCancels() throws Exception {
        Host.identify(app);
        prefer("language_chosen", "has_accepted_terms");
        ActivityController<MainActivity> main = main(0);
        Intent intent = Host.settle(8000);
        AppLeadActivity back = (AppLeadActivity) open(intent);
        assertEquals("Stay in touch\nTell us who you are.", text(back, R.id.header_text));
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(app.isPendingRequiredAppLeadSubmission());

        AppLeadActivity lead = (AppLeadActivity) open(intent);
        ((EditText) lead.findViewById(R.id.first_name_edit_text)).setText("Ann");
        lead.findViewById(R.id.submit_button).performClick();
        assertFalse(lead.isFinishing());
        ((EditText) lead.findViewById(R.id.email_edit_text)).setText("ann@eventapp.example");
        lead.findViewById(R.id.submit_button).performClick();
        Host.await(lead::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lead).getResultCode());
        JsonObject received = AccountJobsTest.<List<JsonObject>>server("outbox").get(0);
        assertEquals("Ann", received.get("first_name").getAsString());

        main.pause();
        main.get().onActivityResult(1, Activity.RESULT_OK, null);
        main.resume();
        assertEquals(".activities.GatheringListActivity", next());
    }

    @Test
    public void theGatheringListShowsTheSectionsOpensEachKindOffersItsMenuAndRefreshes() throws Exception {
        Host.identify(app);
        pastFirstScreens();
        GatheringListActivity list = (GatheringListActivity) open(new Intent(app, GatheringListActivity.class));
        ViewGroup sections = list.findViewById(R.id.gathering_sections);
        assertEquals(2, sections.getChildCount());
        assertEquals("Members only", ((TextView) sections.getChildAt(1).findViewById(R.id.section_label)).getText().toString());
        View partnerDay = row(sections, "Partner Day");
        assertEquals(View.VISIBLE, partnerDay.findViewById(R.id.gathering_icon).getVisibility());
        assertEquals(2, ((TextView) partnerDay.findViewById(R.id.mini_date_day)).getText().length());
        assertEquals(app.getAppConfiguration().getGathering(2).getGatheringDays(), ((TextView) partnerDay.findViewById(R.id.gathering_days)).getText().toString());
        assertEquals(View.GONE, row(sections, "Sample Summit").findViewById(R.id.mini_date).getVisibility());

        String[][] taps = {{"Sample Summit", ".activities.HomeActivity"}, {"Partner Day", ".activities.GatheringUnlockActivity"},
                {"Members Retreat", ".activities.LoginRegistrationActivity"}};
        for (String[] tap : taps) {
            row(sections, tap[0]).performClick();
            Intent intent = Host.settle(8000);
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            open(intent);
            assertEquals(tap[1], next());
        }

        Menu menu = shadowOf(list).getOptionsMenu();
        list.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.login_button).isVisible() && menu.findItem(R.id.language_selection_button).isVisible());
        assertFalse(menu.findItem(R.id.logout_button).isVisible());
        list.onOptionsItemSelected(menu.findItem(R.id.login_button));
        assertEquals(".activities.VisitorIdentificationActivity", next());
        list.onOptionsItemSelected(menu.findItem(R.id.language_selection_button));
        assertEquals(".activities.LanguageSelectionActivity", next());

        // A changed configuration redraws the list; a gathering without self-registration asks for the login.
        JsonObject sample = server("app");
        sample.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("gatherings").get(0).getAsJsonObject().addProperty("name", "Sample Summit II");
        JsonObject retreat = sample.getAsJsonArray("sections").get(1).getAsJsonObject().getAsJsonArray("gatherings").get(0).getAsJsonObject();
        retreat.remove("self_registration_required");
        retreat.remove("icon_url");
        app.reloadConfiguration();
        Host.await(() -> row(sections, "Sample Summit II") != null);
        assertEquals(View.VISIBLE, row(sections, "Members Retreat").findViewById(R.id.default_gathering_icon).getVisibility());
        assertEquals(View.GONE, row(sections, "Members Retreat").findViewById(R.id.gathering_icon).getVisibility());
        row(sections, "Members Retreat").performClick();
        open(Host.settle(8000));
        assertEquals(".activities.VisitorIdentificationActivity", next());

        Host.signIn(app, "jane@eventapp.example", "summit2024");
        list.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.logout_button).isVisible());
        assertFalse(menu.findItem(R.id.login_button).isVisible());
        list.onOptionsItemSelected(menu.findItem(R.id.logout_button));
        assertTrue(app.isAuthenticated());
        clickPositive(dialog());
        assertFalse(app.getIdentification().isIdentified());
        assertEquals(".activities.MainActivity", next());
    }

    @Test
    public void loginChecksThePasswordAuthenticatesAndRegistersAndOAuthReturnsThroughTheScheme() throws Exception {
        Host.identify(app);
        VisitorIdentificationActivity login = (VisitorIdentificationActivity) open(new Intent(app, VisitorIdentificationActivity.class));
        login.emailEditText.setText("jane@eventapp.example");
        login.passwordEditText.setText("wrong");
        login.loginButton.performClick();
        Host.await(() -> dialog() != null);
        assertEquals(app.getString(R.string.login_failed), dialogTitle());
        assertFalse(app.isAuthenticated());
        login.passwordEditText.setText("summit2024");
        login.loginButton.performClick();
        Host.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("jane@eventapp.example", app.getIdentification().getLogin());
        Host.await(() -> AccountJobsTest.<Map<?, ?>>server("pushTokens").containsKey("user:jane@eventapp.example"));

        app.identified(app.getAPIEndpoint().identify(IDENTITIES));
        VisitorIdentificationActivity links = (VisitorIdentificationActivity) open(new Intent(app, VisitorIdentificationActivity.class).putExtra("gathering_id", 3L));
        links.requestPasswordButton.performClick();
        assertEquals(".activities.PasswordRequestActivity", next());
        links.registerButton.performClick();
        assertEquals(".activities.LoginRegistrationActivity", next());
        ViewGroup providers = links.findViewById(R.id.oauth_buttons);
        providers.getChildAt(providers.getChildCount() - 1).performClick();
        Uri authorize = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("sampleevents://oauth.login/apps/2703/providers/1", authorize.getQueryParameter("redirect_uri"));

        // The provider's page signs in and redirects to the app's scheme.
        String redirect = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(authorize.toString()).build()).execute().header("Location");
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).setClass(app, CustomSchemeActivity.class));
        assertEquals(".activities.MainActivity", next());
        assertEquals("jane@eventapp.example", app.getIdentification().getLogin());
    }

    @Test
    public void aMalformedOrUnknownOAuthRedirectReturnsToMainOnce() throws Exception {
        Host.identify(app);
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("sampleevents://oauth.login/apps/2703/providers?code=1")).setClass(app, CustomSchemeActivity.class));
        assertEquals(".activities.MainActivity", next());
        assertNull(Host.settle(1000));
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("sampleevents://oauth.login/apps/2703/providers/9?code=1")).setClass(app, CustomSchemeActivity.class));
        assertEquals(".activities.MainActivity", next());
    }

    @Test
    public void registrationChecksTheFieldsPostsAndPrefillsTheLogin() throws Exception {
        Host.identify(app);
        pastFirstScreens();
        ActivityController<MainActivity> main = main(3);
        LoginRegistrationActivity form = (LoginRegistrationActivity) open(Host.settle(8000));
        form.emailTextView.setText("kim@eventapp.example");
        form.firstNameTextView.setText("K");
        form.lastNameTextView.setText("Lee");
        form.submitButton.performClick();
        assertNotNull(form.firstNameTextView.getError());
        form.firstNameTextView.setText("Kim");
        form.submitButton.performClick();
        Host.await(() -> dialog() != null);
        assertEquals(app.getString(R.string.login_registration_succeeded), dialogTitle());
        assertEquals(1, requests.stream().filter(r -> r.startsWith("POST /gatherings/3/registrations")).count());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("kim@eventapp.example", result.getCharSequenceExtra("registered_email").toString());

        main.get().onActivityResult(2, Activity.RESULT_OK, result);
        VisitorIdentificationActivity login = (VisitorIdentificationActivity) open(Host.settle(8000));
        assertEquals("kim@eventapp.example", login.emailEditText.getText().toString());
        assertEquals(3L, login.getIntent().getLongExtra("gathering_id", 0));
    }

    @Test
    public void aPasswordRequestShowsWhatTheServerAnswers() throws Exception {
        Host.identify(app);
        PasswordRequestActivity screen = (PasswordRequestActivity) open(new Intent(app, PasswordRequestActivity.class));
        screen.emailEditText.setText("nobody@eventapp.example");
        screen.sendPasswordButton.performClick();
        Host.await(screen.sendPasswordButton::isEnabled);
        assertEquals(app.getString(R.string.password_reset_failed), screen.messageView.getText().toString());
        screen.emailEditText.setText("jane@eventapp.example");
        screen.sendPasswordButton.performClick();
        Host.await(() -> screen.messageView.getText().toString().equals(app.getString(R.string.password_reset_succeeded)));
        assertEquals("jane@eventapp.example", AccountJobsTest.<List<JsonObject>>server("outbox").get(0).get("email").getAsString());
    }

    @Test
    public void theRightCodeUnlocksAndOpensTheGatheringAWrongOneOrNoAnswerFails() throws Exception {
        Host.identify(app);
        pastFirstScreens();
        ActivityController<MainActivity> main = main(2);
        GatheringUnlockActivity unlock = (GatheringUnlockActivity) open(Host.settle(8000));
        unlock.unlockField.setText("ROSES1");
        unlock.codeSubmitButton.performClick();
        Host.await(() -> dialog() != null);
        assertEquals(app.getString(R.string.unlock_failed), dialogTitle());
        dialog().dismiss();
        new GatheringUnlockActivity.UnlockTask(unlock).onPostExecute(null);
        assertEquals(app.getString(R.string.unlock_failed), dialogTitle());

        unlock.unlockField.setText("GARDEN7");
        unlock.codeSubmitButton.performClick();
        Host.await(unlock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertTrue(app.getAppConfiguration().getGathering(2).isAccessible());
        main.get().onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(".activities.HomeActivity", next());
        assertEquals(2L, app.getActiveGathering().getId());
    }

    @Test
    public void aDeepLinkLoadsTheConfigurationFirstAndOpensTheFeatureOrElseTheHome() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW).setClass(app, CustomSchemeActivity.class);
        open(link.setData(Uri.parse("sampleevents://open.uri/apps/YOUR_APP_ID/gatherings/1/infos")));
        assertEquals(".activities.MainActivity", next());
        assertNull(Host.settle(1000));

        app.identified(app.getAPIEndpoint().identify(IDENTITIES));
        assertFalse(app.isAppConfigurationLoaded());
        open(link);
        assertEquals(".activities.InfoListActivity", next());
        assertEquals(1L, app.getActiveGathering().getId());

        open(link.setData(Uri.parse("sampleevents://open.uri/apps/YOUR_APP_ID/gatherings/1/nonexistent")));
        assertEquals(".activities.HomeActivity", next());
        assertTrue(app.getAPIEndpoint().unlockGathering(app.getAppConfiguration().getGathering(2).getUnlockUrl(), "GARDEN7"));
        app.reloadConfiguration();
        Host.await(() -> app.getAppConfiguration().getGathering(2).isAccessible());
        open(link.setData(Uri.parse("sampleevents://open.uri/apps/YOUR_APP_ID/gatherings/2/speakers")));
        assertEquals(".activities.HomeActivity", next());
        assertEquals(2L, app.getActiveGathering().getId());
    }

    @Test
    public void aStaleIdentificationIsResignedOnA401AndTheNextStartIdentifiesAnew() throws Exception {
        Host.identify(app);
        pastFirstScreens();
        String stale = app.getIdentification().getAccessToken();
        StandInServer.reset();
        app.reloadConfiguration();
        Host.await(() -> !app.getIdentification().isIdentified());
        main(0);
        assertEquals(".activities.GatheringListActivity", next());
        assertTrue(app.getIdentification().isIdentified());
        assertNotEquals(stale, app.getIdentification().getAccessToken());
    }
}
