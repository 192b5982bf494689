package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ExhibitorMapping;
import com.zenmebex.android.data.providers.ExhibitorVideoProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.InfoProvider;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.data.providers.MeetingProvider;

import net.sqlcipher.database.SQLiteDatabase;

import java.net.URI;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String columns(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        StringBuilder names = new StringBuilder(",");
        while (cursor.moveToNext()) names.append(cursor.getString(1)).append(',');
        cursor.close();
        return names.toString();
    }

    private static String single(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void opensAGatheringDatabaseMigratedFrom0ToTheLastVersion() {
        SQLiteDatabase db = GatheringDatabaseOpenHelper.getDatabase(context, 7);

        assertEquals(182, db.getVersion());
        assertTrue(context.getDatabasePath("gathering-7").exists());
        // The last migrations: videos_terms (180) and contacts without logo_image_url (181).
        assertEquals("1", single(db, "SELECT count(*) FROM sqlite_master WHERE name = 'videos_terms'"));
        assertTrue(columns(db, "contacts").contains(",uuid,"));
        assertFalse(columns(db, "contacts").contains(",logo_image_url,"));
        assertTrue(columns(db, "events").contains(",sort_starts_at,"));
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletesThroughContentUris() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_id", 5);
        values.put("name", "Venue");
        values.put("feature_id", 3);

        Uri inserted = resolver.insert(InfoProvider.getContentUri(8), values);
        assertEquals(InfoProvider.getContentUri(8).toString(), inserted.toString().replaceFirst("/\\d+$", ""));

        Uri item = InfoProvider.getContentUri(8, 5);
        values.clear();
        values.put("name", "Hall");
        assertEquals(1, resolver.update(item, values, null, null));
        Cursor cursor = resolver.query(InfoProvider.getContentUri(8), new String[]{ "_id", "name" }, "feature_id = ?", new String[]{ "3" }, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Hall", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        assertEquals(1, resolver.delete(item, null, null));
        cursor = resolver.query(InfoProvider.getContentUri(8), new String[]{ "_id" }, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void upgradeThatRemovesAColumnKeepsTheRowsAndIndexes() {
        // A file left at version 180 by an older install, with one contact in it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("gathering-9").getPath(), new char[0], null);
        new GatheringDatabaseOpenHelper(context, "unused").migrations.migrate(old, 0, 180);
        old.setVersion(180);
        old.execSQL("INSERT INTO contacts (_id, uuid, first_name, logo_image_url) VALUES (4, 'u-1', 'Ada', 'logo.png')");
        String indexes = single(old, "SELECT group_concat(name) FROM sqlite_master WHERE type = 'index' AND tbl_name = 'contacts'");
        old.close();

        SQLiteDatabase db = GatheringDatabaseOpenHelper.getDatabase(context, 9);

        assertEquals(182, db.getVersion());
        assertFalse(columns(db, "contacts").contains(",logo_image_url,"));
        assertEquals("Ada", single(db, "SELECT first_name FROM contacts WHERE uuid = ? AND _id = 4", "u-1"));
        assertEquals(indexes, single(db, "SELECT group_concat(name) FROM sqlite_master WHERE type = 'index' AND tbl_name = 'contacts'"));
    }

    @Test(expected = net.sqlcipher.database.SQLiteException.class)
    public void insertingADuplicateLeadCodeThrowsTheExceptionTheScannerCatches() {
        ContentValues values = new ContentValues();
        values.put("name", "Pending");
        values.put("lead_code", "L-1");
        context.getContentResolver().insert(LeadProvider.getContentUri(11), values);
        context.getContentResolver().insert(LeadProvider.getContentUri(11), values);
    }

    @Test
    public void meetingParticipantsOfAllKindsComeMergedByPosition() {
        SQLiteDatabase db = GatheringDatabaseOpenHelper.getDatabase(context, 10);
        db.execSQL("INSERT INTO meetings_participants (meeting_id, participant_id, participant_kind, position) VALUES (1, 21, 'attendee', 10), (1, 31, 'exhibitor', 3), (1, 41, 'speaker', 2)");
        db.execSQL("INSERT INTO attendees (_id, full_name) VALUES (21, 'Ann')");
        db.execSQL("INSERT INTO exhibitors (_id, name) VALUES (31, 'Acme')");
        db.execSQL("INSERT INTO speakers (_id, full_name) VALUES (41, 'Sam')");

        Cursor cursor = context.getContentResolver().query(MeetingProvider.getParticipantsContentUri(10, 1), new String[0], null, null, null);

        StringBuilder kinds = new StringBuilder();
        while (cursor.moveToNext()) {
            kinds.append(cursor.getString(cursor.getColumnIndex("participant_kind"))).append(' ');
            if (cursor.getPosition() == 0) assertNull(cursor.getString(cursor.getColumnIndex("name")));
            if (cursor.getPosition() == 1) assertEquals("Acme", cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        assertEquals("speaker exhibitor attendee ", kinds.toString());
    }

    @Test
    public void anEventAndAnExhibitorWithTheSameIdCanBothBeFavorites() {
        ContentValues values = new ContentValues();
        values.put("entity_id", 5);
        context.getContentResolver().insert(FavoriteResourceProvider.getExhibitorsContentUri(13), values);
        context.getContentResolver().insert(FavoriteResourceProvider.getEventsContentUri(13), values);

        Cursor cursor = context.getContentResolver().query(FavoriteResourceProvider.getEventsContentUri(13), new String[]{ "entity_id" }, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void aSecondSyncOfExhibitorsReplacesTheirVideosInsteadOfAddingThem() throws Exception {
        Gathering gathering = new Gson().fromJson("{\"id\":14,\"time_zone\":\"UTC\",\"accessible\":true}", Gathering.class);
        ResourceDependency exhibitors = new ResourceDependency(gathering, "exhibitors", URI.create("https://api.eventapp.example/exhibitors"), new ExhibitorMapping());
        String json = "[{\"id\":31,\"name\":\"Acme\",\"category_terms\":[],\"attendees\":[],\"links\":[],\"videos\":[{\"id\":7}]}]";
        for (int sync = 0; sync < 2; sync++) {
            exhibitors.load(new Response.Builder().request(new Request.Builder().url("https://api.eventapp.example/exhibitors").build())
                    .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), json)).build(),
                    context.getResources(), context.getContentResolver());
        }

        Cursor cursor = context.getContentResolver().query(ExhibitorVideoProvider.getContentUri(14), new String[]{ "video_id" }, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
