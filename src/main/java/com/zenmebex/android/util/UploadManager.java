package com.zenmebex.android.util;

import android.content.Context;

import com.zenmebex.android.services.Scheduler;
import com.zenmebex.android.services.UserEntityUploadService;

import java.util.concurrent.TimeUnit;

/**
 * Queues the upload of locally changed rows.
 */
public class UploadManager {

    /**
     * Seconds from the latest change to the upload. A later change replaces the pending alarm, so
     * a burst of edits is uploaded once.
     */
    static final int UPLOAD_DELAY_SECONDS = 15;

    public static void scheduleUpload(Context context) {
        Scheduler.scheduleExecution(context, UserEntityUploadService.class, UPLOAD_DELAY_SECONDS, TimeUnit.SECONDS);
    }
}
