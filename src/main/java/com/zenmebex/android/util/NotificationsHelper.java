package com.zenmebex.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.zenmebex.android.Application;
import com.zenmebex.android.api.JsonRequestBody;
import com.zenmebex.android.data.configuration.AppConfiguration;

import java.net.URI;
import java.util.UUID;

import okhttp3.Response;

/**
 * Push notifications: the channel incoming messages are posted to, and the registration of this
 * device's push token with the server. Firebase's token service is not available, so the token is
 * made once on the device and kept.
 */
public class NotificationsHelper {

    static final String LOG_TAG = "org.ncchca.gd.events.NotificationsHelper";
    public static final String CHANNEL_ID = "org.ncchca.gd.events.notifications";
    static final String PREF_TOKEN = "notification_token";
    static boolean waitingForConfiguration;

    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("application", Context.MODE_PRIVATE);
        String token = preferences.getString(PREF_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * POSTs {"token", "platform", "sender_id"} to the configuration's notification registration
     * URL on a background thread. Does nothing before the device is identified or without a
     * configured URL.
     */
    public static void register(final Application application) {
        if (!application.getIdentification().isIdentified()) {
            return;
        }
        if (!application.isAppConfigurationLoaded()) {
            // Registers once the first configuration has been loaded.
            if (waitingForConfiguration) {
                return;
            }
            waitingForConfiguration = true;
            BroadcastUtils.registerLocalBroadcastReceiver(application, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastUtils.unregisterLocalBroadcastReceiver(application, this);
                    waitingForConfiguration = false;
                    register(application);
                }
            }, new IntentFilter(AppConfiguration.ACTION_LOADED));
            return;
        }
        final AppConfiguration configuration = application.getAppConfiguration();
        final URI uri = configuration.getNotificationRegistrationUri();
        if (uri == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("token", getToken(application));
        values.put("platform", "android");
        values.put("sender_id", configuration.getSenderId());
        new Thread(() -> {
            try {
                Response response = application.getAPIEndpoint().post(uri, JsonRequestBody.create(values));
                Log.i(LOG_TAG, "Push registration answered " + response.code());
                response.close();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Push registration failed: " + e.getMessage());
            }
        }, LOG_TAG).start();
    }
}
