package com.zenmebex.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenmebex.android.activities.ProfileActivity;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.ResourceETagStore;
import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.AppConfigurationLoader;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProfileProvider;
import com.zenmebex.android.data.providers.MemberProfileProvider;
import com.zenmebex.android.data.websockets.PusherClient;
import com.zenmebex.android.services.AppConfigurationSyncService;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.Scheduler;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.NotificationsHelper;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.UploadManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the app-wide state: the device/user identification, the configuration loader, the active
 * gathering, the API endpoint, the Pusher client and the per-gathering ETag stores.
 */
public class Application extends android.app.Application {

    static final String LOG_TAG = "org.ncchca.gd.events.Application";
    /**
     * Local broadcast sent when another gathering (or none) becomes active; extra "gathering_id"
     * (0 for none).
     */
    public static final String ACTION_ACTIVE_GATHERING_CHANGED = Application.class.getCanonicalName() + ".ACTION_ACTIVE_GATHERING_CHANGED";
    /**
     * Authorization sent before the device is identified (and with every identify request).
     */
    public static final String CLIENT_AUTHENTICATION = "Client YOUR_CLIENT_TOKEN";
    static final String PREF_IDENTIFICATION = "identification";
    static final String PREF_ACTIVE_GATHERING = "active_gathering_id";
    static final String PREF_APP_LEAD_SUBMITTED = "app_lead_submitted";

    Identification identification;
    AppConfigurationLoader appConfigurationLoader;
    Endpoint endpoint;
    PusherClient pusherClient;
    volatile Gathering activeGathering;
    volatile long activeGatheringId;
    final Map<Long, ResourceETagStore> eTagStores = new HashMap<>();
    int startedActivities;

    final BroadcastReceiver unauthorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The server no longer accepts the stored token: drop it, so the next launch screen
            // identifies the device again.
            Log.i(LOG_TAG, "Unauthorized response, resigning the stored identification.");
            setIdentification(null);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        String json = getSharedPreferences().getString(PREF_IDENTIFICATION, null);
        identification = json == null ? null : new Gson().fromJson(json, Identification.class);
        activeGatheringId = getSharedPreferences().getLong(PREF_ACTIVE_GATHERING, 0);

        getAPIEndpoint().setIdentification(identification);
        String languages = getPreferences().getString("selected_languages");
        if (!TextUtils.isEmpty(languages)) {
            endpoint.setLanguage(languages);
            updateLocale(languages.split(", ")[0]);
        }
        appConfigurationLoader = new AppConfigurationLoader(this);
        // Image grids and badge rows load their pictures through the shared image loader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));

