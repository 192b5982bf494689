/*
 * Thin wrappers over LocalBroadcastManager for registering, unregistering and sending broadcasts
 * that stay inside the app process; each call fetches the manager for the given context.
 */
package com.zenmebex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtils {
  public static void registerLocalBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
  }

  public static void unregisterLocalBroadcastReceiver(Context context, BroadcastReceiver receiver) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  public static boolean sendLocal(Context context, Intent intent) {
    // True only when at least one registered receiver matched the intent.
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }
}
