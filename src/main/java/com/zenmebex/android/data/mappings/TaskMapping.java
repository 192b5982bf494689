/*
 * Maps a task JSON record to the task provider, and its category terms and links to their own
 * providers of the gathering. Record.toContentValues formats the due date in the gathering's time
 * zone with a localized pattern taken from resources. getAssociatedRecords sets each term's and
 * link's taskId from the task id and returns both lists keyed by class. getContentUri picks the
 * URI by record class, and the child rows need getAssociatedRecords to run before they are
 * converted.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.R;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.TaskLinkProvider;
import com.zenmebex.android.data.providers.TaskProvider;
import com.zenmebex.android.data.providers.TaskTermProvider;
import com.zenmebex.android.util.TimeFormats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskMapping implements IMapping
{
    public TaskMapping()
    {

    }

    @Override
    public Class<? extends IJsonRecord> getRecordClass()
    {
        return TaskMapping.Record.class;
    }

    @Override
    public Class<? extends IJsonRecord> getAssociatedRecordClasses()[]
    {
        return new Class[] { TaskTerm.class, TaskLink.class };
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering)
    {
        // TaskTerm and TaskLink get their own URIs; anything else, including Record, goes to the
        // task URI.
        if (TaskTerm.class == recordClass)
        {
            return TaskTermProvider.getContentUri(gathering.getId());
        }

        if (TaskLink.class == recordClass)
        {
            return TaskLinkProvider.getContentUri(gathering.getId());
        }

        return TaskProvider.getContentUri(gathering.getId());
    }

    static public class TaskTerm extends AssociativeJsonRecord
    {
        Long taskId;

        /**
         * A join row: the term's own id is stored as term_id beside the owning task, with no _id
         * of its own.
         */
        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            ContentValues values = new ContentValues(2);

            values.put("task_id", taskId);
            values.put("term_id", id);

            return values;
        }
    }

    static public class TaskLink extends EntityJsonRecord
    {
        Long taskId;
        String name;
        String url;

        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            ContentValues values = new ContentValues(4);

            values.put("_id", id);
            values.put("task_id", taskId);
            values.put("name", name);
            values.put("url", url);

            return values;
        }
    }

    static public class Record implements IJsonRecord
    {
        Long id;
        String name;
        String description;
        String due_at;

        List<TaskTerm> category_terms;
        List<TaskLink> links;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering)
        {
            ServerDateTimeFormatter dateTimeFormatter = new ServerDateTimeFormatter(gathering.getTimeZone());

            String localizedDueAt = null;
            if (due_at != null)
            {
                // The format name selects a string resource id from the gathering's format table,
                // and that resource text is the pattern passed to the formatter.
                Integer weekdayMonthDayTime = TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.weekdayMonthDayTime);
                String weekdayMonthDayTimeFormat = res.getString(weekdayMonthDayTime.intValue());
                localizedDueAt = dateTimeFormatter.format(due_at, weekdayMonthDayTimeFormat);
            }

            ContentValues values = new ContentValues(6);
            values.put("_id", id);
            values.put("name", name);
            // name must be non-null, since toLowerCase on null throws NullPointerException.
            values.put("sort_name", name.toLowerCase());
            values.put("description", description);
            if (localizedDueAt != null)
            {
                String dueAtTemplate = res.getString(R.string.due);
                // The resource text is spliced into the format pattern, so a literal percent sign
                // in it would be read as a specifier. With a resource of "Due" the result reads
                // "Due: " followed by the localized date.
                String dueAt = String.format(dueAtTemplate + ": %s", localizedDueAt);
                values.put("due_at", dueAt);
                // sort_due_at keeps the raw server string for ordering, while due_at holds display
                // text.
                values.put("sort_due_at", due_at);
            }
            else
            {
                values.putNull("due_at");
                values.putNull("sort_due_at");
            }
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords()
        {
            // Both lists must be non-null, since iterating a null list throws
            // NullPointerException.
            for (TaskTerm term : category_terms)
            {
                term.taskId = id;
            }
            for (TaskLink link : links)
            {
                link.taskId = id;
            }

            HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> recordMap = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
            recordMap.put(TaskTerm.class, category_terms);
            recordMap.put(TaskLink.class, links);

            return recordMap;
        }
    }
}
