/*
 * Checks the local message storage. A stored message must read back with its fields, and a
 * conversation must merge stored and pending messages by timestamp. The upgrade from schema
 * version 22 must create the pending table. Each test opens its own storage or database and reads
 * results through cursors.
 */
package database

import android.database.sqlite.SQLiteDatabase
import message.ChatMessage
import message.ChatMessageSticker
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.entity.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The local storage keeps a received chat message and its conversation, and gives them back in time order. */
class MessageStorageTest : HostTest() {

    @Test
    fun aReceivedMessageIsKeptAndReadBack() {
        val storage = MessageStorage(app).apply { open() }
        val m = ChatMessageSticker("bob", false, Profile().apply { id = "bob"; username = "Bob"; age = 30 }, false)
        m.text = "hello"
        // A fixed timestamp lets the round trip be compared exactly.
        m.timestamp = 1_700_000_000_000L
        storage.insertMessage(m)
        storage.updateChat(m)

        val c = storage.getConversation("bob", true)
        c.moveToFirst()
        val back = ChatMessage.fromCursor(c) as ChatMessageSticker
        c.close()
        assertEquals(listOf("hello", "bob", 30, 1_700_000_000_000L), listOf(back.text, back.peerId, back.age, back.timestamp))
        assertFalse(back.isSent)
        // One received message counts as one unread, and the chat is not yet answered.
        assertEquals(1, storage.getUnreadCount("bob"))
        assertFalse(storage.isAnsweredByUser("bob"))
    }

    @Test
    fun aConversationComesBackInTimeOrderWithItsPendingMessages() {
        val storage = MessageStorage(app).apply { open() }
        fun message(ts: Long) = ChatMessageSticker("bob", false, Profile().apply { id = "bob"; username = "Bob" }, false)
            .apply { text = "at $ts"; timestamp = ts }
        storage.insertMessage(message(3000))
        storage.insertMessage(message(1000))
        // The inserts come out of order, with the pending message in the middle, so the expected
        // order must come from ts and span both kinds of message.
        storage.insertPendingMessage(message(2000))

        // Reads ts row by row until the cursor runs out, and use closes the cursor afterwards.
        fun times(asc: Boolean) = storage.getConversation("bob", asc).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(c.getColumnIndexOrThrow("ts")) else null }.toList()
        }
        assertEquals(listOf(1000L, 2000L, 3000L), times(true))
        assertEquals(listOf(3000L, 2000L, 1000L), times(false))
    }

    @Test
    fun aDatabaseOfVersion22IsUpgraded() {
        // A null path gives an in-memory database, built by hand with the older schema for
        // onUpgrade to migrate.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, with_pid TEXT NOT NULL, sent INTEGER NOT NULL, delivered INTEGER NOT NULL, ts INTEGER NOT NULL DEFAULT 0, content TEXT NOT NULL);")
        db.execSQL("CREATE INDEX ts_IDX ON messages(ts)")
        db.execSQL("CREATE TABLE chats (_id TEXT PRIMARY KEY, last_received INTEGER NOT NULL, answered_by_user INTEGER NOT NULL, unread_count INTEGER NOT NULL);")

        DatabaseHelper(app).onUpgrade(db, 22, 39)

        val columns = db.rawQuery("PRAGMA table_info(messages_pending)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList()
        }
        // The pending table has the columns of messages, with xmpp_id added before ts.
        assertEquals(listOf("_id", "with_pid", "sent", "delivered", "xmpp_id", "ts", "content"), columns)
    }
}
