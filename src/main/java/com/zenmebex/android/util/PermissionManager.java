package com.zenmebex.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for dangerous permissions that are not granted yet.
 */
public class PermissionManager {

    public static void requestCameraPermission(Activity activity, int requestCode) {
        requestPermission(activity, Manifest.permission.CAMERA, requestCode);
    }

    public static void requestWriteContactsPermission(Activity activity, int requestCode) {
        requestPermission(activity, Manifest.permission.WRITE_CONTACTS, requestCode);
    }

    static void requestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
