/*
 * Opens, caches, encrypts and deletes one SQLCipher database file per gathering, named gathering-
 * followed by the id, and builds each file's schema by replaying a numbered list of migrations.
 * getDatabase is the entry point. Holding a lock on the shared static helper map, it reads a
 * per-gathering UUID from shared preferences and, the first time encryption applies, converts an
 * existing plain file into an encrypted one. It then opens the file through a cached helper, using
 * a password built from the id and the UUID. Opening runs onCreate, which replays every migration
 * from 0, or onUpgrade, which clears stored etags and replays from the file's version. The delete
 * methods scan the database directory for matching names and close any cached helper before
 * removing the file.
 */
package com.zenmebex.android.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.zenmebex.android.Config;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.migrations.CreateTable;
import com.zenmebex.android.data.migrations.Migration;
import com.zenmebex.android.data.migrations.MigrationSet;
import com.zenmebex.android.data.migrations.RawMigration;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PreferencesHelper;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.jetbrains.annotations.NotNull;

import static com.zenmebex.android.data.migrations.ColumnType.*;

/**
 * Each instance serves one gathering file. The static members keep one instance per gathering id
 * in databaseHelpers, and getDatabase, through openGatheringDatabase, is the only path in this
 * class that constructs one.
 */
public class GatheringDatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * This must equal the number of the last migration in initializeMigrations, 182. Adding a
     * migration without raising this means existing installs never run it, because onUpgrade fires
     * only when this value exceeds the file's version.
     */
    static final int databaseVersion = 182;
    /**
     * Picks the gathering id out of a database file name. find() may match anywhere in the name,
     * but the trailing $ requires the digits to end it. For "gathering-42", group 1 is "42". Names
     * such as "gathering-42-encrypted" or "gathering-42-journal" do not match, so side files are
     * never taken for gatherings of their own.
     */
    static final Pattern GATHERING_DATABASE_ID_PATTERN = Pattern.compile("gathering-(\\d+)$");

    /**
     * Shared by all callers and threads. getDatabase, closeDatabases and deleteDatabase each
     * synchronize on this map object, so creating, looking up or removing a helper for one id
     * cannot interleave with another such step. The lint suppression keeps boxed Long keys in a
     * HashMap instead of the sparse array lint proposes.
     */
    @SuppressLint("UseSparseArrays")
    static final Map<Long, GatheringDatabaseOpenHelper> databaseHelpers = new HashMap<>();

    /**
     * Java runs this initializer after the superclass constructor and before the constructor body,
     * so the set already exists when initializeMigrations fills it. Each helper holds its own set.
     */
    MigrationSet migrations = new MigrationSet();

    /**
     * The migration list is complete when the constructor returns. The file is opened later, when
     * openGatheringDatabase calls getWritableDatabase, and only then can onCreate or onUpgrade use
     * the list.
     */
    public GatheringDatabaseOpenHelper(Context context, String databaseName) {
        super(context, databaseName, null, databaseVersion);
        initializeMigrations();
    }

    /**
     * Returns a writable handle for one gathering and creates and caches its helper on first use.
     * Example with encryption enabled, no stored UUID and id 42: a UUID is generated and saved
     * under database-uuid-42, an existing plain gathering-42 file is converted to an encrypted
     * one, and the file is opened with the password built from 42 and that UUID. Later calls for
     * 42 find the UUID, skip the conversion and reuse the cached helper.
     */
    public static SQLiteDatabase getDatabase(Context context, long gatheringId) {
        synchronized(databaseHelpers) {
            // Ids below 1, including 0, are rejected before any preference or file is touched.
            if(gatheringId < 1) {
                throw new IllegalArgumentException("Invalid gathering id given.");
            }
            // Mode 0 is Context.MODE_PRIVATE. The UUID is stored per gathering under
            // "database-uuid-" followed by the id, and it must be kept because it is part of the
            // password for that file.
            PreferencesHelper preferencesHelper = new PreferencesHelper(context, context.getSharedPreferences("application", 0));
            String databaseUuid = preferencesHelper.getString("database-uuid-" + gatheringId);
            // This is true only when no UUID is stored yet and a build flag asks for encryption.
            // Once a UUID is saved, every later call gets false, so the conversion runs only on
            // the call that first stores the UUID. With both flags off, the UUID stays null and
            // the password is empty.
            boolean useEncryption = databaseUuid == null && (Config.PRODUCTION || Config.DB_ENCRYPTION);
            // The new UUID is committed before the file is converted, so every later call can
            // rebuild the same password from preferences.
            if(useEncryption) {
                databaseUuid = String.valueOf(UUID.randomUUID());
                preferencesHelper.put("database-uuid-" + gatheringId, databaseUuid);
                preferencesHelper.commit();
            }
            // Only the first request for an id in this process, or the first request after
            // deleteDatabase removed its helper, reaches this block. loadLibs loads the native
            // SQLCipher code, which has to happen before encryptDatabase or the helper touches the
            // file.
            if(!databaseHelpers.containsKey(gatheringId)) {
                SQLiteDatabase.loadLibs(context);
                // This name must match GATHERING_DATABASE_ID_PATTERN, or
                // deleteInaccessibleGatherings and deleteAll would never find the file.
                String databaseName = "gathering-" + gatheringId;
                if(useEncryption) {
                    // The conversion uses the same password that openGatheringDatabase passes
                    // next, because both derive it from the same id and UUID.
                    encryptDatabase(context, databaseName, getDatabasePassword(gatheringId, databaseUuid));
                }
                // A failed open is retried once on a fresh file. openGatheringDatabase has already
                // put the failing helper into the map, so deleteDatabase closes and removes it
                // together with the file, and the second open builds an empty database through
                // onCreate. A second failure is not caught and reaches the caller. Local data for
                // that gathering does not survive this path.
                try {
                    return openGatheringDatabase(context, gatheringId, databaseUuid, databaseName);
                } catch(RuntimeException e) {
                    // The exception is reported only when the build enables reporting. The delete
                    // and the retry run either way.
                    if(Config.REPORT_EXCEPTIONS) {
                        Crashlytics.logException(e);
                    }
                    deleteDatabase(context, gatheringId, databaseName);
                    return openGatheringDatabase(context, gatheringId, databaseUuid, databaseName);
                }
            }
            // On the cached path the password is rebuilt from the stored UUID on every call,
            // because getWritableDatabase takes it as an argument each time.
            return databaseHelpers.get(gatheringId).getWritableDatabase(getDatabasePassword(gatheringId, databaseUuid));
        }
    }

    /**
     * Creates the helper, registers it under the id, then opens it. Registration comes before the
     * open so that if opening throws, the catch in getDatabase can reach and close this helper
     * through deleteDatabase. It is called only from inside getDatabase's lock on databaseHelpers.
     */
    private static SQLiteDatabase openGatheringDatabase(Context context, long gatheringId, String databaseUuid, String databaseName) {
        // The helper lives in a static map and outlives any single screen, so it is given the
        // application context rather than the caller's context.
        GatheringDatabaseOpenHelper helper = new GatheringDatabaseOpenHelper(context.getApplicationContext(), databaseName);
        databaseHelpers.put(gatheringId, helper);
        return helper.getWritableDatabase(getDatabasePassword(gatheringId, databaseUuid));

    }

    /**
     * Removes each gathering file whose id the configuration lacks or marks as not accessible, and
     * leaves files whose names do not match the pattern untouched. The file list is read once,
     * when the method starts. Each deletion goes through deleteDatabase, which takes the helper
     * lock itself.
     */
    public static void deleteInaccessibleGatherings(@NotNull Context context, AppConfiguration configuration) {
        String[] databaseNames = context.databaseList();
        for(String databaseName : databaseNames) {
            Matcher matcher = GATHERING_DATABASE_ID_PATTERN.matcher(databaseName);
            // Context.deleteDatabase, reached through deleteDatabase, removes a database file
            // together with its journal files. Only the main file name is needed here.
            if(matcher.find()) {
                long gatheringId = Long.valueOf(matcher.group(1));
                if(!configuration.hasGathering(gatheringId)) {
                    deleteDatabase(context, gatheringId, databaseName);
                } else if(!configuration.getGathering(gatheringId).isAccessible()) {
                    deleteDatabase(context, gatheringId, databaseName);
                }
            }
        }
    }

    /**
     * Deletes every gathering file whatever the configuration says, closing cached helpers first
     * through deleteDatabase. Preferences, including the stored database UUIDs, are not touched
     * here. A later getDatabase therefore finds the old UUID and creates the new file with the
     * same password.
     */
    public static void deleteAll(@NotNull Context context) {
        String[] databaseNames = context.databaseList();
        for(String databaseName : databaseNames) {
            Matcher matcher = GATHERING_DATABASE_ID_PATTERN.matcher(databaseName);
            if(matcher.find()) {
                long gatheringId = Long.valueOf(matcher.group(1));
                deleteDatabase(context, gatheringId, databaseName);
            }
        }
    }

    /**
     * Closes each cached helper but keeps it in the map. A later getDatabase for the same id finds
     * the entry and calls getWritableDatabase on that helper again instead of building a new one.
     */
    public static void closeDatabases() {
        synchronized(databaseHelpers) {
            for(GatheringDatabaseOpenHelper helper : databaseHelpers.values()) {
                helper.close();
            }
        }
    }

    /**
     * Closes and drops the cached helper before deleting the file. No open handle is left pointing
     * at the removed file, and the next getDatabase builds a new helper that runs onCreate. It
     * works when nothing is cached or no file exists. The lock is reentrant, so the call from
     * inside getDatabase's synchronized block does not block.
     */
    static void deleteDatabase(Context context, long gatheringId, String databaseName) {
        synchronized(databaseHelpers) {
            if(databaseHelpers.containsKey(gatheringId)) {
                databaseHelpers.get(gatheringId).close();
                databaseHelpers.remove(gatheringId);
            }
            context.deleteDatabase(databaseName);
        }
    }

    /**
     * Returns an empty key when neither flag is set. That matches the empty key encryptDatabase
     * uses to read a plain file. Otherwise the key is the fixed prefix, the id and the UUID joined
     * by hyphens: for id 42, the prefix, then -42-, then the UUID.
     */
    private static char[] getDatabasePassword(long gatheringId, String databaseUuid) {
        if(!(Config.PRODUCTION || Config.DB_ENCRYPTION)) return new char[]{};
        // The key is built in a CharArrayWriter and returned as a char array, the form the
        // SQLCipher open calls in this class take.
        CharArrayWriter writer = new CharArrayWriter();
        try {
            writer.write("org.example.events");
            writer.write('-');
            writer.write(String.valueOf(gatheringId));
            writer.write('-');
            writer.write(databaseUuid);
        } catch(IOException ignore) {}
        return writer.toCharArray();
    }

    /**
     * Converts an existing plain database into an encrypted one under the same name. It attaches
     * an encrypted copy, exports all content into it, then puts the copy in place of the original.
     * When no file exists yet there is nothing to convert, and the helper later creates the file
     * directly with the password.
     */
    private static void encryptDatabase(@NotNull Context context, String databaseName, char[] password) {
        File databaseFile = context.getDatabasePath(databaseName);
        if(!databaseFile.exists()) {
            return;
        }
        // A copy left behind by an earlier attempt is removed first, so the attach starts from an
        // empty file.
        File encrypteddb = context.getDatabasePath(databaseName + "-encrypted");
        encrypteddb.delete();
        SQLiteDatabase existingdb = null;
        // The version read from the original is set on the copy explicitly below. The copy then
        // reports the same schema version as the original, and the helper upgrades it from there
        // instead of building it as a new database.
        Integer version = 0;
        boolean exported = false;
        try {
            // The empty key opens the original as a plain, unencrypted database.
            existingdb = SQLiteDatabase.openOrCreateDatabase(databaseFile, "", null);
            version = existingdb.getVersion();
            // ATTACH with KEY adds the copy as a second, encrypted database on the same
            // connection. sqlcipher_export then copies the main database's schema and data into
            // it, and DETACH releases it before the close.
            existingdb.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", encrypteddb.getAbsolutePath(), new String(password)));
            existingdb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            existingdb.rawExecSQL("DETACH DATABASE encrypted");
            existingdb.close();
            // This is set only after every statement above succeeded. Any exception leaves it
            // false, and the finally block then takes the path that keeps the original.
            exported = true;
        } catch(Exception e) {
            Log.printStackTrace(e);
        } finally {
            if(existingdb != null && existingdb.isOpen()) {
                existingdb.close();
            }
            // The steps below run only when the export succeeded. Otherwise the original file is
            // kept and the partial copy is removed.
            if(!exported) {
                encrypteddb.delete();
                return;
            }
            // The original is deleted before the copy is reopened and renamed, and the copy takes
            // over its name. The helper then opens the encrypted file under the usual gathering
            // name.
            databaseFile.delete();
            // The copy is reopened with the password only to write the saved version, then closed
            // again before the rename.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(encrypteddb.getPath(), password, null);
            db.setVersion(version);
            db.close();
            File newFile = new File(encrypteddb.getParentFile(), databaseName);
            // The new name is built in the copy's own directory, which is the database directory
            // getDatabasePath used for both files.
            encrypteddb.renameTo(newFile);
        }
    }

    /**
     * Migrations are registered in ascending number order. The numbers are not contiguous: they
     * skip 3 through 72, 74, 76, 80 and 82, and run without gaps from 83 on. onCreate and
     * onUpgrade hand a version range to migrate, and that range decides which of these steps apply
     * to a given file.
     */
    void initializeMigrations() {
        // One of two raw SQL migrations, alongside the last one, and it builds the first set of
        // tables directly. Most entity tables pair an autoincrement local id with a server _id
        // that has its own unique index. Join tables such as attendees_terms carry a unique index
        // over both ids, so a pairing cannot be stored twice.
        migrations.add(new RawMigration("initial migration", 1) {
            @Override public void up(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE attendees (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, exhibitor_id INTEGER, first_name TEXT, last_name TEXT, full_name TEXT, organization TEXT, job_title TEXT, bio_url TEXT, receives_messages BOOLEAN, search_index TEXT)");
                db.execSQL("CREATE UNIQUE INDEX attendees_entity_id ON attendees(_id);");
                db.execSQL("CREATE INDEX attendees_search_index ON attendees(search_index);");
                db.execSQL("CREATE INDEX attendees_exhibitor_index ON attendees(exhibitor_id);");
                db.execSQL("CREATE TABLE attendees_terms (attendee_id INTEGER, term_id INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX attendees_terms_index ON attendees_terms(attendee_id, term_id);");

                db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, name TEXT, resource_type TEXT, filterable BOOLEAN, groupable BOOLEAN, position INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX categories_entity_id ON categories(_id);");

                db.execSQL("CREATE TABLE events_links (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, event_id INTEGER, name TEXT, url TEXT)");
                db.execSQL("CREATE UNIQUE INDEX events_links_entity_id ON events_links(_id);");
                db.execSQL("CREATE INDEX events_links_event_id ON events_links(event_id);");

                db.execSQL("CREATE TABLE events_speakers (event_id INTEGER, speaker_id INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX events_speakers_index ON events_speakers(event_id, speaker_id);");
                db.execSQL("CREATE TABLE events_terms (event_id INTEGER, term_id INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX events_terms_index ON events_terms(event_id, term_id);");

                db.execSQL("CREATE TABLE exhibitors (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, name TEXT, icon_url TEXT, header_url TEXT, location_name TEXT, site_map_id TEXT, twitter TEXT, website TEXT, sponsor_level_name TEXT, sponsor_level INTEGER, search_index TEXT)");
                db.execSQL("CREATE UNIQUE INDEX exhibitors_entity_id ON exhibitors(_id);");
                db.execSQL("CREATE TABLE exhibitors_terms (exhibitor_id INTEGER, term_id INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX exhibitors_terms_index ON exhibitors_terms(exhibitor_id, term_id);");

                db.execSQL("CREATE TABLE links (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, name TEXT, url TEXT, image_url TEXT, description TEXT)");
                db.execSQL("CREATE UNIQUE INDEX links_entity_id ON links(_id);");

                db.execSQL("CREATE TABLE site_maps (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, name TEXT, map_image_url TEXT)");
                db.execSQL("CREATE UNIQUE INDEX site_maps_entity_id ON site_maps(_id);");

                db.execSQL("CREATE TABLE speakers (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, first_name TEXT, last_name TEXT, organization TEXT, job_title TEXT, photo_url TEXT, bio TEXT, full_name TEXT, event_speaker_name TEXT)");
                db.execSQL("CREATE UNIQUE INDEX speakers_entity_id ON speakers(_id);");

                db.execSQL("CREATE TABLE surveys (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, name TEXT)");
                db.execSQL("CREATE UNIQUE INDEX surveys_entity_id ON surveys(_id);");

                db.execSQL("CREATE TABLE survey_questions (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, survey_id INTEGER, name TEXT, question_type TEXT)");
                db.execSQL("CREATE UNIQUE INDEX survey_questions_entity_id ON survey_questions(_id);");
                db.execSQL("CREATE INDEX survey_questions_survey_id ON survey_questions(survey_id);");

                db.execSQL("CREATE TABLE infos (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, name TEXT, body TEXT)");
                db.execSQL("CREATE UNIQUE INDEX infos_entity_id ON infos(_id);");

                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, subject TEXT, body TEXT, time TEXT)");
                db.execSQL("CREATE UNIQUE INDEX messages_entity_id ON messages(_id);");

                db.execSQL("CREATE TABLE terms (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, category_id INTEGER, name TEXT, position INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX terms_entity_id ON terms(_id);");

                // tweets differs from the tables around it: _id itself is the autoincrement key,
                // with no separate index. Migration 97 drops this table and twitter_searches, then
                // rebuilds tweets.
                db.execSQL("CREATE TABLE tweets (_id INTEGER PRIMARY KEY AUTOINCREMENT, from_user TEXT, profile_image_url TEXT, body TEXT, created_at DATETIME)");
                db.execSQL("CREATE TABLE twitter_searches (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, kind TEXT, query TEXT)");
                db.execSQL("CREATE UNIQUE INDEX twitter_searches_entity_id ON twitter_searches(_id);");

                // This index only needs terms, which is created above, so its place after the
                // other tables does not matter.
                db.execSQL("CREATE INDEX terms_category_id ON terms(category_id);");

                db.execSQL("CREATE TABLE event_survey_answers (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, survey_question_id INTEGER, event_id INTEGER, survey_id INTEGER, answer TEXT)");
                db.execSQL("CREATE UNIQUE INDEX event_survey_answers_entity_id ON event_survey_answers(_id);");

                db.execSQL("CREATE TABLE event_survey_responses (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, event_id INTEGER, survey_id INTEGER, uploaded_at INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX event_survey_responses_entity_id ON event_survey_responses(_id);");
                // Besides the _id index, responses are unique per event and survey pair. SQLite
                // treats NULLs as distinct in unique indexes, so rows whose event_id is NULL never
                // conflict under this index.
                db.execSQL("CREATE UNIQUE INDEX event_survey_responses_unique ON event_survey_responses(event_id, survey_id);");

                // The index created here, scheduled_events_index, is the one that migration 182
                // drops by name.
                db.execSQL("CREATE TABLE scheduled_events (event_id INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX scheduled_events_index ON scheduled_events(event_id);");

                db.execSQL("CREATE TABLE message_views (message_id INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX message_views_index ON message_views(message_id);");
            }
        });

        // From here until 182, steps describe tables through the Migration builder inside
        // change(). Each addIndex in a chain names the column added just before it.
        migrations.add((new Migration("create_events", 2) {
            @Override protected void change() {
                addEntityTable("events")
                        .addColumn("breakout", BOOLEAN)
                        .addColumn("container_id", INTEGER).addIndex("container_id")
                        .addColumn("day", TEXT)
                        .addColumn("day_time", TEXT)
                        .addColumn("description", TEXT)
                        .addColumn("event_type", TEXT).addIndex("event_type")
                        .addColumn("location", TEXT)
                        .addColumn("name", TEXT)
                        .addColumn("position", INTEGER)
                        .addColumn("site_map_id", TEXT)
                        .addColumn("sort_start_time", TEXT)
                        .addColumn("sort_end_time", TEXT)
                        .addColumn("survey_id", INTEGER)
                        .addColumn("time", TEXT)
                        .addColumn("search_index", TEXT).addIndex("search_index")
                ;
            }
        }));

        // description and email arrive here on exhibitors, and later migrations keep widening the
        // same table, for example 109, 127, 146 and 157.
        migrations.add((new Migration("add email and description to exhibitors", 73) {
            @Override protected void change() {
                alterTable("exhibitors")
                        .addColumn("email", TEXT)
                        .addColumn("description", TEXT)
                ;
            }
        }));

        // attendee_profile starts with a small set of columns. Migrations 114, 118, 137, 152, 166
        // and 173 keep adding to it, and 152 renames bio.
        migrations.add((new Migration("add attendee_profile", 75) {
            @Override protected void change() {
                addEntityTable("attendee_profile")
                        .addColumn("first_name", TEXT)
                        .addColumn("last_name", TEXT)
                        .addColumn("prefix_name", TEXT)
                        .addColumn("organization", TEXT)
                        .addColumn("job_title", TEXT)
                        .addColumn("bio", TEXT)
                        .addColumn("website", TEXT)
                        .addColumn("twitter", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add prefix_name to attendees", 77) {
            @Override protected void change() {
                alterTable("attendees")
                        .addColumn("prefix_name", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add header image to events", 78) {
            @Override protected void change() {
                alterTable("events")
                        .addColumn("header_image_link", TEXT)
                        .addColumn("header_image_url", TEXT)
                ;
            }
        }));

        // attendee_id, added here, is renamed to author_id by migration 113.
        migrations.add((new Migration("add sender to messages", 79) {
            @Override protected void change() {
                alterTable("messages")
                        .addColumn("attendee_id", INTEGER)
                        .addColumn("sender_name", TEXT)
                ;
            }
        }));

        // check_ins gets a single index over kind and resource_id together. Migrations 130 and 161
        // later add dirty_at and attendee_id to it.
        migrations.add((new Migration("create check_ins", 81) {
            @Override protected void change() {
                addEntityTable("check_ins")
                        .addColumn("kind", TEXT)
                        .addColumn("resource_id", INTEGER)
                        .addColumn("checked_in_at", TEXT)
                        .addIndex("kind", "resource_id")
                ;
                alterTable("events")
                        .addColumn("check_in_starts_at", TEXT)
                        .addColumn("check_in_ends_at", TEXT)
                ;
                alterTable("exhibitors")
                        .addColumn("check_in_code", TEXT)
                ;
            }
        }));

        // Only badge_awards.attendee_id is indexed; badge_id has no index.
        migrations.add((new Migration("badge resources", 83) {
            @Override protected void change() {
                addEntityTable("badges")
                        .addColumn("name", TEXT)
                        .addColumn("image_url", TEXT)
                ;
                addEntityTable("badge_awards")
                        .addColumn("badge_id", INTEGER)
                        .addColumn("attendee_id", INTEGER).addIndex("attendee_id")
                ;
            }
        }));

        // The chain continues on the table under its new name, so the unique index below has to
        // name favorite_resources. The third argument to addColumn, "event", is given for the new
        // kind column that rows carried over from scheduled_events receive.
        migrations.add((new Migration("repurpose scheduled_events for favorite_resources", 84) {
            @Override protected void change() {
                alterTable("scheduled_events")
                        .renameTable("favorite_resources")
                        .renameColumn("event_id", "entity_id")
                        .addColumn("kind", TEXT, "event")
                ;
                // SQLite will not build a unique index over rows that repeat a value, so kind and
                // entity_id must already be unique as a pair in existing data.
                addUniqueIndex("favorite_resources", "kind", "entity_id");
            }
        }));

        // Migration 98 renames several of these columns and removes approximated, which migration
        // 91 adds.
        migrations.add((new Migration("create personal_events", 85) {
            @Override protected void change() {
                addEntityTable("personal_events")
                        .addColumn("name", TEXT)
                        .addColumn("start_time", TEXT)
                        .addColumn("end_time", TEXT)
                        .addColumn("day", TEXT)
                        .addColumn("time", TEXT)
                        .addColumn("description", TEXT)
                        .addColumn("sort_start_time", TEXT)
                        .addColumn("sort_end_time", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add question_data to survey_questions", 86) {
            @Override protected void change() {
                alterTable("survey_questions")
                        .addColumn("question_data", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add displayable to categories", 87) {
            @Override protected void change() {
                alterTable("categories")
                        .addColumn("displayable", BOOLEAN)
                ;
            }
        }));

        migrations.add((new Migration("add news_feeds", 88) {
            @Override protected void change() {
                addEntityTable("news_feeds")
                        .addColumn("name", TEXT)
                        .addColumn("feed_url", TEXT)
                ;
            }
        }));

        // These map-tile columns live on site_maps, which migration 171 drops along with
        // locations.site_map_id.
        migrations.add((new Migration("add map tile info to site_maps", 89) {
            @Override protected void change() {
                alterTable("site_maps")
                    .addColumn("center", TEXT)
                    .addColumn("tile_url_template", TEXT)
                    .addColumn("zoom_levels", INTEGER)
                    .addColumn("zoom_start", INTEGER)
                    .addColumn("map_image_hash", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add approximated to events", 90) {
            @Override protected void change() {
                alterTable("events")
                        .addColumn("approximated", BOOLEAN)
                ;
            }
        }));

        migrations.add((new Migration("add approximated to personal_events", 91) {
            @Override protected void change() {
                alterTable("personal_events")
                        .addColumn("approximated", BOOLEAN)
                ;
            }
        }));

        // Favorites gain a server _id beside the local entity_id. No index is added for it.
        migrations.add((new Migration("add server entity _id to favorited_resources", 92) {
            @Override protected void change() {
                alterTable("favorite_resources")
                        .addColumn("_id", INTEGER)
                ;
            }
        }));

        // This table is built with addTable rather than addEntityTable. Its one column, event_id,
        // is unique, so an event can be assigned only once.
        migrations.add((new Migration("add assigned events", 93) {
            @Override protected void change() {
                addTable("assigned_events")
                        .addColumn("event_id", INTEGER).addUniqueIndex("event_id")
                ;
            }
        }));

        // The loop adds one TEXT column per name, in array order, dates included.
        migrations.add((new Migration("add members", 94) {
            @Override protected void change() {
                CreateTable table = addEntityTable("members");
                for(String name : new String[] {
                        "image_url", "prefix_name", "first_name", "middle_name", "last_name", "suffix_name", "nickname", "email", "personal_email",
                        "birthdate", "past", "twitter_user", "linked_in_url", "networks", "chapters", "forum", "job_title", "cell_phone", "business_email",
                        "spouse_prefix", "spouse_first", "spouse_middle", "spouse_last", "spouse_suffix", "spouse_nickname", "spouse_cell", "spouse_email",
                        "home_street", "home_city", "home_state", "home_zip", "home_phone", "home_fax", "organization", "org_description", "org_street",
                        "org_city", "org_state", "org_zip", "org_website", "org_phone", "org_fax", "membership_status", "join_date", "interests", "affiliations",
                        "assistant", "assistant_email", "assistant_phone", "child1_name", "child1_birthdate", "child1_org", "child2_name", "child2_birthdate",
                        "child2_org", "child3_name", "child3_birthdate", "child3_org", "child4_name", "child4_birthdate", "child4_org", "child5_name",
                        "child5_birthdate", "child5_org", "child6_name", "child6_birthdate", "child6_org", "child7_name", "child7_birthdate", "child7_org",
                        "full_name", "spouse_full_name", "home_address", "org_address", "children", "search_index"
                }) {
                    table.addColumn(name, TEXT);
                }
            }
        }));

        // This is the same loop as migration 94, but the list stops at child7_org, so full_name,
        // spouse_full_name, home_address, org_address, children and search_index exist on members
        // only. The comma after the last name is legal in a Java array initializer.
        migrations.add((new Migration("add member profile", 95) {
            @Override protected void change() {
                CreateTable table = addEntityTable("member_profile");
                for(String name : new String[] {
                        "image_url", "prefix_name", "first_name", "middle_name", "last_name", "suffix_name", "nickname", "email", "personal_email",
                        "birthdate", "past", "twitter_user", "linked_in_url", "networks", "chapters", "forum", "job_title", "cell_phone", "business_email",
                        "spouse_prefix", "spouse_first", "spouse_middle", "spouse_last", "spouse_suffix", "spouse_nickname", "spouse_cell", "spouse_email",
                        "home_street", "home_city", "home_state", "home_zip", "home_phone", "home_fax", "organization", "org_description", "org_street",
                        "org_city", "org_state", "org_zip", "org_website", "org_phone", "org_fax", "membership_status", "join_date", "interests", "affiliations",
                        "assistant", "assistant_email", "assistant_phone", "child1_name", "child1_birthdate", "child1_org", "child2_name", "child2_birthdate",
                        "child2_org", "child3_name", "child3_birthdate", "child3_org", "child4_name", "child4_birthdate", "child4_org", "child5_name",
                        "child5_birthdate", "child5_org", "child6_name", "child6_birthdate", "child6_org", "child7_name", "child7_birthdate", "child7_org",
                }) {
                    table.addColumn(name, TEXT);
                }
            }
        }));

        // starts_at and ends_at join the older day, time and sort_*_time columns on events rather
        // than replacing them.
        migrations.add((new Migration("add starts_at and ends_at to events", 96) {
            @Override protected void change() {
                alterTable("events")
                        .addColumn("starts_at", TEXT)
                        .addColumn("ends_at", TEXT)
                ;
            }
        }));

        // tweets is dropped before addTable reuses the name. Unlike the addEntityTable tables, the
        // new table declares its own id column with the ID type. twitter_searches is dropped with
        // no replacement.
        migrations.add((new Migration("twitter refactoring", 97) {
            @Override protected void change() {
                dropTable("twitter_searches");
                dropTable("tweets");
                addTable("tweets")
                        .addColumn("id", ID)
                        .addColumn("tweet_id", TEXT)
                        .addColumn("profile_image_url", TEXT)
                        .addColumn("author_name", TEXT)
                        .addColumn("screen_name", TEXT)
                        .addColumn("text", TEXT)
                        .addColumn("time", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add meetings", 98) {
            @Override protected void change() {
                addEntityTable("meetings")
                        .addColumn("name", TEXT)
                        .addColumn("starts_at", TEXT)
                        .addColumn("ends_at", TEXT)
                        .addColumn("day", TEXT)
                        .addColumn("time", TEXT)
                        .addColumn("participant_id", INTEGER)
                        .addColumn("participant_kind", TEXT)
                        .addColumn("sort_starts_at", TEXT)
                        .addColumn("sort_ends_at", TEXT)
                ;
                // These renames give events and personal_events the sort_starts_at and
                // sort_ends_at names that meetings uses from the start.
                alterTable("events")
                        .renameColumn("sort_start_time", "sort_starts_at")
                        .renameColumn("sort_end_time", "sort_ends_at")
                ;
                // approximated, added to personal_events in migration 91, is removed again in the
                // same chain as the renames.
                alterTable("personal_events")
                        .renameColumn("start_time", "starts_at")
                        .renameColumn("end_time", "ends_at")
                        .renameColumn("sort_start_time", "sort_starts_at")
                        .renameColumn("sort_end_time", "sort_ends_at")
                        .removeColumn("approximated")
                ;
            }
        }));

        // This table is the one clearEtags empties on every upgrade. The unique resource_id keeps
        // at most one etag per resource.
        migrations.add((new Migration("add resource etags", 99) {
            @Override protected void change() {
                addTable("resource_etags")
                        .addColumn("resource_id", TEXT)
                        .addColumn("etag", TEXT).addUniqueIndex("resource_id")
                ;
            }
        }));

        // The index is added in a separate call after alterTable has created the column it needs.
        migrations.add((new Migration("add speaker search index", 100) {
            @Override protected void change() {
                alterTable("speakers")
                        .addColumn("search_index", TEXT);
                addIndex("speakers", "search_index");
            }
        }));

        migrations.add((new Migration("add photo_url to attendees", 101) {
            @Override protected void change() {
                alterTable("attendees")
                        .addColumn("photo_url", TEXT);
            }
        }));

        migrations.add((new Migration("create locations", 102) {
            @Override protected void change() {
                // Location details move out of events and exhibitors into the new locations table,
                // which both now reference through location_id.
                alterTable("events")
                        .removeColumn("location")
                        .removeColumn("site_map_id")
                        .addColumn("location_id", INTEGER);
                alterTable("exhibitors")
                        .removeColumn("location_name")
                        .removeColumn("site_map_id")
                        .addColumn("location_id", INTEGER);
                addEntityTable("locations")
                        .addColumn("site_map_id", INTEGER)
                        .addColumn("name", TEXT)
                        .addColumn("address", TEXT)
                        .addColumn("latitude", REAL)
                        .addColumn("longitude", REAL);
            }
        }));

        migrations.add((new Migration("add featured_position to speakers", 103) {
            @Override protected void change() {
                alterTable("speakers")
                        .addColumn("featured_position", INTEGER);
                // events_speakers, created in migration 1 with only the two ids, gains a position
                // column here.
                alterTable("events_speakers")
                        .addColumn("position", INTEGER);
            }
        }));

        migrations.add((new Migration("add exhibitors_links", 104) {
            @Override protected void change() {
                addEntityTable("exhibitors_links")
                        .addColumn("exhibitor_id", INTEGER)
                        .addColumn("name", TEXT)
                        .addColumn("url", TEXT);
            }
        }));

        migrations.add((new Migration("add videos", 105) {
            @Override protected void change() {
                addEntityTable("videos")
                        .addColumn("name", TEXT)
                        .addColumn("subhead", TEXT)
                        .addColumn("description", TEXT)
                        .addColumn("thumbnail_url", TEXT)
                        .addColumn("playlist_url", TEXT)
                        .addColumn("universal_encoded_url", TEXT);
            }
        }));

        migrations.add((new Migration("add sort_name to exhibitors", 106) {
            @Override protected void change() {
                alterTable("exhibitors")
                        .addColumn("sort_name", TEXT);
            }
        }));

        migrations.add((new Migration("add new member fields", 107) {
            @Override protected void change() {
                // Each alterTable call adds a single column, so the same six names are applied one
                // at a time to members and then to member_profile.
                for(String columnName : new String[] {
                        "children_summary", "spouse_job_title", "spouse_org", "spouse_org_email", "spouse_org_phone", "spouse_org_website"
                }) {
                    alterTable("members").addColumn(columnName, TEXT);
                }
                for(String columnName : new String[] {
                        "children_summary", "spouse_job_title", "spouse_org", "spouse_org_email", "spouse_org_phone", "spouse_org_website"
                }) {
                    alterTable("member_profile").addColumn(columnName, TEXT);
                }
            }
        }));

        migrations.add((new Migration("add new attendee fields", 108) {
            @Override protected void change() {
                alterTable("attendees")
                        .addColumn("description", TEXT)
                        .addColumn("display_city", TEXT)
                        .addColumn("display_country", TEXT)
                        .addColumn("display_email", TEXT)
                        .addColumn("display_state", TEXT)
                        .addColumn("display_street", TEXT)
                        .addColumn("display_telephone", TEXT)
                        .addColumn("display_zip", TEXT)
                        .addColumn("facebook_username", TEXT)
                        .addColumn("linked_in_url", TEXT)
                        .addColumn("twitter", TEXT)
                        .addColumn("avatar_image_url", TEXT)
                        .addColumn("avatar_image_link", TEXT)
                        .addColumn("logo_image_url", TEXT)
                        .addColumn("logo_image_link", TEXT)
                        .addColumn("display_address", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add new exhibitor fields", 109) {
            @Override protected void change() {
                alterTable("exhibitors")
                        .addColumn("contact_name", TEXT)
                        .addColumn("telephone", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add poll_name and poll_link to events", 110) {
            @Override protected void change() {
                alterTable("events")
                        .addColumn("poll_name", TEXT)
                        .addColumn("poll_link", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add home_country and org_country to members", 111) {
            @Override protected void change() {
                alterTable("members")
                        .addColumn("org_country", TEXT)
                        .addColumn("home_country", TEXT);
                alterTable("member_profile")
                        .addColumn("org_country", TEXT)
                        .addColumn("home_country", TEXT);
            }
        }));

        // Migration 137 removes receives_messages from member_profile again, while members keeps
        // it.
        migrations.add((new Migration("add receives_messages to members and member_profile", 112) {
            @Override protected void change() {
                alterTable("members").addColumn("receives_messages", BOOLEAN);
                alterTable("member_profile").addColumn("receives_messages", BOOLEAN);
            }
        }));

        migrations.add((new Migration("change to polymorphic messages", 113) {
            @Override
            protected void change() {
                // The author column from migration 79 is renamed, not recreated, and author_kind
                // is added next to it.
                alterTable("messages")
                        .renameColumn("attendee_id", "author_id")
                        .addColumn("author_kind", TEXT);
            }
        }));

        migrations.add((new Migration("add new attendee_profile fields", 114) {
            @Override
            protected void change() {
                alterTable("attendee_profile")
                    .addColumn("full_name", TEXT)
                    .addColumn("linked_in_url", TEXT)
                    .addColumn("facebook_username", TEXT)
                    .addColumn("photo_url", TEXT)
                    .addColumn("display_street", TEXT)
                    .addColumn("display_city", TEXT)
                    .addColumn("display_state", TEXT)
                    .addColumn("display_zip", TEXT)
                    .addColumn("display_country", TEXT)
                    .addColumn("display_telephone", TEXT)
                    .addColumn("display_email", TEXT)
                    .addColumn("display_address", TEXT)
                    .addColumn("avatar_image_url", TEXT)
                    .addColumn("avatar_image_link", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add members_terms", 115) {
            @Override
            protected void change() {
                // term_id is declared before member_id, but the unique index lists member_id
                // first.
                addTable("members_terms")
                        .addColumn("term_id", INTEGER)
                        .addColumn("member_id", INTEGER)
                        .addUniqueIndex("member_id", "term_id")
                ;
            }
        }));

        migrations.add((new Migration("add url to locations", 116) {
            @Override
            protected void change() {
                alterTable("locations")
                        .addColumn("url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add new speaker fields", 117) {
            @Override
            protected void change() {
                alterTable("speakers")
                        .addColumn("kind", TEXT)
                        .addColumn("display_email", TEXT)
                        .addColumn("display_telephone", TEXT)
                        .addColumn("display_fax", TEXT)
                        .addColumn("display_street", TEXT)
                        .addColumn("display_street2", TEXT)
                        .addColumn("display_city", TEXT)
                        .addColumn("display_state", TEXT)
                        .addColumn("display_zip", TEXT)
                        .addColumn("display_country", TEXT)
                        .addColumn("twitter", TEXT)
                        .addColumn("facebook_username", TEXT)
                        .addColumn("linked_in_url", TEXT)
                        .addColumn("website", TEXT)
                        .addColumn("display_address", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add display_street2 and website to attendees and attendee_profile", 118) {
            @Override
            protected void change() {
                // attendees gets both columns, while attendee_profile receives only
                // display_street2.
                alterTable("attendees")
                        .addColumn("display_street2", TEXT)
                        .addColumn("website", TEXT)
                ;
                alterTable("attendee_profile")
                        .addColumn("display_street2", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add credits to events", 119) {
            @Override
            protected void change() {
                alterTable("events")
                        .addColumn("credits", TEXT);
                ;
            }
        }));

        migrations.add((new Migration("add sort_name to attendees and members", 120) {
            @Override
            protected void change() {
                // sort_name is added to three tables: attendees, members and speakers.
                alterTable("attendees")
                        .addColumn("sort_name", TEXT);
                alterTable("members")
                        .addColumn("sort_name", TEXT);
                alterTable("speakers")
                        .addColumn("sort_name", TEXT);
            }
        }));

        migrations.add((new Migration("add notes", 121) {
            @Override
            protected void change() {
                addEntityTable("notes")
                        .addColumn("feature_id", TEXT)
                        .addColumn("path", TEXT)
                        .addColumn("title", TEXT)
                        .addColumn("text", TEXT)
                        .addColumn("updated_at", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add general and position to surveys", 122) {
            @Override
            protected void change() {
                alterTable("surveys")
                        .addColumn("general", BOOLEAN)
                        .addColumn("position", INTEGER)
                ;
            }
        }));

        migrations.add((new Migration("add check_in_type and check_in_code to events and exhibitors", 123) {
            @Override
            protected void change() {
                // events gets both check-in columns. exhibitors gets only check_in_type because it
                // has had check_in_code since migration 81.
                alterTable("events")
                        .addColumn("check_in_code", TEXT)
                        .addColumn("check_in_type", TEXT);
                ;
                alterTable("exhibitors")
                        .addColumn("check_in_type", TEXT);
                ;
            }
        }));

        migrations.add((new Migration("add badge_description to badges", 124) {
            @Override
            protected void change() {
                alterTable("badges")
                        .addColumn("badge_description", TEXT);
                ;
            }
        }));

        migrations.add((new Migration("add sort_organization to attendees and members", 125) {
            @Override
            protected void change() {
                alterTable("attendees")
                        .addColumn("sort_organization", TEXT);
                alterTable("members")
                        .addColumn("sort_organization", TEXT);
            }
        }));

        migrations.add((new Migration("add attendees_links", 126) {
            @Override
            protected void change() {
                addEntityTable("attendees_links")
                        .addColumn("attendee_id", INTEGER)
                        .addColumn("name", TEXT)
                        .addColumn("url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add header_image_url and header_image_link to exhibitors", 127) {
            @Override
            protected void change() {
                // header_url comes from migration 1 and takes the header_image_url name that
                // events already uses.
                alterTable("exhibitors")
                        .renameColumn("header_url", "header_image_url")
                        .addColumn("header_image_link", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add local_calendar_events", 128) {
            @Override
            protected void change() {
                // Each row links a gathering event id to a calendar event and a calendar. No key
                // or index is declared.
                addTable("local_calendar_events")
                        .addColumn("gathering_event_id", INTEGER)
                        .addColumn("calendar_event_id", INTEGER)
                        .addColumn("local_calendar_id", INTEGER)
                ;
            }
        }));

        migrations.add((new Migration("add credit_awards", 129) {
            @Override
            protected void change() {
                addEntityTable("credit_awards")
                        .addColumn("event_id", INTEGER)
                        .addColumn("name", TEXT)
                        .addColumn("credits", TEXT)
                        .addColumn("awarded_at", TEXT)
                ;
            }
        }));

        // Adds sync bookkeeping: dirty_at and removed_at columns on tables the user can change,
        // plus the unique keys those tables need. upload_resources declares its own id column with
        // the ID type, and migration 151 drops it again.
        migrations.add((new Migration("add upload_resources, changes to user alterable resources", 130) {
            @Override
            protected void change() {
                addTable("upload_resources")
                        .addColumn("id", ID)
                        .addColumn("resource_local_id", INTEGER)
                        .addColumn("resource_entity_id", INTEGER)
                        .addColumn("resource_meta", TEXT)
                        .addColumn("resource_type", TEXT)
                        .addColumn("upload_at", TEXT)
                        .addUniqueIndex("resource_meta", "resource_type")
                ;
                alterTable("favorite_resources")
                        .addColumn("removed_at", TEXT)
                        .addColumn("dirty_at", TEXT)
                ;
                alterTable("check_ins")
                        .addColumn("dirty_at", TEXT)
                ;
                // Existing answers must not repeat an event, survey and question combination, or
                // SQLite refuses this unique index. Rows with a NULL in any of the three columns
                // never conflict.
                addUniqueIndex("event_survey_answers", "event_id", "survey_id", "survey_question_id");
                alterTable("notes")
                        .addColumn("removed_at", TEXT)
                        .addColumn("dirty_at", TEXT)
                ;
                // Existing notes must already have distinct paths for this unique index to build.
                addUniqueIndex("notes", "path");
                alterTable("personal_events")
                        .addColumn("uuid", TEXT)
                        .addColumn("removed_at", TEXT)
                        .addColumn("dirty_at", TEXT)
                ;
                // Rows created before this step have no uuid. SQLite lets any number of NULLs
                // coexist under a unique index, so the index still builds over old rows.
                addUniqueIndex("personal_events", "uuid");
                // uploaded_at, created in migration 1, gives way to dirty_at.
                alterTable("event_survey_responses")
                        .removeColumn("uploaded_at")
                        .addColumn("dirty_at", TEXT)
                ;
                alterTable("message_views")
                        .addColumn("read_at", TEXT)
                        .addColumn("removed_at", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add polls", 131) {
            @Override
            protected void change() {
                addEntityTable("polls")
                        .addColumn("name", TEXT)
                        .addColumn("link", TEXT)
                        .addColumn("position", INTEGER)
                ;
            }
        }));

        migrations.add((new Migration("add posts", 132) {
            @Override
            protected void change() {
                addEntityTable("posts")
                        .addColumn("text", TEXT)
                        .addColumn("title", TEXT)
                        .addColumn("created_at", TEXT)
                        .addColumn("author_name", TEXT)
                        .addColumn("author_link", TEXT)
                        .addColumn("author_photo_url", TEXT)
                        .addColumn("comment_count", INTEGER)
                        .addColumn("recent_comments", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add comments", 133) {
            @Override
            protected void change() {
                addEntityTable("comments")
                        .addColumn("text", TEXT)
                        .addColumn("kind", TEXT)
                        .addColumn("created_at", TEXT)
                        .addColumn("resource_id", INTEGER)
                        .addColumn("author_name", TEXT)
                        .addColumn("author_link", TEXT)
                        .addColumn("author_photo_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add social_feed", 134) {
            @Override
            protected void change() {
                // social_feed is built with addTable and holds the server id in entity_id.
                // Migration 136 adds text and image columns to it.
                addTable("social_feed")
                        .addColumn("entity_id", INTEGER)
                        .addColumn("kind", TEXT)
                        .addColumn("title", TEXT)
                        .addColumn("comments", TEXT)
                        .addColumn("owner_id", INTEGER)
                        .addColumn("owner_type", TEXT)
                        .addColumn("created_at", TEXT)
                        .addColumn("author_name", TEXT)
                        .addColumn("author_link", TEXT)
                        .addColumn("author_photo_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add photos", 135) {
            @Override
            protected void change() {
                addEntityTable("photos")
                        .addColumn("text", TEXT)
                        .addColumn("title", TEXT)
                        .addColumn("short_text", TEXT)
                        .addColumn("original_image_url", TEXT)
                        .addColumn("created_at", TEXT)
                        .addColumn("author_name", TEXT)
                        .addColumn("author_link", TEXT)
                        .addColumn("author_photo_url", TEXT)
                        .addColumn("comment_count", INTEGER)
                        .addColumn("recent_comments", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add short_text and to posts and comments, add photo columns to social_feed", 136) {
            @Override
            protected void change() {
                // posts drops the title column added in migration 132.
                alterTable("posts")
                        .removeColumn("title")
                        .addColumn("short_text", TEXT)
                ;
                alterTable("comments")
                        .addColumn("short_text", TEXT)
                ;
                alterTable("social_feed")
                        .addColumn("text", TEXT)
                        .addColumn("short_text", TEXT)
                        .addColumn("original_image_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add toggles to attendee_profile and member_profile", 137) {
            @Override
            protected void change() {
                alterTable("attendee_profile")
                        .addColumn("display_profile", BOOLEAN)
                        .addColumn("private_messages", BOOLEAN)
                ;
                // member_profile drops receives_messages, added in migration 112, while members
                // keeps its copy.
                alterTable("member_profile")
                        .addColumn("display_profile", BOOLEAN)
                        .addColumn("private_messages", BOOLEAN)
                        .removeColumn("receives_messages")
                ;
            }
        }));

        migrations.add((new Migration("add avatar_image_url to members and member_profile", 138) {
            @Override
            protected void change() {
                alterTable("member_profile")
                        .addColumn("avatar_image_url", TEXT)
                ;
                alterTable("members")
                        .addColumn("avatar_image_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add listable to categories", 139) {
            @Override
            protected void change() {
                alterTable("categories")
                        .addColumn("listable", BOOLEAN)
                ;
            }
        }));

        migrations.add((new Migration("create contacts for attendee networking", 140) {
            @Override
            protected void change() {
                // contacts is unique by uuid. Migration 181 later removes logo_image_url.
                addEntityTable("contacts")
                        .addColumn("uuid", TEXT)
                        .addColumn("user_contact", BOOLEAN)
                        .addColumn("first_name", TEXT)
                        .addColumn("last_name", TEXT)
                        .addColumn("organization", TEXT)
                        .addColumn("job_title", TEXT)
                        .addColumn("phone", TEXT)
                        .addColumn("email", TEXT)
                        .addColumn("note", TEXT)
                        .addColumn("color", TEXT)
                        .addColumn("avatar_image_url", TEXT)
                        .addColumn("logo_image_url", TEXT)
                        .addColumn("person_id", INTEGER)
                        .addColumn("person_kind", TEXT)
                        .addColumn("dirty_at", TEXT)
                        .addColumn("removed_at", TEXT)
                        .addUniqueIndex("uuid");
            }
        }));

        migrations.add((new Migration("group meetings", 141) {
            @Override
            protected void change() {
                // Meetings move from a single participant on each row to a separate participants
                // table, and they gain the event-style columns events already has. day and
                // search_index are indexed.
                alterTable("meetings")
                        .removeColumn("participant_kind")
                        .removeColumn("participant_id")
                        .addColumn("location_id", INTEGER)
                        .addColumn("survey_id", INTEGER)
                        .addColumn("description", TEXT)
                        .addColumn("check_in_code", TEXT)
                        .addColumn("check_in_type", TEXT)
                        .addColumn("check_in_ends_at", TEXT)
                        .addColumn("check_in_starts_at", TEXT)
                        .addColumn("credits", TEXT)
                        .addColumn("event_type", TEXT)
                        .addColumn("header_image_url", TEXT)
                        .addColumn("header_image_link", TEXT)
                        .addColumn("header_image_width", TEXT)
                        .addColumn("header_image_height", TEXT)
                        .addColumn("poll_link", TEXT)
                        .addColumn("poll_name", TEXT)
                        .addColumn("search_index", TEXT)
                        .addIndex("day")
                        .addIndex("search_index")
                   ;
                // Participants are looked up by meeting_id, which is indexed. No uniqueness is
                // declared, so the same participant can appear more than once for a meeting.
                addTable("meetings_participants")
                        .addColumn("meeting_id", INTEGER)
                        .addColumn("participant_id", INTEGER)
                        .addColumn("participant_kind", TEXT)
                        .addColumn("role", TEXT)
                        .addColumn("position", INTEGER)
                        .addIndex("meeting_id")
                ;
            }
        }));

        migrations.add((new Migration("create tasks, tasks_terms, and tasks_links", 142) {
            @Override
            protected void change() {
                addEntityTable("tasks")
                        .addColumn("name", TEXT)
                        .addColumn("sort_name", TEXT)
                        .addColumn("due_at", TEXT)
                        .addColumn("sort_due_at", TEXT)
                        .addColumn("description", TEXT)
                ;
                addEntityTable("tasks_links")
                        .addColumn("task_id", INTEGER)
                        .addColumn("name", TEXT)
                        .addColumn("url", TEXT)
                ;
                // Each task and term pair can be stored only once.
                addTable("tasks_terms")
                        .addColumn("task_id", INTEGER)
                        .addColumn("term_id", INTEGER)
                        .addUniqueIndex("task_id", "term_id")
                ;
            }
        }));

        migrations.add((new Migration("create completed_tasks", 143) {
            @Override
            protected void change() {
                // The unique task_id allows one completion row per task. removed_at and dirty_at
                // follow the same pattern as the other synced tables.
                addEntityTable("completed_tasks")
                        .addColumn("task_id", INTEGER)
                        .addColumn("completed_at", TEXT)
                        .addColumn("removed_at", TEXT)
                        .addColumn("dirty_at", TEXT)
                        .addUniqueIndex("task_id")
                ;
            }
        }));

        migrations.add((new Migration("meeting datetime", 144) {
            @Override
            protected void change() {
                alterTable("meetings")
                        .addColumn("day_time", TEXT);
            }
        }));

        migrations.add((new Migration("capacity constrained events", 145) {
            @Override
            protected void change() {
                alterTable("events")
                        .addColumn("capacity_constrained", BOOLEAN);
            }
        }));

        migrations.add((new Migration("add facebook username to exhibitors", 146) {
            @Override
            protected void change() {
                alterTable("exhibitors")
                        .addColumn("facebook_username", TEXT);
            }
        }));

        migrations.add((new Migration("multiple ce credits", 147) {
            @Override
            protected void change() {
                // The new columns go in before credits and name are removed, all within one chain.
                alterTable("credit_awards")
                        .addColumn("label", TEXT)
                        .addColumn("amount", TEXT)
                        .addColumn("event_name", TEXT)
                        .addColumn("display_awarded_at", TEXT)
                        .removeColumn("credits")
                        .removeColumn("name")
                ;
            }
        }));

        migrations.add((new Migration("multiple category resource types", 148) {
            @Override
            protected void change() {
                // The string passed to addIndex carries a COLLATE NOCASE clause after the renamed
                // column's name, so it is more than a bare column name.
                alterTable("categories")
                        .renameColumn("resource_type", "resource_types")
                        .addIndex("resource_types COLLATE NOCASE")
                ;
            }
        }));

        migrations.add((new Migration("add leads", 149) {
            @Override
            protected void change() {
                // Leads are unique by lead_code. Rows with a NULL lead_code do not conflict with
                // one another.
                addEntityTable("leads")
                        .addColumn("lead_code", TEXT)
                        .addColumn("name", TEXT)
                        .addColumn("organization", TEXT)
                        .addColumn("job_title", TEXT)
                        .addColumn("phone", TEXT)
                        .addColumn("email", TEXT)
                        .addColumn("quality", INTEGER)
                        .addColumn("notes", TEXT)
                        .addColumn("scanned_at", TEXT)
                        .addColumn("sort_scanned_at", TEXT)
                        .addColumn("removed_at", TEXT)
                        .addColumn("dirty_at", TEXT)
                        .addUniqueIndex("lead_code")
                ;
            }
        }));

        migrations.add((new Migration("add dirty_at to message_views", 150) {
            @Override
            protected void change() {
                alterTable("message_views")
                    .addColumn("dirty_at", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("delete upload_resources", 151) {
            @Override
            protected void change() {
                // upload_resources was created only in migration 130.
                dropTable("upload_resources");
            }
        }));

        migrations.add((new Migration("add attendee text and html bios", 152) {
            @Override
            protected void change() {
                // The renamed columns come from migration 108 on attendees and from migration 75
                // on attendee_profile, and both get the same biography_html name.
                alterTable("attendees")
                        .addColumn("biography_text", TEXT)
                        .renameColumn("description", "biography_html");
                alterTable("attendee_profile")
                        .addColumn("biography_text", TEXT)
                        .renameColumn("bio", "biography_html");
            }
        }));

        migrations.add((new Migration("add feature_id to infos", 153) {
            @Override
            protected void change() {
                alterTable("infos")
                        .addColumn("feature_id", INTEGER)
                        .addIndex("feature_id")
                ;
            }
        }));

        migrations.add((new Migration("add custom values to leads", 154) {
            @Override
            protected void change() {
                alterTable("leads")
                        .addColumn("custom_values", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add news stories", 155) {
            @Override
            protected void change() {
                // The link, term and view tables below all refer back to news stories through
                // news_story_id. The view table allows one row per story.
                addEntityTable("news_stories")
                        .addColumn("feature_id", INTEGER)
                        .addColumn("title", TEXT)
                        .addColumn("sort_title", TEXT)
                        .addColumn("summary", TEXT)
                        .addColumn("body", TEXT)
                        .addColumn("image_url", TEXT)
                        .addColumn("image_link", INTEGER)
                        .addColumn("featured", TEXT)
                        .addColumn("published_at", TEXT)
                        .addColumn("published_at_display", TEXT)
                        .addColumn("search_index", TEXT).addIndex("search_index")
                ;
                addEntityTable("news_stories_links")
                        .addColumn("news_story_id", INTEGER)
                        .addColumn("name", TEXT)
                        .addColumn("url", TEXT)
                        .addColumn("external_browser", TEXT)
                ;
                addTable("news_stories_terms")
                        .addColumn("news_story_id", INTEGER)
                        .addColumn("term_id", INTEGER)
                        .addUniqueIndex("news_story_id", "term_id")
                ;
                addTable("news_story_views")
                        .addColumn("news_story_id", INTEGER)
                        .addColumn("read_at", TEXT)
                        .addColumn("dirty_at", TEXT)
                        .addUniqueIndex("news_story_id")
                ;
            }
        }));

        migrations.add((new Migration("add maps", 156) {
            @Override
            protected void change() {
                // map_id is indexed on locations. site_map_id stays until migration 171 removes
                // it.
                alterTable("locations")
                        .addColumn("map_id", INTEGER).addIndex("map_id");
                addEntityTable("maps")
                        .addColumn("name", TEXT)
                        .addColumn("kind", TEXT)
                        .addColumn("zoom", INTEGER)
                        .addColumn("latitude", REAL)
                        .addColumn("longitude", REAL)
                        .addColumn("margin", INTEGER)
                        .addColumn("background_color", TEXT)
                        .addColumn("image_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add feature_id to videos, exhibitors, links", 157) {
            @Override
            protected void change() {
                alterTable("exhibitors")
                        .addColumn("feature_id", INTEGER)
                ;
                alterTable("links")
                        .addColumn("feature_id", INTEGER)
                ;
                alterTable("videos")
                    .addColumn("feature_id", INTEGER)
                ;
            }
        }));

        migrations.add((new Migration("add exhibitor videos", 158) {
            @Override
            protected void change() {
                // exhibitor_videos.video_id is TEXT while exhibitor_id is INTEGER.
                addEntityTable("exhibitor_videos")
                        .addColumn("exhibitor_id", INTEGER)
                        .addColumn("video_id", TEXT)
                        .addIndex("exhibitor_id")
                ;
                alterTable("videos")
                        .addColumn("average_rating", REAL)
                        .addColumn("comments_count", INTEGER)
                ;
                // Ratings are unique per resource and kind, so each resource can hold only one
                // rating row.
                addEntityTable("ratings")
                        .addColumn("kind", TEXT)
                        .addColumn("resource_id", INTEGER)
                        .addColumn("amount", REAL)
                        .addColumn("dirty_at", TEXT).addUniqueIndex("resource_id", "kind")
                ;
            }
        }));

        migrations.add((new Migration("add small_image_url to photos", 159) {
            @Override
            protected void change() {
                alterTable("photos")
                        .addColumn("small_image_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("rename messages time to sent_at", 160) {
            @Override
            protected void change() {
                alterTable("messages")
                        .renameColumn("time","sent_at")
                ;
            }
        }));

        migrations.add((new Migration("add lead code to attendees", 161) {
            @Override
            protected void change() {
                alterTable("attendees").addColumn("lead_code", TEXT);
                // check_ins.attendee_id is declared TEXT, unlike the INTEGER id columns elsewhere.
                alterTable("check_ins").addColumn("attendee_id", TEXT);
            }
        }));

        migrations.add((new Migration("add color to terms", 162) {
            @Override
            protected void change() {
                alterTable("terms")
                        .addColumn("color", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add video_url to photos", 163) {
            @Override
            protected void change() {
                alterTable("photos")
                        .addColumn("video_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add registration required to events", 164) {
            @Override
            protected void change() {
                alterTable("events")
                        .addColumn("registration_required", BOOLEAN)
                ;
            }
        }));

        migrations.add((new Migration("add time_zone required to events", 165) {
            @Override
            protected void change() {
                alterTable("events")
                        .addColumn("time_zone", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add lead_code to attendee profiles", 166) {
            @Override
            protected void change() {
                alterTable("attendee_profile").addColumn("lead_code", TEXT);
            }
        }));

        migrations.add((new Migration("remove photos", 167) {
            @Override
            protected void change() {
                // photos, created in migration 135, is dropped, while the photo-related columns on
                // social_feed remain.
                dropTable("photos");
            }
        }));

        migrations.add((new Migration("add new columns to social_objects", 168) {
            @Override
            protected void change() {
                // social_objects is built with addTable and holds its own _id column, unique
                // together with kind, so the same server id can appear once per kind.
                addTable("social_objects")
                        .addColumn("_id", INTEGER)
                        .addColumn("kind", TEXT)
                        .addColumn("feature_id", INTEGER)
                        .addColumn("author_id", INTEGER)
                        .addColumn("author_kind", TEXT)
                        .addColumn("author_name", TEXT)
                        .addColumn("author_link", TEXT)
                        .addColumn("author_photo_url", TEXT)
                        .addColumn("resource_id", INTEGER)
                        .addColumn("resource_type", TEXT)
                        .addColumn("like_count", INTEGER)
                        .addColumn("approved", BOOLEAN)
                        .addColumn("text", TEXT)
                        .addColumn("title", TEXT)
                        .addColumn("short_text", TEXT)
                        .addColumn("created_at", TEXT)
                        .addColumn("comment_count", INTEGER)
                        .addUniqueIndex("_id", "kind")
                ;
            }
        }));

        migrations.add((new Migration("add media_objects", 169) {
            @Override
            protected void change() {
                // Media rows point at social_objects through social_object_id, which is indexed.
                addEntityTable("media_objects")
                        .addColumn("original_image_url", TEXT)
                        .addColumn("small_image_url", TEXT)
                        .addColumn("video_url", TEXT)
                        .addColumn("image_aspect_ratio", REAL)
                        .addColumn("social_object_id", INTEGER).addIndex("social_object_id")
                ;
            }
        }));

        migrations.add((new Migration("add likes", 170) {
            @Override
            protected void change() {
                // Likes are unique per entity and kind, and they carry removed_at and dirty_at
                // like the other synced tables.
                addTable("likes")
                        .addColumn("entity_id", INTEGER)
                        .addColumn("kind", TEXT)
                        .addColumn("removed_at", TEXT)
                        .addColumn("dirty_at", TEXT)
                        .addUniqueIndex("entity_id", "kind")
                ;
            }
        }));

        migrations.add((new Migration("remove site_maps", 171) {
            @Override
            protected void change() {
                // The reference to site_maps is removed from locations before the table itself is
                // dropped.
                alterTable("locations")
                    .removeColumn("site_map_id");
                dropTable("site_maps");
            }
        }));

        migrations.add((new Migration("add custom values to attendees", 172) {
            @Override
            protected void change() {
                alterTable("attendees")
                        .addColumn("custom_values", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add custom values to attendee profile", 173) {
            @Override
            protected void change() {
                alterTable("attendee_profile")
                        .addColumn("custom_values", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add circle_photo_url to speakers", 174) {
            @Override
            protected void change() {
                alterTable("speakers")
                        .addColumn("circle_photo_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("add pages", 175) {
            @Override
            protected void change() {
                addEntityTable("pages")
                        .addColumn("feature_id", INTEGER)
                        .addColumn("body", TEXT)
                        .addUniqueIndex("feature_id")
                ;
            }
        }));

        migrations.add((new Migration("meetings multiple surveys", 176) {
            @Override
            protected void change() {
                // A meeting's single survey_id gives way to the meetings_surveys join table, which
                // keeps each meeting and survey pair unique.
                alterTable("meetings")
                        .removeColumn("survey_id")
                ;
                addTable("meetings_surveys")
                        .addColumn("meeting_id", INTEGER)
                        .addColumn("survey_id", INTEGER)
                        .addIndex("meeting_id")
                        .addUniqueIndex("meeting_id", "survey_id")
                ;
                alterTable("event_survey_responses")
                        .addColumn("meeting_id", INTEGER)
                ;
                // This index sits beside the older unique event_id and survey_id index from
                // migration 1. Because NULLs count as distinct, a meeting response with a NULL
                // event_id does not conflict under the old index, and an event response with a
                // NULL meeting_id does not conflict under this one.
                addUniqueIndex("event_survey_responses", "meeting_id", "survey_id");
                alterTable("event_survey_answers")
                        .addColumn("meeting_id", INTEGER)
                ;
                // The same NULL rule lets event answers and meeting answers coexist under the
                // older event-keyed index from migration 130 and this one.
                addUniqueIndex("event_survey_answers", "meeting_id", "survey_id", "survey_question_id");
            }
        }));

        migrations.add((new Migration("add icon image to infos", 177) {
            @Override
            protected void change() {
                alterTable("infos")
                        .addColumn("icon_image_url", TEXT)
                ;
            }
        }));

        migrations.add((new Migration("events multiple surveys", 178) {
            @Override
            protected void change() {
                // events drops survey_id in favor of events_surveys. Unlike meetings_surveys at
                // first, events_surveys carries a position column from the start.
                alterTable("events")
                        .removeColumn("survey_id")
                ;
                addTable("events_surveys")
                        .addColumn("event_id", INTEGER)
                        .addColumn("survey_id", INTEGER)
                        .addColumn("position", INTEGER)
                        .addIndex("event_id")
                        .addUniqueIndex("event_id", "survey_id")
                ;
            }
        }));

        migrations.add((new Migration("add position to meetings surveys", 179) {
            @Override
            protected void change() {
                // This brings meetings_surveys level with events_surveys, which has carried
                // position since migration 178.
                alterTable("meetings_surveys")
                        .addColumn("position", INTEGER)
                ;
            }
        }));

        migrations.add((new Migration("add videos_terms", 180) {
            @Override
            protected void change() {
                addTable("videos_terms")
                        .addColumn("video_id", INTEGER)
                        .addColumn("term_id", INTEGER)
                        .addUniqueIndex("video_id", "term_id")
                ;
            }
        }));

        migrations.add((new Migration("remove logo_image_url from contacts", 181) {
            @Override
            protected void change() {
                alterTable("contacts")
                        .removeColumn("logo_image_url")
                ;
            }
        }));

        // Migration 84 carried the old unique index on event_id over to entity_id, so an entity id
        // could be a favorite of one kind only. The (kind, entity_id) index replaces it.
        // This is the last migration. Its number matches databaseVersion.
        migrations.add(new RawMigration("drop the entity_id index of favorite_resources", 182) {
            // IF EXISTS lets this step run without error on a file where no index of that name is
            // present.
            @Override public void up(SQLiteDatabase db) {
                db.execSQL("DROP INDEX IF EXISTS scheduled_events_index");
            }
        });

    }

    /**
     * A new file gets the whole history from version 0 instead of a separate current schema. Every
     * migration therefore has to work on a database that was just built by the steps before it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        migrations.migrate(db, 0, databaseVersion);
    }

    /**
     * oldVersion is the version stored in the file and newVersion is databaseVersion. Both are
     * passed straight to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This runs before migrate, against the schema as it was before the upgrade.
        clearEtags(db);
        migrations.migrate(db, oldVersion, newVersion);
    }

    /**
     * Empties resource_etags when that table exists. The table appears only from migration 99 on,
     * so files upgrading from an earlier version have none, and the check avoids a delete against
     * a missing table.
     */
    private void clearEtags(SQLiteDatabase db) {
        // A count query always returns one row, so moveToFirst has a row to read even when the
        // table is absent and the count is 0.
        Cursor cursor = db.rawQuery("SELECT count(name) FROM sqlite_master where name = 'resource_etags'", null);
        cursor.moveToFirst();
        if(cursor.getInt(0) > 0) {
            db.delete("resource_etags", null, null);
            Log.i(getClass().getName(), "Clearing resource etags.");
        }
        cursor.close();
    }

}