        BroadcastUtils.registerLocalBroadcastReceiver(this, unauthorizedReceiver, new IntentFilter(AppConfigurationLoader.ACTION_UNAUTHORIZED_RECEIVED));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(android.app.Activity activity) { startedActivities++; }
            @Override public void onActivityStopped(android.app.Activity activity) { startedActivities--; }
            @Override public void onActivityCreated(android.app.Activity activity, Bundle bundle) { }
            @Override public void onActivityResumed(android.app.Activity activity) { }
            @Override public void onActivityPaused(android.app.Activity activity) { }
            @Override public void onActivitySaveInstanceState(android.app.Activity activity, Bundle bundle) { }
            @Override public void onActivityDestroyed(android.app.Activity activity) { }
        });

        NotificationsHelper.createChannel(this);
        // Periodic work: the configuration reload and the upload of the user's entities each
        // reschedule themselves after their first run.
        Scheduler.scheduleExecution(this, AppConfigurationSyncService.class);
        UploadManager.scheduleUpload(this);
    }

    SharedPreferences getSharedPreferences() {
        return getSharedPreferences("application", MODE_PRIVATE);
    }

    public PreferencesHelper getPreferences() {
        return new PreferencesHelper(this, getSharedPreferences());
    }

    // Identification

    public Identification getIdentification() {
        return identification != null ? identification : new Identification();
    }

    void setIdentification(Identification identification) {
        this.identification = identification;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (identification == null) {
            editor.remove(PREF_IDENTIFICATION);
        } else {
            editor.putString(PREF_IDENTIFICATION, new Gson().toJson(identification));
        }
        editor.commit();
        getAPIEndpoint().setIdentification(identification);
    }

    public void identified(Identification identification) {
        setIdentification(identification);
    }

    public void authenticated(Identification identification) {
        setIdentification(identification);
    }

    /**
     * Logs out: forgets the identification, the configuration and the active gathering and
     * deletes the gathering databases, which hold the previous user's data.
     */
    public void resignIdentification() {
        setIdentification(null);
        setActiveGathering(null);
        appConfigurationLoader.clear();
        GatheringDatabaseOpenHelper.deleteAll(this);
    }

    public boolean isAuthenticated() {
        return getIdentification().isAuthenticated();
    }

    public boolean canAuthenticateVisitor() {
        AppConfiguration configuration = getAppConfiguration();
        return configuration.getAuthenticationUri() != null || configuration.isOAuthRequested();
    }

    public boolean isPendingRequiredTermsOfService() {
        return getAppConfiguration().getTermsOfServiceURI() != null
                && !getPreferences().getBoolean("has_accepted_terms", false);
    }

    public boolean isPendingRequiredAppLeadSubmission() {
        return getAppConfiguration().getAppLeadUri() != null
                && !getPreferences().getBoolean(PREF_APP_LEAD_SUBMITTED, false);
    }

    public boolean isPendingRequiredAuthentication() {
        return getAppConfiguration().isAuthenticationRequired() && !isAuthenticated();
    }

    // Configuration

    /**
     * Falls back to the cached configuration; throws IllegalStateException when there is none.
     */
    public AppConfiguration getAppConfiguration() {
        return appConfigurationLoader.isLoaded()
                ? appConfigurationLoader.getAppConfiguration()
                : appConfigurationLoader.getAppConfigurationFromCache();
    }

    public boolean isAppConfigurationLoaded() {
        return appConfigurationLoader.isLoaded();
    }

    public void loadAppConfiguration(android.app.Activity activity, AppConfigurationLoader.Callback callback) {
        appConfigurationLoader.load(activity, callback);
    }

    public void reloadConfiguration(android.app.Activity activity, AppConfigurationLoader.Callback callback) {
        appConfigurationLoader.reload(activity, callback);
    }

    public void reloadConfiguration() {
        appConfigurationLoader.reloadOnBackgroundThread();
    }

    /**
     * Called by the loader (on its thread) for the first configuration.
     */
    public void onAppConfigurationLoaded() {
        onConfigurationSet(AppConfiguration.ACTION_LOADED);
    }

    /**
     * Called by the loader (on its thread) for every later configuration.
     */
    public void onAppConfigurationChanged() {
        onConfigurationSet(AppConfiguration.ACTION_CHANGED);
    }

    synchronized void onConfigurationSet(String action) {
        AppConfiguration configuration = appConfigurationLoader.getAppConfiguration();
        // The gatherings are new objects: the active one is looked up again by its id.
        if (activeGatheringId != 0) {
            if (configuration.hasGathering(activeGatheringId)) {
                activeGathering = configuration.getGathering(activeGatheringId);
                // A reload also refreshes the active gathering's data; the first load leaves that
                // to setActiveGathering.
                if (AppConfiguration.ACTION_CHANGED.equals(action) && activeGathering.isAccessible()) {
                    GatheringSyncService.execute(this, activeGathering);
                }
            } else {
                setActiveGathering(null);
            }
        }
        GatheringDatabaseOpenHelper.deleteInaccessibleGatherings(this, configuration);
        BroadcastUtils.sendLocal(this, new Intent(action));
    }

    public Gathering getGathering(Bundle extras) {
        return getAppConfiguration().getGathering(extras);
    }

    public boolean isMultiGathering() {
        return getAppConfiguration().isMultiGathering();
    }

    // Active gathering

    public Gathering getActiveGathering() {
        if (activeGathering == null && activeGatheringId != 0) {
            try {
                getAppConfiguration(); // a configuration read from the cache resolves the gathering
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
        return activeGathering;
    }

    /**
     * Makes the gathering (or none) active: its Pusher channel is subscribed and its resources are
     * synchronised. Screens of another gathering are told through ACTION_ACTIVE_GATHERING_CHANGED.
     */
    public synchronized void setActiveGathering(Gathering gathering) {
        long gatheringId = gathering == null ? 0 : gathering.getId();
        boolean changed = gatheringId != activeGatheringId;
        activeGathering = gathering;
        activeGatheringId = gatheringId;
        getSharedPreferences().edit().putLong(PREF_ACTIVE_GATHERING, gatheringId).commit();

        if (changed || gathering != null) {
            getPusherClient().setGatheringChannel(gathering);
        }
        if (gathering != null && gathering.isAccessible()) {
            GatheringSyncService.execute(this, gathering);
        }
        if (changed) {
            BroadcastUtils.sendLocal(this, new Intent(ACTION_ACTIVE_GATHERING_CHANGED).putExtra("gathering_id", gatheringId));
        }
    }

    // Services

    public Endpoint getAPIEndpoint() {
        if (endpoint == null) {
            endpoint = new Endpoint(CLIENT_AUTHENTICATION);
        }
        return endpoint;
    }

    public synchronized ResourceETagStore getGatheringETagStore(long gatheringId) {
        ResourceETagStore store = eTagStores.get(gatheringId);
        if (store == null) {
            store = new ResourceETagStore(this, gatheringId);
            eTagStores.put(gatheringId, store);
        }
        return store;
    }

    public synchronized PusherClient getPusherClient() {
        if (pusherClient == null) {
            pusherClient = new PusherClient();
        }
        return pusherClient;
    }

    // User

    /**
     * The current user's profile in the active gathering (member or attendee profile); empty when
     * there is none.
     */
    public ContentValues userProfile() {
        ContentValues values = new ContentValues();
        Gathering gathering = getActiveGathering();
        if (gathering == null) {
            return values;
        }
        Uri uri = gathering.getConfiguration().isDependentResource("member_profile")
                ? MemberProfileProvider.getContentUri(gathering.getId())
                : AttendeeProfileProvider.getContentUri(gathering.getId());
        Cursor cursor = getContentResolver().query(uri, new String[]{"*"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
            cursor.close();
        }
        return values;
    }

    /**
     * Asks a user without a profile to create one before taking part.
     */
    public void openParticipateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.participate_title)
                .setMessage(R.string.participate_message)
                .setPositiveButton(R.string.participate_create_profile, (dialog, which) ->
                        context.startActivity(new Intent(context, ProfileActivity.class)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public boolean isApplicationActive() {
        return startedActivities > 0;
    }

    /**
     * Switches the app's locale to the language with the given name (e.g. "English" or "fr").
     */
    @SuppressWarnings("deprecation")
    public void updateLocale(String languageName) {
        Locale locale = null;
        for (Locale available : Locale.getAvailableLocales()) {
            if (available.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(languageName)
                    || available.getDisplayLanguage(available).equalsIgnoreCase(languageName)
                    || available.getLanguage().equalsIgnoreCase(languageName)) {
                locale = new Locale(available.getLanguage());
                break;
            }
        }
        if (locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
