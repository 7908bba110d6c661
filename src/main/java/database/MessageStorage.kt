/*
 * Stores chat state in a local SQLite database: one chats row per peer with unread count, answered
 * and paid flags and a last-message preview, plus the messages and messages_pending tables,
 * blocked ids, near profiles, video calls, inspiration questions and private picture request
 * counters. open() must run before any other call, because every query goes through the database
 * getter, which needs the helper that open() creates. An outgoing message is written to
 * messages_pending with delivered 2, read back oldest first, and later copied into messages with a
 * new status and removed from pending. updateChat keeps the chats row in step with each message.
 * The delivered column is used as 2 pending, -1 failed, 0 undelivered, 1 delivered and 4
 * displayed, and any returned Cursor stays open until the caller closes it.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.text.TextUtils

import message.ChatMessage

import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.util.Locale

import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ListFilter
import mobi.zalmerix.smax.entity.Profile

class MessageStorage(appContext: Context) {

    /**
     * Null until open(); the database getter dereferences it with !!, so a storage call made
     * before open() throws a NullPointerException.
     */
    private var helper: DatabaseHelper? = null
    /**
     * Created in open(); only saveNearProfile uses it, to store a Profile as JSON.
     */
    private var gson: Gson? = null
    private val context = appContext

    /**
     * Creates the chats row for a peer's first message, keyed by peerId. A sent message starts the
     * chat answered, with 0 unread and unpaid. A received one starts it unanswered, with 1 unread,
     * paid, and with its stanza id waiting for a display acknowledgement. display_pictures always
     * starts at 0. updateChat calls this only when hasChat finds no row for the peer.
     */
    fun insertChat(message: ChatMessage) {
        val db = database
        val values = ContentValues()
        values.put("_id", message.peerId)
        values.put("unread_count", if (message.isSent) 0 else 1)
        values.put("answered_by_user", if (message.isSent) 1 else 0)
        values.put("profile_age", message.age)
        values.put("profile_likes_me", if (message.isLiked) 1 else 0)
        // A received message carries the peer's pseudo; a sent one carries the user's own.
        if (!message.isSent) values.put("last_pseudo", message.pseudo ?: "")
        values.put("display_pictures", 0)
        values.put("msg_xmpp_id_to_ack_display", message.stanzaId)
        values.put("paid", if (message.isSent) 0 else 1)
        values.put("last_received", message.timestamp)
        values.put("last_msg_quote", message.getPreviewText(context))
        values.put("last_msg_type", message.type)
        db.insert("chats", null, values)
    }

    /**
     * Fetched from the helper on every access rather than kept in a field.
     */
    private val database: SQLiteDatabase
        get() {
            return helper!!.getWritableDatabase()
        }

    fun addBlocked(pid: String) {
        val db = database
        val cv = ContentValues()
        cv.put("pid", pid)
        db.insert("blockeds", null, cv)
    }

    /**
     * Sets the chat's display_pictures flag to 1, which hasDisplayPictures reads back; no method
     * here sets it back to 0 on an existing row.
     */
    fun setDisplayPictures(with: String) {
        val s = "UPDATE " + "chats" + " SET " +
                "display_pictures = 1" +
                " WHERE _id=?"
        database.execSQL(s, arrayOf(with))
    }

    fun resetUnreadCount(with: String) {
        val db = database
        val values = ContentValues()
        values.put("unread_count", 0)
        db.update("chats", values, "_id=?", arrayOf(with))
    }

    /**
     * Clears every chat with unread messages in one UPDATE; the unread_count>0 condition skips
     * rows already at zero.
     */
    fun resetAllUnreadCounts() {
        val db = database
        val values = ContentValues()
        values.put("unread_count", 0)
        db.update("chats", values, "unread_count>0", null)
    }

    /**
     * Returns 0 both when the chat has nothing unread and when no chats row exists for this id.
     */
    fun getUnreadCount(with: String): Int {
        val db = database
        val c = db.query("chats", arrayOf("unread_count"), "_id=?", arrayOf(with), null, null, null, null)
        c.moveToFirst()
        if (c.isAfterLast == false) {
            val unreadCount = c.getInt(0)
            c.close()
            return unreadCount
        }
        c.close()
        return 0
    }

    /**
     * Runs the blocking query on the IO dispatcher, so a coroutine started on the main thread can
     * await it.
     */
    suspend fun getUnreadCountAsync(with: String): Int = withContext(Dispatchers.IO) {
        getUnreadCount(with)
    }

    /**
     * Only whether a row exists matters; the selected unread_count column is never read.
     */
    fun hasChat(with: String): Boolean {
        val db = database
        val c = db.query("chats", arrayOf("unread_count"), "_id=?", arrayOf(with), null, null, null, null)
        c.moveToFirst()
        val hasChat = c.isAfterLast == false
        c.close()
        return hasChat
    }

    /**
     * False for a null id or a missing chat, otherwise true only when paid is exactly 1. Received
     * messages set paid to 1 in insertChat and updateChat, and setChatPaid does the same.
     */
    fun isPaid(chatId: String?): Boolean {
        if (chatId == null) {
            return false
        }
        val db = database
        val c = db.query("chats", arrayOf("paid"), "_id=?", arrayOf(chatId), null, null, null, null)
        c.moveToFirst()
        var isPaid = false
        if (c.isAfterLast == false) {
            App.log(TAG, chatId + "/" + c.getInt(c.getColumnIndex("paid")))
            isPaid = c.getInt(c.getColumnIndex("paid")) == 1
        }
        c.close()
        return isPaid
    }

    /**
     * False for a null id or a missing chat. It turns true once the user has sent a message in the
     * chat, since insertChat and updateChat set answered_by_user to 1 for sent messages.
     */
    fun isAnsweredByUser(chatId: String?): Boolean {
        if (chatId == null) {
            return false
        }
        val db = database
        val c = db.query("chats", arrayOf("answered_by_user"), "_id=?", arrayOf(chatId), null, null, null, "1")
        c.moveToFirst()
        var isAnsweredByUser = false
        if (c.isAfterLast == false) {
            isAnsweredByUser = c.getInt(c.getColumnIndex("answered_by_user")) == 1
            c.close()
            return isAnsweredByUser
        }
        c.close()
        return false
    }

    /**
     * True when at least one received (sent=0) row for this peer exists in messages; LIMIT 1 stops
     * at the first match, and rows in messages_pending are not consulted.
     */
    fun hasAnyReceivedMessage(profileId: String?): Boolean {
        if (profileId == null) {
            return false
        }
        val db = database
        val c = db.query("messages", arrayOf("with_pid"), "with_pid=? AND sent=0", arrayOf(profileId), null, null, null, "1")
        c.moveToFirst()
        var hasSentAtLeastOne = false
        if (c.isAfterLast == false) {
            hasSentAtLeastOne = true
            c.close()
            return hasSentAtLeastOne
        }
        c.close()
        return false
    }

    /**
     * moveToFirst returns false on an empty result, so this is true only if a sent row matched.
     */
    fun hasSentMessages(withPid: String): Boolean {
        val db = database
        val c = db.rawQuery("SELECT _id FROM messages WHERE with_pid=? AND sent=1 " + " LIMIT 1", arrayOf(withPid))
        val r = c.moveToFirst()
        c.close()
        return r
    }

    /**
     * Same condition as hasAnyReceivedMessage but with no null guard; the ts ordering does not
     * change the answer.
     */
    fun hasReceivedMessages(withPid: String): Boolean {
        val db = database
        val c = db.query("messages", arrayOf("_id"), "with_pid=? AND sent=0", arrayOf(withPid), null, null, "ts DESC", "1")
        val r = c.count > 0
        c.close()
        return r
    }

    /**
     * True when messages holds no sent row for this peer, which includes a peer with no messages
     * at all; rows still waiting in messages_pending are not counted.
     */
    fun hasNoSentMessages(withProfileId: String): Boolean {
        val db = database
        val c = db.query("messages", arrayOf("_id"), "with_pid=? AND sent=1", arrayOf(withProfileId), null, null, null, "1")
        val r = c.count == 0
        c.close()
        return r
    }

    /**
     * Oldest pending row still in state 2, as written by insertPendingMessage, limited to one row.
     * The cursor is returned open, so the caller must close it.
     */
    val pendingMessageToSend: Cursor
        get() {
            val db = database
            return db.query("messages_pending",
                    arrayOf("_id", "sent", "delivered", "with_pid", "content", "ts"),
                    "delivered=?", arrayOf("2"),
                    null, null, "ts ASC", "1")
        }

    /**
     * Get the latest sent message in the conversation with this profile
     */
    fun getLastSentMessageId(withPid: String): Long {
        // Returns -1 when nothing was sent to this peer, so callers must check for that value
        // before using the result as a row id.
        val db = database
        val c = db.query("messages", arrayOf("_id"), "with_pid=? AND sent=1", arrayOf(withPid), null, null, "ts DESC", "1")
        val all = if (c.moveToFirst()) c.getLong(c.getColumnIndex("_id")) else -1L
        c.close()
        return all
    }

    /**
     * Sets a pending row's status and ts and stores its own row id in xmpp_id. Example: pending
     * row 17 gets xmpp_id 17, the same number setMessagesDisplayed later receives as both pending
     * _id and xmpp_id bound.
     */
    fun updatePendingMessage(pendingMessageId: Long, newStatus: Int, newTs: Long) {
        val db = database
        val values = ContentValues()
        values.put("delivered", newStatus)
        values.put("xmpp_id", pendingMessageId)
        values.put("ts", newTs)
        db.update("messages_pending", values, "_id=?", arrayOf(java.lang.Long.toString(pendingMessageId)))
    }

    /**
     * Get the oldest pending message whose sending failed
     */
    fun getFailedPendingMessage(): Cursor {
        // Like pendingMessageToSend but for delivered -1, one row, oldest first; the caller closes
        // the returned cursor.
        val db = database
        return db.query("messages_pending",
                arrayOf("_id", "sent", "delivered", "with_pid", "content", "ts"),
                "delivered=?", arrayOf("-1"),
                null, null, "ts ASC", "1")
    }

    /**
     * pseudo and id are bound as arguments, so quotes in the pseudo need no escaping.
     */
    fun updateChatPseudo(with: String, pseudo: String) {
        App.log(TAG, "updateChatPseudo() $with $pseudo")
        val s = "UPDATE " + "chats" + " SET " +
                "last_pseudo = ? " +
                " WHERE _id=?"
        database.execSQL(s, arrayOf<Any>(pseudo, with))
    }

    /**
     * Get notification count for the user
     */
    val unreadCountAnswered: Int
        get() {
            // Sums unread counts over answered chats only; unanswered chats are counted by
            // getUnreadCountMatching and getUnreadCountNotMatching.
            val db = database
            val c = db.rawQuery("SELECT SUM(unread_count) FROM chats WHERE answered_by_user=1", null)
            c.moveToFirst()
            if (c.isAfterLast == false) {
                val n = c.getInt(0)
                c.close()
                return n
            } else {
                c.close()
                return 0
            }
        }

    /**
     * Get notification count for the user
     */
    fun getUnreadCountMatching(filter: ListFilter): Int {
        // Counts unanswered chats whose age lies in the filter's inclusive range or whose peer
        // liked the user. With ages 18 and 30, a chat aged 25, or one aged 40 with
        // profile_likes_me 1, is counted; one aged 40 without a like is not.
        val db = database
        val sql = "SELECT SUM(unread_count) FROM chats WHERE answered_by_user=0 AND (profile_age BETWEEN " +
                filter.getAgeMin() + " AND " + filter.ageMax + " OR profile_likes_me = 1) "
        val c = db.rawQuery(sql, null)
        c.moveToFirst()
        if (c.isAfterLast == false) {
            val n = c.getInt(0)
            c.close()
            return n
        } else {
            c.close()
            return 0
        }
    }

    /**
     * Get notification count for the user
     */
    fun getUnreadCountNotMatching(filter: ListFilter): Int {
        // Complement of getUnreadCountMatching among unanswered chats: age outside the range and
        // no like. With ages 18 and 30, only a chat aged 40 with profile_likes_me 0 counts here,
        // so the two sums together cover every unanswered chat whose age and like columns are set.
        val db = database
        val sql = "SELECT SUM(unread_count) FROM chats WHERE answered_by_user=0 AND profile_age NOT BETWEEN " +
                filter.getAgeMin() + " AND " + filter.ageMax + " AND profile_likes_me = 0 "
        val c = db.rawQuery(sql, null)
        c.moveToFirst()
        if (c.isAfterLast == false) {
            val n = c.getInt(0)
            c.close()
            return n
        } else {
            c.close()
            return 0
        }
    }

    /**
     * Removes every blockeds row for this pid, so a pid added twice by addBlocked is fully
     * removed.
     */
    fun deleteBlocked(pid: String) {
        val db = database
        val query = "DELETE FROM blockeds WHERE pid = ? "
        db.execSQL(query, arrayOf<Any>(pid))
    }

    /**
     * BETWEEN binds tighter than OR, so the condition reads answered OR in range OR liked, the
     * same rows as unreadCountAnswered plus getUnreadCountMatching.
     */
    fun getUnreadCountMatchingAll(filter: ListFilter): Int {
        val db = database
        val sql = "SELECT SUM(unread_count) FROM chats WHERE answered_by_user=1 OR profile_age BETWEEN " +
                filter.getAgeMin() + " AND " +
                filter.ageMax + " OR profile_likes_me = 1 "
        val c = db.rawQuery(sql, null)
        c.moveToFirst()
        if (c.isAfterLast == false) {
            val n = c.getInt(0)
            c.close()
            return n
        } else {
            c.close()
            return 0
        }
    }

    /**
     * Marks this peer's undelivered (0) messages as delivered (1). With a positive xmppMessageId,
     * only rows whose ts is at most that value change; with 0 or a negative value, every
     * undelivered row does. Returns true when at least one row changed.
     */
    fun setMessagesDelivered(with: String, xmppMessageId: Long): Boolean {
        App.log(TAG, "setMessagesDelivered()")
        val values = ContentValues()
        values.put("delivered", 1)
        val nbRecords: Int
        if (xmppMessageId > 0) {
            nbRecords = database.update("messages", values, "with_pid=? AND delivered=? AND ts <= ?",
                    arrayOf(with, "0", xmppMessageId.toString())
            )
        } else {
            nbRecords = database.update("messages", values, "with_pid=? AND delivered=?",
                    arrayOf(with, "0")
            )
        }
        return nbRecords > 0
    }

    /**
     * Uses replace, so a row that conflicts with an existing one on a unique column is overwritten
     * instead of rejected; gson is only set after open().
     */
    fun saveNearProfile(id: Long, profile: Profile) {
        val db = database
        val values = ContentValues()
        values.put("_id", id)
        values.put("profile_id", profile.id)
        values.put("json", gson!!.toJson(profile))
        db.replace("near_profiles", null, values)
    }

    fun deleteNearProfiles() {
        val db = database
        db.delete("near_profiles", null, null)
    }

    /**
     * Must run before any other call. It creates the helper behind the database getter and the
     * Gson that saveNearProfile uses, and calling it again swaps in a new helper.
     */
    fun open() {
        helper = DatabaseHelper(context)
        gson = Gson()
    }

    /**
     * Checks helper first, so this returns false rather than throwing before open().
     */
    val isOpen: Boolean
        get() = helper != null && database.isOpen

    /**
     * False for a null id, a missing chat, or a flag other than 1; setDisplayPictures is what sets
     * it to 1.
     */
    fun hasDisplayPictures(chatId: String?): Boolean {
        if (chatId == null) {
            return false
        }
        val db = database
        val c = db.query("chats", arrayOf("display_pictures"), "_id=?", arrayOf(chatId), null, null, null, null)
        c.moveToFirst()
        var has = false
        if (c.isAfterLast == false) {
            has = c.getInt(0) == 1
            c.close()
            return has
        }
        c.close()
        return false
    }

    /**
     * Toggle favorite status on this chat
     *
     * @param profileId
     * @return new favorite state, true if this chat is now a favorite
     */
    fun toggleFavorite(profileId: String): Boolean {
        val db = database
        val c = db.rawQuery("SELECT fav FROM chats WHERE _id=? LIMIT 1", arrayOf(profileId))
        if (c.moveToFirst()) {
            val old = c.getInt(0)
            c.close()
            // Favoriting gives the chat MAX(fav)+1, so the most recently favorited chat sorts
            // first under queryChats' fav DESC, and unfavoriting sets 0. Example: with fav values
            // 0 and 3 present, the chat becomes 4.
            val s = "fav = " + (if (old == 0) "(SELECT MAX(fav)+1 FROM chats)" else 0).toString() + " "
            db.execSQL("UPDATE chats SET $s WHERE _id=?", arrayOf(profileId))
            return old == 0
        }
        // No chat row for this id: nothing changes and false is returned.
        c.close()
        return false
    }

    /**
     * Empties messages, pending messages, chats, blocked ids, near profiles and private picture
     * counters; video_calls and inspiration_questions are left as they are.
     */
    fun clearAll() {
        deleteAllMessages()
        deleteBlockeds()
        deleteNearProfiles()
        deleteAskPrivatePictureAuths()
    }

    /**
     * Rewrites the stored JSON of the message found by rowId and returns how many rows were
     * updated, 0 when that row is gone.
     */
    fun setMessageContent(message: ChatMessage): Long {
        App.log(TAG, "setMessageContent()")
        val db = database
        val values = ContentValues()
        values.put("content", message.toJson().toString())
        return db.update("messages", values, "_id=?", arrayOf(message.rowId.toString())).toLong()
    }

    /**
     * All questions for one language, in insp_id order; the caller closes the cursor.
     */
    fun getInspirationQuestions(lang: String): Cursor {
        val db = database
        return db.query("inspiration_questions", arrayOf("insp_id", "insp_question"), "insp_lang=?", arrayOf(lang), null, null, "insp_id ASC")
    }

    /**
     * Removes only the given language's questions.
     */
    fun deleteInspirationQuestions(lang: String) {
        val db = database
        db.delete("inspiration_questions", "insp_lang=?", arrayOf(lang))
    }

    /**
     * replace lets a re-saved question overwrite a conflicting row instead of failing.
     */
    fun saveInspirationQuestion(id: String, lang: String, question: String) {
        val db = database
        val values = ContentValues()
        values.put("insp_id", id)
        values.put("insp_lang", lang)
        values.put("insp_question", question)
        db.replace("inspiration_questions", null, values)
    }

    /**
     * Queues an outgoing message with sent 1, xmpp_id 0 and delivered 2, the state
     * pendingMessageToSend looks for. Returns the new row id, or -1 if the insert fails.
     */
    fun insertPendingMessage(message: ChatMessage): Long {
        App.log(TAG, "insertPendingMessage $message")
        val values = ContentValues()
        values.put("with_pid", message.peerId)
        values.put("sent", 1)
        values.put("xmpp_id", 0)
        values.put("delivered", 2)
        values.put("content", message.toJson().toString())
        values.put("ts", message.timestamp)
        return database.insert("messages_pending", "", values)
    }

    /**
     * Writes straight into messages, using the message's own status as delivered; xmpp_id starts
     * at 0. Returns the row id, or -1 on failure.
     */
    fun insertMessage(message: ChatMessage): Long {
        App.log(TAG, "insertMessage $message")
        val values = ContentValues()
        values.put("with_pid", message.peerId)
        values.put("sent", if (message.isSent) 1 else 0)
        values.put("xmpp_id", 0)
        values.put("delivered", message.status)
        values.put("content", message.toJson().toString())
        values.put("ts", message.timestamp)
        return database.insert("messages", "", values)
    }

    /**
     * This is a UNION of sent and received messages with pending ones. Pending rows get the
     * constant 0 in place of displayed_ts, so both sides have the same column count. The order is
     * applied inside each subquery and again to the combined rows as a whole. The two
     * "?" are bound in subquery order, which is why "with" is passed twice.
     */
    fun getConversation(with: String, asc: Boolean): Cursor {
        val db = database
        val fields1 = arrayOf("_id", "with_pid", "sent", "content", "delivered", "ts", "displayed_ts")
        val fields2 = arrayOf("_id", "with_pid", "sent", "content", "delivered", "ts", "0")
        val args = arrayOf(with, with)
        // Example: asc true gives ORDER BY ts ASC in both subqueries and on the union.
        val order = "ts" + (if (asc) " ASC" else " DESC")
        val builderMsg = SQLiteQueryBuilder()
        val subQuery1 = SQLiteQueryBuilder.buildQueryString(false, "messages", fields1, "with_pid=?", null, null, order, null)
        val subQuery2 = SQLiteQueryBuilder.buildQueryString(false, "messages_pending", fields2, "with_pid=?", null, null, order, null)
        // Each subquery is wrapped in SELECT * FROM (...) because SQLite accepts ORDER BY on a
        // compound member only inside a subquery.
        val queryInnerArray = arrayOfNulls<String>(2)
        queryInnerArray[0] = "SELECT * FROM ($subQuery1)"
        queryInnerArray[1] = "SELECT * FROM ($subQuery2)"
        // The outer union gets the same ORDER BY and no LIMIT.
        val queryOuter = builderMsg.buildUnionQuery(queryInnerArray, order, null)
        return db.rawQuery(queryOuter, args)
    }

    /**
     * LEFT OUTER JOIN keeps near profiles that have no chat, with unread_count coming back NULL;
     * rows follow the _id given to saveNearProfile.
     */
    fun getNearProfiles(): Cursor {
        val db = database
        return db.rawQuery("SELECT np._id, np.profile_id, np.json,  c.unread_count FROM near_profiles AS np  LEFT OUTER JOIN chats AS c ON np.profile_id = c._id "
                + " ORDER BY np._id ASC ", null)
    }

    /**
     * Creates or refreshes the chat row for a message; peerId must not be null or !! throws. For
     * an existing chat it always rewrites last_received, age, like flag, preview, type and the
     * pending acknowledgement id.
     */
    fun updateChat(message: ChatMessage) {
        val chatId = message.peerId!!
        if (hasChat(chatId) == false) {
            insertChat(message)
        } else {
            // A sent message clears the pending display acknowledgement; a received one stores its
            // stanza id so getPendingDisplayedAck can return it.
            val xmppIdToAckDisplay = if (message.isSent) "" else message.stanzaId
            val table = "chats"
            val configuration = StringBuilder()
            configuration.append("UPDATE ")
            configuration.append(table)
            configuration.append(" SET ")
            configuration.append("last_received = ")
            configuration.append(message.timestamp)
            // Only received messages raise the unread count. Sent messages mark the chat answered
            // and received ones mark it paid.
            if (!message.isSent) {
                configuration.append(",unread_count = unread_count + 1")
            }
            configuration.append(", msg_xmpp_id_to_ack_display = ?")
            if (message.isSent) {
                configuration.append(",answered_by_user = 1 ")
            } else {
                configuration.append(",paid = 1 ")
            }
            // Timestamp, age and like flag are numbers appended as text. The four text values go
            // through ? placeholders and are bound in this order: ack id, preview, type, chat id.
            configuration.append(",profile_age = " + message.age)
            configuration.append(",profile_likes_me = " + if (message.isLiked) 1 else 0)
            configuration.append(",last_msg_quote = ?")
            configuration.append(",last_msg_type = ?")
            configuration.append(" WHERE _id=?")
            database.execSQL(configuration.toString(), arrayOf(xmppIdToAckDisplay, message.getPreviewText(context), message.type, message.peerId))
        }
    }

    /**
     *
     * @param from Chat id of sender
     * @param messageXmppId xmpp Message that is displayed
     * @param displayedTS value stored as displayed_ts on the matching messages
     */
    fun setMessagesDisplayed(from: String, messageXmppId: String, displayedTS: Long) {
        App.log(TAG, "setMessagesDisplayed() from=$from messageXmppId=$messageXmppId")
        // A message read was delivered: its receipt, handled on another thread, may not be in yet.
        updatePendingMessage(messageXmppId.toLong(), 1)
        val table = "messages"
        val values = ContentValues()
        values.put("delivered", 4)
        values.put("displayed_ts", displayedTS)
        // Undelivered, delivered or displayed messages with xmpp_id up to the given id become
        // displayed (4) with displayedTS. Rows from insertMessage keep xmpp_id 0 and so always
        // fall under the bound. Example: "42" first moves pending row 42 into messages with
        // delivered 1, then marks xmpp_id ≤ 42 as 4. A non-numeric id makes toLong throw before
        // anything is written.
        val selection = "with_pid=? AND delivered IN(0,1,4) AND xmpp_id<=" +
                Integer.parseInt(messageXmppId)
        database.update(table, values, selection, arrayOf(from))
    }

    /**
     * Returns the stanza id waiting for a display acknowledgement. It is an empty string once
     * cleared or after the user sent a message, and null when no chat row exists.
     */
    fun getPendingDisplayedAck(with: String): String? {
        App.log(TAG, "getPendingDisplayedAck() $with")
        val table = "chats"
        val columns = arrayOf("msg_xmpp_id_to_ack_display")
        val whereClause = "_id=?"
        val whereArgs = arrayOf(with)
        val groupBy: String? = null
        val having: String? = null
        val orderBy: String? = null
        val c = database.query(table, columns, whereClause, whereArgs, groupBy, having, orderBy, null)
        c.moveToFirst()
        if (c.isAfterLast == false) {
            val r = c.getString(0)
            c.close()
            return r
        }
        c.close()
        return null
    }

    /**
     * Sets the id to an empty string rather than NULL, so getPendingDisplayedAck then returns "".
     */
    fun clearPendingDisplayedAck(with: String) {
        App.log(TAG, "clearPendingDisplayedAck() $with")
        val s = "UPDATE " + "chats" + " SET " +
                "msg_xmpp_id_to_ack_display = '' " +
                " WHERE _id=?"
        database.execSQL(s, arrayOf(with))
    }

    /**
     * Same effect on paid as a received message has in updateChat.
     */
    fun setChatPaid(with: String) {
        val s = "UPDATE " + "chats" + " SET " +
                "paid = 1" +
                " WHERE _id=?"
        database.execSQL(s, arrayOf(with))
    }

    /**
     * Example: answered false, matching true, ages 18 and 30 and name "An" give answered_by_user =
     * 0 AND (profile_likes_me = 1 OR profile_age BETWEEN 18 AND 30) AND last_pseudo LIKE 'An%'.
     * Answered chats ignore the age filter. Favorites come first, newest favorite first, then the
     * latest activity.
     */
    fun queryChats(answered: Boolean, filter: ListFilter, matching: Boolean, filterByName: String?): Cursor {
        var selection = ""
        selection += "answered_by_user = " + (if (answered) "1" else "0") + ' '
        if (!answered) {
            selection += " AND "
            if (matching) {
                selection += " (profile_likes_me = 1 " + " OR profile_age BETWEEN " + filter.getAgeMin() + " AND " + filter.ageMax + ") "
            } else {
                selection += " (profile_likes_me = 0 " + " AND profile_age NOT BETWEEN " + filter.getAgeMin() + " AND " + filter.ageMax + ") "
            }
        }
        var args: Array<String>? = null
        if (TextUtils.isEmpty(filterByName) == false) {
            selection += " AND "
            selection += "last_pseudo LIKE ? "
            // Only the name is bound. The appended % makes it a prefix match, and % or _ typed in
            // the name also act as LIKE wildcards.
            args = arrayOf(filterByName!! + "%")
        }
        return database.query("chats", arrayOf("_id", "unread_count", "last_received", "last_msg_quote", "last_msg_type", "last_pseudo", "answered_by_user", "fav"),
                selection, args,
                null, null, "fav DESC, last_received DESC", null)
    }

    fun updatePendingMessagesWith(withPid: String, newStatus: Int, newTs: Long) {
        // Copies every pending row for the peer into messages with one shared status and
        // timestamp, then deletes them from pending. The insert must come first or the rows would
        // be lost, and xmpp_id is not copied. Locale.US keeps the %d digits ASCII so SQLite parses
        // them.
        val updPendingMessages = String.format(
                Locale.US,
                "INSERT INTO messages(with_pid, sent, delivered, ts, content ) " +
                        "SELECT with_pid, sent, %d, %d, content " +
                        "FROM messages_pending " +
                        "WHERE with_pid = ?", newStatus, newTs)
        database.execSQL(updPendingMessages, arrayOf<Any>(withPid))

        val delPendingMessages = "DELETE FROM messages_pending " +
                "WHERE with_pid = ? "
        database.execSQL(delPendingMessages, arrayOf<Any>(withPid))
    }

    /**
     * Moves one pending row into messages with newStatus, keeping its xmpp_id and ts, then deletes
     * it; the delete count is only logged. Holding the helper's monitor keeps two calls of this
     * method from interleaving their copy and delete. An id with no pending row copies nothing and
     * deletes 0.
     */
    fun updatePendingMessage(pendingId: Long, newStatus: Int) {
        App.log(TAG, "insertMessageFromPending $pendingId")
        synchronized(helper!!) {
            val updPendingMessage = String.format(
                    Locale.US,
                    "INSERT INTO messages(with_pid, sent, delivered, xmpp_id, ts, content ) " +
                            "SELECT with_pid, sent, %d, xmpp_id, ts, content " +
                            "FROM messages_pending " +
                            "WHERE _id = %d", newStatus, pendingId)
            database.execSQL(updPendingMessage)

            App.log(TAG, "nb pending deleted " + database.delete("messages_pending", "_id=?", arrayOf(pendingId.toString())))
        }
    }

    /**
     * Returns the number of rows deleted.
     */
    fun deleteMessage(id: Long): Int {
        val db = database
        return db.delete("messages", "_id=?", arrayOf(java.lang.Long.toString(id)))
    }

    /**
     * @param with
     * @return nb of messages deleted
     */
    fun deleteMessagesWith(with: String): Int {
        // Pending rows are deleted too, but only the count from messages is returned; the chats
        // row is kept, see deleteChat.
        database.delete("messages_pending", "with_pid=?", arrayOf(with))
        return database.delete("messages", "with_pid=?", arrayOf(with))
    }

    fun deleteChat(with: String) {
        val db = database
        db.delete("chats", "_id=?", arrayOf(with))
    }

    /**
     * Wipes all three message-related tables for every peer.
     */
    fun deleteAllMessages() {
        val db = database
        db.delete("messages_pending", null, null)
        db.delete("chats", null, null)
        db.delete("messages", null, null)
    }

    /**
     * Delete all blocked profile ids
     */
    fun deleteBlockeds() {
        val db = database
        db.execSQL("DELETE FROM blockeds")
    }

    /**
     * Reads every blocked pid into a HashSet, so a pid stored twice appears once; a NULL pid would
     * make !! throw.
     */
    val blockedIds: Set<String>
        get() {
            val db = database
            val c = db.rawQuery("SELECT pid FROM blockeds", arrayOf())
            val set = HashSet<String>()
            val iPID = c.getColumnIndex("pid")
            while (c.moveToNext()) {
                set.add(c.getString(iPID)!!)
            }
            c.close()
            return set
        }

    /**
     * True when at least one video_calls row exists for this peer.
     */
    fun hasVideoCall(withPid: String): Boolean {
        val db = database
        val c = db.rawQuery("SELECT other_profile_id FROM video_calls WHERE other_profile_id=?", arrayOf(withPid))
        val r = c.moveToFirst()
        c.close()
        return r
    }

    /**
     * replace instead of insert, so repeated calls for the same peer don't fail on a conflicting
     * row.
     */
    fun addVideoCall(otherProfileId: String) {
        val db = database
        val values = ContentValues()
        values.put("other_profile_id", otherProfileId)
        db.replace("video_calls", null, values)
    }

    fun deleteVideoCalls() {
        val db = database
        db.delete("video_calls", "", arrayOf())
    }

    /**
     * Counter rows for this profile. upsertAskPrivatePictureAuth uses their count to choose
     * between insert and update; other callers must close the cursor.
     */
    fun getAskPrivatePictureAuth(profileId: String): Cursor {
        val db = database
        return db.query("ask_private_picture_auth",
                arrayOf("quantity", "last_timestamp"),
                "profile_id=?", arrayOf(profileId),
                null, null, null)
    }

    /**
     * First request: quantity 1, stamped with the current time in milliseconds.
     */
    private fun insertAskPrivatePictureAuth(profileId: String): Long {
        val db = database
        val values = ContentValues()
        values.put("profile_id", profileId)
        values.put("quantity", 1)
        values.put("last_timestamp", System.currentTimeMillis())
        return db.insert("ask_private_picture_auth", "", values)
    }

    /**
     * Later request: quantity grows by one and last_timestamp moves to now, so the third request
     * leaves quantity 3.
     */
    private fun updateAskPrivatePictureAuth(profileId: String) {
        val lastTS = System.currentTimeMillis()

        database.execSQL("UPDATE ask_private_picture_auth SET " +
                "last_timestamp = " + lastTS + "," +
                "quantity = quantity + 1 WHERE profile_id=?", arrayOf(profileId))
    }

    /**
     * Closes the probe cursor before writing, then inserts when no row exists and updates
     * otherwise.
     */
    fun upsertAskPrivatePictureAuth(profileId: String) {
        val c = getAskPrivatePictureAuth(profileId)
        val rowCount = c.count
        c.close()
        if (rowCount == 0) {
            insertAskPrivatePictureAuth(profileId)
        } else {
            updateAskPrivatePictureAuth(profileId)
        }
    }

    fun deleteAskPrivatePictureAuths() {
        database.delete("ask_private_picture_auth", null, null)
    }

    /**
     * Removes at most 100 chats the user never answered whose last activity is older than
     * CHAT_INACTIVITY_MS, oldest first. Each chat's messages and pending messages are deleted
     * before its chat row. Returns how many were removed, so a result of 100 means more may
     * remain.
     */
    fun deleteInactiveChats(): Int {
        var deletedCount = 0
        // Delete chat not answered for 7 days
        val yesterday = System.currentTimeMillis() - CHAT_INACTIVITY_MS
        // The cutoff is now minus CHAT_INACTIVITY_MS; chats last active before it qualify.
        val c = database.rawQuery("SELECT _id, last_pseudo FROM chats "
                + "WHERE answered_by_user = 0 "
                + " AND last_received < " + yesterday
                + " ORDER BY last_received ASC "
                + " LIMIT 100 ", null)
        val idPos = c.getColumnIndex("_id")
        val pseudoPos = c.getColumnIndex("last_pseudo")
        while (c.moveToNext()) {
            App.log(TAG, "Delete inactive chat with " + c.getString(pseudoPos))
            val chatId = c.getString(idPos)!!
            deleteMessagesWith(chatId)
            deleteChat(chatId)
            deletedCount++
        }
        c.close()
        return deletedCount
    }

    companion object {
        private val TAG = "Storage"
        /**
         * The two literals differ, so the comparison is false and the window is 7 × 24 × 3600 ×
         * 1000 = 604,800,000 ms, seven days.
         */
        private val CHAT_INACTIVITY_MS = if ("release".equals("alpha", ignoreCase = true)) 7 * 60 * 1000L else 7 * 24 * 3600 * 1000L
    }
}
