/*
 * Toggles a task's completed state for the active gathering in the background. It looks up any
 * existing completed-task row for the task, then either marks it removed, revives it, or inserts a
 * new one. Every write carries a fresh dirty_at timestamp, and an upload is then scheduled so the
 * change is synced.
 */
package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zenmebex.android.Application;
import com.zenmebex.android.data.providers.CompletedTaskProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UploadManager;

import java.util.Date;

public class ToggleTaskComplete extends AsyncTask<Void, Void, Void> {
    Application application;
    long taskId;

    public ToggleTaskComplete(Application application, long taskId) {
        this.application = application;
        this.taskId = taskId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Stays 0 when no row matches, which selects the insert branch below. It holds the matched
        // row's task_id column.
        long completedTaskId = 0;
        String serverTime = null;
        final ContentResolver resolver = this.application.getContentResolver();
        final long gatheringId = application.getActiveGathering().getId();

        // One timestamp serves both as dirty_at and as completed_at or removed_at, so these fields
        // match exactly.
        String dirtyAt = DateFormats.getServerFormat().format(new Date());
        ContentValues values = new ContentValues(4);
        values.put("dirty_at", dirtyAt);
        values.put("task_id", taskId);

        try (Cursor cursor = resolver.query(
                CompletedTaskProvider.getContentUri(gatheringId),
                new String[] { "rowid", "task_id", "completed_at" },
                "task_id = ?",
                new String[] { String.valueOf(taskId) }, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                completedTaskId = cursor.getLong(1);
                serverTime = cursor.getString(2);
            }
        }

        // A non-null completed_at means the task is currently complete, so this clears it and
        // records the removal time instead.
        if (serverTime != null) {
            values.putNull("completed_at");
            values.put("removed_at", dirtyAt);

            resolver.update(CompletedTaskProvider.getContentUri(gatheringId, taskId), values, null, null);
        } else {
            values.put("completed_at", dirtyAt);
            values.putNull("removed_at");

            // A row that exists but was removed earlier is revived with an update rather than
            // inserting a second row for the task.
            if (completedTaskId > 0) {
                resolver.update(CompletedTaskProvider.getContentUri(gatheringId, taskId), values, null, null);
            } else {
                resolver.insert(CompletedTaskProvider.getContentUri(gatheringId), values);
            }
        }

        UploadManager.scheduleUpload(this.application);

        return null;
    }
}
