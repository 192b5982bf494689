/*
 * A tasks feature with groups and a badge loader counting open tasks.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.data.providers.TaskProvider;

public class TasksFeature extends BasicFeature {
    GroupList groups;

    public GroupList getGroups() {
        return groups;
    }

    @Override
    public Loader<Cursor> createBadgeLoader(Context context, Gathering gathering) {
        // Counts the gathering's tasks with no completed_tasks row whose removed_at is NULL; a
        // completion with removed_at set no longer hides its task, so it counts again.
        return new CursorLoader(context,
                TaskProvider.getContentUri(gathering.getId()),
                new String[]{"COUNT(*) AS count"},
                "_id NOT IN (SELECT task_id FROM completed_tasks WHERE removed_at IS NULL)",
                null,
                null);
    }
}
