package database

import message.ChatMessage
import message.ChatMessageSticker
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.entity.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The local storage keeps a received chat message and its conversation, and gives them back. */
class MessageStorageTest : HostTest() {

    @Test
    fun aReceivedMessageIsKeptAndReadBack() {
        val storage = MessageStorage(app).apply { open() }
        val m = ChatMessageSticker("bob", false, Profile().apply { id = "bob"; username = "Bob"; age = 30 }, false)
        m.text = "hello"
        m.timestamp = 1_700_000_000_000L
        storage.insertMessage(m)
        storage.updateChat(m)

        val c = storage.getConversation("bob", true)
        c.moveToFirst()
        val back = ChatMessage.fromCursor(c) as ChatMessageSticker
        c.close()
        assertEquals(listOf("hello", "bob", 30, 1_700_000_000_000L), listOf(back.text, back.peerId, back.age, back.timestamp))
        assertFalse(back.isSent)
        assertEquals(1, storage.getUnreadCount("bob"))
        assertFalse(storage.isAnsweredByUser("bob"))
    }
}
