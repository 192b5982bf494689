package com.zenmebex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Test
    public void queryAll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder out = new StringBuilder();
        for (String u : Files.readAllLines(Paths.get("/tmp/mvn-data/uris.txt"))) {
            try {
                Cursor c = context.getContentResolver().query(Uri.parse(u), new String[]{"*"}, null, null, null);
                out.append("OK ").append(u).append(' ').append(c == null ? "null" : c.getCount()).append('\n');
                if (c != null) c.close();
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                out.append("FAIL ").append(u).append(' ').append(r).append('\n');
            }
        }
        try {
            java.util.List<String> cols = new java.util.ArrayList<>(java.util.Arrays.asList(com.zenmebex.android.data.loaders.EventListLoader.EVENTS_PROJECTION));
            cols.add("approximated");
            cols.addAll(java.util.Arrays.asList(com.zenmebex.android.data.providers.ScheduledEventProvider.Columns.KIND, "sort_starts_at", "sort_ends_at"));
            Cursor c = context.getContentResolver().query(com.zenmebex.android.data.providers.ScheduledEventProvider.getContentUri(1), cols.toArray(new String[0]), "day = ?", new String[]{"x"}, "sort_starts_at ASC, sort_ends_at ASC, name ASC");
            out.append("OK sched ").append(c.getCount()).append('\n');
            c = context.getContentResolver().query(com.zenmebex.android.data.providers.ScheduledEventProvider.getTabContentUri(1), new String[]{ "day AS tab_identifier", "day AS tab_label", "substr(sort_starts_at, 1, 10) AS tab_date" }, null, null, "tab_date ASC");
            out.append("OK tabs ").append(c.getCount()).append('\n');
        } catch (Throwable t) { out.append("FAIL sched ").append(t).append('\n'); }
        Files.write(Paths.get("/tmp/mvn-data/smoke.txt"), out.toString().getBytes());
    }
}
