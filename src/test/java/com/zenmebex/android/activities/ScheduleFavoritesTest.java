package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.mappings.EventMapping;
import com.zenmebex.android.data.mappings.MeetingMapping;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.ScheduledEventProvider;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFavoritesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The query a schedule page runs: the event list loader's columns plus the page's own. */
    private Cursor schedulePage(long gatheringId, String day) {
        Bundle args = new Bundle();
        args.putString("dayCondition", day);
        List<String> columns = new ArrayList<>(Arrays.asList(EventListLoader.EVENTS_PROJECTION));
        columns.add("approximated");
        List<String> selection = new ArrayList<>();
        List<String> selectionArgs = new ArrayList<>();
        new ScheduledEventListActivity.PagedScheduledEventListFragment().prepareQuery(args, columns, selection, selectionArgs, new ArrayList<>());
        return context.getContentResolver().query(ScheduledEventProvider.getContentUri(gatheringId), columns.toArray(new String[0]),
                TextUtils.join(" AND ", selection), selectionArgs.toArray(new String[0]), "sort_starts_at ASC, sort_ends_at ASC, name ASC");
    }

    private static String rows(Cursor cursor, String... columns) {
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            for (String column : columns) text.append(cursor.getString(cursor.getColumnIndexOrThrow(column))).append(' ');
            text.append('|');
        }
        cursor.close();
        return text.toString();
    }

    @Test
    public void aFavouriteRemovedAndAddedAgainIsScheduledBesidePersonalEventsAndMeetings() {
        SQLiteDatabase db = GatheringDatabaseOpenHelper.getDatabase(context, 31);
        db.execSQL("INSERT INTO events (_id, name, day, sort_starts_at) VALUES (5, 'Keynote', 'Monday', '2026-01-05-09:00'), (6, 'Panel', 'Monday', '2026-01-05-11:00')");
        db.execSQL("INSERT INTO personal_events (_id, name, day, sort_starts_at) VALUES (7, 'Lunch', 'Monday', '2026-01-05-12:00')");
        db.execSQL("INSERT INTO meetings (_id, name, day, sort_starts_at) VALUES (8, 'Acme', 'Tuesday', '2026-01-06-10:00')");
        Uri favorites = FavoriteResourceProvider.getEventsContentUri(31);

        EventActivity.setFavorite(context, favorites, 5, true);
        EventActivity.setFavorite(context, favorites, 5, false);
        assertEquals("Lunch personal_event 7 |", rows(schedulePage(31, "Monday"), "name", "kind", "_id"));
        EventActivity.setFavorite(context, favorites, 5, true);

        assertEquals("Keynote event 5 |Lunch personal_event 7 |", rows(schedulePage(31, "Monday"), "name", "kind", "_id"));
        Cursor favorite = db.rawQuery("SELECT removed_at, dirty_at FROM favorite_resources WHERE entity_id = 5 AND kind = 'event'", null);
        assertEquals(1, favorite.getCount());
        favorite.moveToFirst();
        assertNull(favorite.getString(0));
        assertNotNull(favorite.getString(1));
        favorite.close();
    }

    @Test
    public void anEventInAnotherTimeZoneIsScheduledInTimeOrderBesideAMeeting() {
        Gson gson = new Gson();
        Gathering gathering = gson.fromJson("{\"id\":32,\"time_zone\":\"America/New_York\"}", Gathering.class);
        ContentValues event = gson.fromJson("{\"id\":403,\"name\":\"Cloud Workshop\",\"start_date\":\"2026-01-08T15:00:00Z\",\"end_date\":\"2026-01-08T18:00:00Z\",\"time_zone\":\"Europe/London\"}",
                EventMapping.Record.class).toContentValues(context.getResources(), gathering);
        ContentValues meeting = gson.fromJson("{\"id\":1202,\"name\":\"Speaker lunch\",\"start_date\":\"2026-01-08T16:00:00Z\",\"end_date\":\"2026-01-08T17:00:00Z\"}",
                MeetingMapping.Record.class).toContentValues(context.getResources(), gathering);
        SQLiteDatabase db = GatheringDatabaseOpenHelper.getDatabase(context, 32);
        db.insert("events", null, event);
        db.insert("meetings", null, meeting);
        EventActivity.setFavorite(context, FavoriteResourceProvider.getEventsContentUri(32), 403, true);

        assertEquals("Cloud Workshop |Speaker lunch |", rows(schedulePage(32, event.getAsString("day")), "name"));
        assertTrue(event.getAsString("time"), event.getAsString("time").startsWith("3:00 PM"));
    }
}
