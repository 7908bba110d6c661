/*
 * Creates and migrates the app's SQLite schema at version 39 through SQLiteOpenHelper. It covers
 * messages and chats with their indexes, plus messages_pending, blockeds,
 * ask_private_picture_auth, near_profiles, inspiration_questions and video_calls. A new database
 * gets every table in its final shape from onCreate. An existing one goes through onUpgrade, which
 * runs, in ascending order, each step whose threshold is above the stored version. The private
 * create helpers serve both paths, so a table added by a migration gets the same columns as on a
 * fresh install.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The version 39 passed to the superclass is the value onUpgrade's steps lead up to. The framework
 * calls onCreate for a database with no version and onUpgrade when the stored version is lower.
 */
class DatabaseHelper
    (context: Context) : SQLiteOpenHelper(context, "mobdating", null, 39) {
    // One row per profile_id, the primary key, so a second insert for the same profile conflicts.
    // IF NOT EXISTS lets this run even when the table is already present.
    private fun createAskPrivatePictureAuthTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ask_private_picture_auth (profile_id TEXT PRIMARY KEY," +
                "quantity INTEGER NOT NULL," +
                "last_timestamp INTEGER NOT NULL" +
                ");")
    }

    // Each blocked profile is one pid row, and holding the key is the only data.
    private fun createBlockedsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS blockeds (pid TEXT PRIMARY KEY);")
    }

    // Unlike the two helpers above, these statements have no IF NOT EXISTS, so this throws if the
    // table or index already exists and must run only once per database.
    private fun createInspirationQuestionsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE inspiration_questions (insp_id  TEXT PRIMARY KEY, insp_lang TEXT NOT NULL, insp_question TEXT NOT NULL);")
        db.execSQL("CREATE INDEX inspiration_questions_insp_lang_IDX ON inspiration_questions(insp_lang)")
    }

    private fun createNearProfilesTable(db: SQLiteDatabase) {
        // _id INTEGER PRIMARY KEY is SQLite's rowid alias and is assigned when omitted. profile_id
        // is not unique, so one profile may have several rows, each holding its data as JSON text.
        db.execSQL("CREATE TABLE near_profiles (_id  INTEGER PRIMARY KEY, profile_id TEXT NOT NULL, json TEXT NOT NULL);")
    }

    private fun createMessagesPendingTable(db: SQLiteDatabase) {
        // The schema matches messages but has no displayed_ts column. Installs older than 23 get
        // this table with xmpp_id already, so the oldVersion < 34 step adds it only from 23 on.
        db.execSQL("CREATE TABLE IF NOT EXISTS messages_pending (_id INTEGER PRIMARY KEY AUTOINCREMENT, with_pid TEXT NOT NULL, sent INTEGER NOT NULL, delivered INTEGER NOT NULL, xmpp_id INTEGER NOT NULL DEFAULT 0, ts INTEGER NOT NULL, content TEXT NOT NULL);")
        // These index names differ from messages' with_pid_IDX and ts_IDX because SQLite index
        // names are shared across the whole database.
        db.execSQL("CREATE INDEX with_pid_messages_pending_IDX ON messages_pending(with_pid)")
        db.execSQL("CREATE INDEX ts_messages_pending_IDX ON messages_pending(ts)")
    }

    private fun createVideoCallsTable(db: SQLiteDatabase) {
        // Like inspiration_questions, this has no IF NOT EXISTS, so it must run only once per
        // database.
        db.execSQL("CREATE TABLE video_calls (other_profile_id  TEXT PRIMARY KEY);")
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Final messages shape: displayed_ts and xmpp_id default to 0, while the other columns
        // must be given on insert.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, with_pid TEXT NOT NULL, sent INTEGER NOT NULL, delivered INTEGER NOT NULL, displayed_ts INTEGER NOT NULL DEFAULT 0, xmpp_id INTEGER NOT NULL DEFAULT 0, ts INTEGER NOT NULL, content TEXT NOT NULL);")
        db.execSQL("CREATE INDEX with_pid_IDX ON messages(with_pid)")
        db.execSQL("CREATE INDEX ts_IDX ON messages(ts)")
        db.execSQL("CREATE INDEX xmpp_id_IDX ON messages(xmpp_id)")
        // Columns with no default, such as display_pictures, paid, last_msg_type and unread_count,
        // must be supplied on every insert. On upgraded databases some of them were added with
        // defaults instead.
        db.execSQL("CREATE TABLE chats (_id TEXT PRIMARY KEY, last_received INTEGER NOT NULL, answered_by_user INTEGER NOT NULL, display_pictures INTEGER NOT NULL, last_msg_quote TEXT NOT NULL, last_msg_type TEXT NOT NULL, paid INTEGER NOT NULL, last_pseudo TEXT NOT NULL DEFAULT '', msg_xmpp_id_to_ack_display TEXT NOT NULL DEFAULT '', profile_age INTEGER NOT NULL DEFAULT -1,profile_likes_me INTEGER NOT NULL DEFAULT 0,unread_count INTEGER NOT NULL,fav INTEGER NOT NULL DEFAULT 0);")
        // These index names match the ones created by the upgrade steps, so both paths end with
        // the same indexes.
        db.execSQL("CREATE INDEX unread_count_NEW_IDX ON chats(unread_count)")
        db.execSQL("CREATE INDEX last_received_NEW_IDX ON chats(last_received)")
        db.execSQL("CREATE INDEX last_pseudo_IDX ON chats(last_pseudo)")
        db.execSQL("CREATE INDEX profile_age_IDX ON chats(profile_age)")
        createMessagesPendingTable(db)
        createBlockedsTable(db)
        createAskPrivatePictureAuthTable(db)
        createNearProfilesTable(db)
        createInspirationQuestionsTable(db)
        createVideoCallsTable(db)
    }

    // Each step is a separate if, so an old database runs every later step. From version 30, the <
    // 31, < 32 and < 34 through < 39 blocks run in that order. No step tests < 33, so a database
    // at 32 or 33 starts at the < 34 block.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        //Here we map the executed upgrades with we changes we did...
        if (oldVersion < 22) {
            // SQLite needs a non-null default to add a NOT NULL column, so existing rows get ts 0.
            // The index can only be created after the column exists.
            db.execSQL("ALTER TABLE messages ADD ts INTEGER NOT NULL DEFAULT 0;")
            db.execSQL("CREATE INDEX ts_IDX ON messages(ts)")
        }
        if (oldVersion < 23) {
            createMessagesPendingTable(db)
        }
        if (oldVersion < 25) {
            createBlockedsTable(db)
        }
        if (oldVersion < 26) {
            // Rows already present get display_pictures 1, while a fresh install has no default
            // for this column.
            db.execSQL("ALTER TABLE chats ADD display_pictures INTEGER NOT NULL DEFAULT 1;")
        }
        if (oldVersion < 27) {
            db.execSQL("ALTER TABLE chats ADD last_msg_quote TEXT NOT NULL DEFAULT '';")
            db.execSQL("CREATE INDEX unread_count_NEW_IDX ON chats(unread_count)")
            db.execSQL("CREATE INDEX last_received_NEW_IDX ON chats(last_received)")
        }
        if (oldVersion < 28) {
            // Existing chats are marked paid with 1.
            db.execSQL("ALTER TABLE chats ADD paid INTEGER NOT NULL DEFAULT 1;")
        }
        if (oldVersion < 29) {
            createAskPrivatePictureAuthTable(db)
        }
        if (oldVersion < 30) {
            db.execSQL("ALTER TABLE chats ADD last_pseudo TEXT NOT NULL DEFAULT '';")
            db.execSQL("CREATE INDEX last_pseudo_IDX ON chats(last_pseudo)")
        }
        if (oldVersion < 31) {
            createNearProfilesTable(db)
        }
        if (oldVersion < 32) {
            // Upgraded rows get profile_likes_me 1, whereas onCreate defaults it to 0. profile_age
            // is -1 on both paths.
            db.execSQL("ALTER TABLE chats ADD profile_likes_me INTEGER NOT NULL DEFAULT 1;")
            db.execSQL("ALTER TABLE chats ADD profile_age INTEGER NOT NULL DEFAULT -1;")
            db.execSQL("CREATE INDEX profile_age_IDX ON chats(profile_age)")
        }
        if (oldVersion < 34) {
            db.execSQL("ALTER TABLE chats  ADD msg_xmpp_id_to_ack_display TEXT NOT NULL DEFAULT '';")
            // Installs older than 23 got messages_pending with xmpp_id from the < 23 step.
            if (oldVersion >= 23) db.execSQL("ALTER TABLE messages_pending  ADD xmpp_id INTEGER NOT NULL DEFAULT 0;")
            // The index on xmpp_id depends on this column, so the two statements must stay in this
            // order.
            db.execSQL("ALTER TABLE messages  ADD xmpp_id INTEGER NOT NULL DEFAULT 0;")
            db.execSQL("CREATE INDEX xmpp_id_IDX ON messages(xmpp_id)")
        }
        if (oldVersion < 35) {
            // Existing messages get displayed_ts 0, the same default as in onCreate.
            db.execSQL("ALTER TABLE messages  ADD displayed_ts INTEGER NOT NULL DEFAULT 0;")
        }
        if (oldVersion < 36) {
            createInspirationQuestionsTable(db)
        }
        if (oldVersion < 37) {
            // Chats already present get last_msg_type 'text'. A fresh install has no default, so
            // inserts must set this column.
            db.execSQL("ALTER TABLE chats  ADD last_msg_type TEXT NOT NULL DEFAULT 'text';")
        }
        if (oldVersion < 38) {
            createVideoCallsTable(db)
        }
        if (oldVersion < 39) {
            // fav defaults to 0, matching onCreate.
            db.execSQL("ALTER TABLE chats  ADD fav INTEGER NOT NULL DEFAULT 0;")
        }
    }

    companion object {
    }
}
