package com.zenmebex.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.zenmebex.android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Scheduler {

    static final String LOG_TAG = "org.ncchca.gd.events.Scheduler";

    /**
     * In minutes. This is a mutable static, so changing it alters every later default schedule.
     */
    public static int DEFAULT_DELAY_MINUTES = 10;

    public static void cancelExecution(Context context,
                                       Class<? extends Service> serviceType) {
        Intent intent = new Intent(context, serviceType);
        // Request code 0 and the same target class match the PendingIntent made by
        // scheduleExecution; extras play no part in the match.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleExecution(Context context,
                                         Class<? extends Service> serviceType) {
        scheduleExecution(context, serviceType, new Bundle());
    }

    public static void scheduleExecution(Context context,
                                         Class<? extends Service> serviceType,
                                         Bundle extras) {
        // With no "minutes" extra, the delay is DEFAULT_DELAY_MINUTES.
        scheduleExecution(context, serviceType, extras.getInt("minutes", DEFAULT_DELAY_MINUTES), TimeUnit.MINUTES);
    }

    public static void scheduleExecution(Context context,
                                         Class<? extends Service> serviceType,
                                         int amount,
                                         TimeUnit timeUnit) {
        Intent intent = new Intent(context, serviceType);
        Calendar wakeupTime = Calendar.getInstance();
        // Any unit other than SECONDS is treated as minutes: amount 2 with HOURS schedules 2
        // minutes.
        if (timeUnit == TimeUnit.SECONDS) {
            intent.putExtra("seconds", amount);
            wakeupTime.add(Calendar.SECOND, amount);
        } else {
            intent.putExtra("minutes", amount);
            wakeupTime.add(Calendar.MINUTE, amount);
        }

        // The same request code and target class reuse one PendingIntent, whose extras are
        // updated, so a new schedule replaces any earlier alarm for this service.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device.
        alarmManager.set(AlarmManager.RTC, wakeupTime.getTimeInMillis(), pendingIntent);
        Log.i(LOG_TAG, "Scheduled " + serviceType + " to run at " + DateFormat.getTimeFormat(context).format(wakeupTime.getTime()));
    }
}
