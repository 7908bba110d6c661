/*
 * Runs video calls between the signed-in account and a seeded second account through the chat
 * host. OtherPhone plays the second account: it listens on that account's chat, answers call
 * requests or places one, and drives its own PeerConnectionClient through offer, answer and ICE
 * exchange. It records commands, chat messages, connection and termination for the tests to poll.
 * The tests cover calling out and hanging up, answering an incoming call, posting a call review
 * from the chat screen, and not ringing a profile that refuses video calls, each checked through
 * the server's video_call and action records.
 */
package mobi.zalmerix.smax.ui.videocall

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import app.databinding.VideoCallBinding
import kotlinx.coroutines.runBlocking
import message.ChatListener
import message.ChatMessage
import message.ChatMessageVideoCall
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.smackx.smaxjingle.VideoCallContentDescriptionChild
import org.jivesoftware.smackx.jingle.element.Jingle
import org.jivesoftware.smackx.jingle.element.JingleContent
import org.jivesoftware.smackx.jingle.element.JingleReason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.jxmpp.jid.FullJid
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.VideoSink
import rtc.PeerConnectionClient

/**
 * A video call between two accounts, signalled through the chat host. The other account's
 * phone runs the app's own call parts (CallSignaling, PeerConnectionClient); the WebRTC stand-in
 * negotiates SDP and ICE but carries no media.
 */
class VideoCallTest : HostTest() {

    /** The other user's phone: answers call requests, or calls, and negotiates the connection. */
    private inner class OtherPhone(id: String) : ChatListener, PeerConnectionClient.Events {
        /**
         * The listener is added while the object is built, so it hears every command sent after
         * construction; the tests create it before any call screen opens.
         */
        val chat = chatOf(id).also { it.addListener(this) }
        val commands = ArrayList<String>()
        val messages = ArrayList<ChatMessage>()
        /**
         * The other end's full JID, set by call() or by the first initiate, and the target of
         * every offer, answer and candidate sent.
         */
        var peerJid: FullJid? = null
        var connected = false
        var terminated = false
        /**
         * Set only when an accept arrives, which makes this phone the side that offers;
         * onLocalDescription uses it to choose between offer and answer.
         */
        private var sid: String? = null
        /**
         * A sink that ignores frames, used for both local and remote video.
         */
        private val sink = VideoSink { }
        /**
         * The factory and peer connection are created at once, before any signalling, so
         * createOffer and createAnswer can run as soon as a command or offer arrives.
         */
        private val peer = PeerConnectionClient(app, EglBase.create(), PeerConnectionClient.PeerConnectionConfig(
            true, false, false, 720, 1024, 30, 1700, "VP8", true, false, 32, "opus", false, false, false, false, false, false, false
        ), this).apply {
            createPeerConnectionFactory(PeerConnectionFactory.Options())
            createPeerConnection(sink, sink, null, emptyList())
        }

        /** Asks [to] for a call, as the app does before its offer. */
        fun call(to: FullJid) {
            peerJid = to
            chat.sendCallRequest(to)
        }

        override fun onVideoCallCommand(from: FullJid, event: String) {
            commands.add(event)
            when (event) {
                // The call offer shows once: later repeats of the request are not answered again.
                "initiate" -> if (peerJid == null) { peerJid = from; chat.acceptCall(from) }
                "accept" -> { sid = "call-" + System.nanoTime(); peer.createOffer() }
            }
        }

        /**
         * An offer from the app: its SDP becomes the remote description, and the answer created
         * here returns through onLocalDescription.
         */
        override fun onJingleReceived(profileId: String, jingle: Jingle) {
            peer.setRemoteDescription(SessionDescription(SessionDescription.Type.OFFER, sdpOf(jingle)))
            peer.createAnswer()
        }

        /**
         * The app's answer to this phone's offer completes the negotiation on this side.
         */
        override fun onJingleInitiated(answer: Jingle) {
            peer.setRemoteDescription(SessionDescription(SessionDescription.Type.ANSWER, sdpOf(answer)))
        }

        override fun onJingleTerminated(reason: JingleReason) { terminated = true }

        /**
         * Candidates from the app go into the peer connection; those found locally leave through
         * the other onIceCandidate.
         */
        override fun onIceCandidate(rtcSessionId: String, iceCandidate: IceCandidate) = peer.addRemoteIceCandidate(iceCandidate)

        override fun onChatMessage(message: ChatMessage, time: Long) { messages.add(message) }

        override fun onLocalDescription(desc: SessionDescription?) {
            // With sid set, this phone is the offerer and sends its description as an offer under
            // that id; otherwise it answers the app's offer.
            if (sid != null) chat.sendOffer(peerJid, sid!!, desc) else chat.sendAnswer(peerJid, desc)
        }

        override fun onIceCandidate(candidate: IceCandidate?) = chat.sendIceCandidate(peerJid, candidate!!)
        override fun onDtlsConnected() { connected = true }
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
        override fun onIceStateChanged() {}
        override fun onDtlsDisconnected() {}
        override fun onRenegotiationNeeded() {}
        override fun onDataChannelEvent() {}
        override fun onError(error: String?) {}

        /**
         * Reads the SDP from the first content's first description child; a Jingle of any other
         * shape fails the cast.
         */
        private fun sdpOf(jingle: Jingle) = ((jingle.contents[0] as JingleContent).description
            .jingleContentDescriptionChildren[0] as VideoCallContentDescriptionChild).description
    }

    private lateinit var me: String
    private lateinit var bob: String

    /**
     * Grants camera, audio and Bluetooth connect permissions up front, then signs in one account
     * and seeds the other, both with avatars.
     */
    private fun twoAccounts() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
        me = signIn("Alice", "f")
        giveAvatar(me)
        bob = server.seedProfile("Bob", "m", "1988-04-02", 48.86, 2.34)
        giveAvatar(bob)
    }

    /**
     * initiate true opens the screen as the caller; false opens it as the side answering a call
     * already requested.
     */
    private fun callScreen(initiate: Boolean) = Robolectric.buildActivity(VideoCallActivity::class.java,
        VideoCallActivity.newIntent(app, initiate, bob, "android", "Bob", null, false)).setup()

    /**
     * Recipients of the video_call records sent by the signed-in account, in server order.
     */
    private fun calls() = server.records("video_call").filter { it["from"].asString == me }.map { it["to"].asString }

    private fun actions(): List<String> = server.records("action").filter { it["from"].asString == me }.map { it["action"].asString }

    @Test
    fun aCallToAnotherAccountConnectsAndEnds() {
        twoAccounts()
        val bobsPhone = OtherPhone(bob)
        // The other phone is listening before the session loads and the screen opens, so no
        // request reaches it unheard.
        loadSession()
        val screen = callScreen(initiate = true)
        val call = screen.get()

        assertTrue(waitFor { bobsPhone.connected })
        assertTrue(waitFor { shadowOf(call).resultCode == Activity.RESULT_OK })
        // The result carries the initiator flag as true for the calling side.
        assertTrue(shadowOf(call).resultIntent.getBooleanExtra(VideoCallActivity.RESULT_EXTRA_INITIATOR, false))
        assertEquals(listOf(bob), calls())
        assertTrue(waitFor { actions().containsAll(listOf("video_call_initiate", "video_call_start")) })
        // Bob turns his camera off, then on: his placeholder shows only meanwhile.
        val placeholder = bindingOf<VideoCallBinding>(call).imageViewThird
        // Session info sent from the other phone toggles the placeholder for its video.
        bobsPhone.chat.sendSessionInfo(bobsPhone.peerJid, "video-disabled")
        assertTrue(waitFor { placeholder.visibility == View.VISIBLE })
        bobsPhone.chat.sendSessionInfo(bobsPhone.peerJid, "video-enabled")
        assertTrue(waitFor { placeholder.visibility == View.GONE })

        bindingOf<VideoCallBinding>(call).hangUpImageView.performClick()
        assertTrue(waitFor { call.isFinishing })
        // The rest of the lifecycle is run so the screen is destroyed before the end of the call
        // is checked on the server and on the other phone.
        screen.pause().stop().destroy()
        assertTrue(waitFor { "video_call_end" in actions() })
        assertTrue(waitFor { bobsPhone.terminated })
        // The other phone must also receive a video call chat message with event end.
        assertTrue(waitFor { bobsPhone.messages.any { it is ChatMessageVideoCall && it.event == "end" } })
    }

    @Test
    fun aCallFromAnotherAccountIsAnswered() {
        twoAccounts()
        val bobsPhone = OtherPhone(bob)
        loadSession()
        // The other phone rings first, addressed to this account's full JID, and the call screen
        // then opens as the answering side.
        bobsPhone.call(bobsPhone.chat.createFullJid(me, "android"))
        val call = callScreen(initiate = false).get()
        assertTrue(waitFor { bobsPhone.connected })
        assertTrue(waitFor { shadowOf(call).resultCode == Activity.RESULT_OK })
        assertTrue(waitFor { actions().containsAll(listOf("video_call_answer", "video_call_start")) })
    }

    @Test
    fun theReviewOfACallIsPostedToTheServer() {
        twoAccounts()
        loadSession()
        val chat = Robolectric.buildActivity(ChatActivity::class.java,
            ChatActivity.createVideoCallIntent(app, true, bob, "android", "Bob", null, false)).setup().get()
        var call: Intent? = null
        // Polls until the chat screen has started its call screen for a result.
        assertTrue(waitFor { call = shadowOf(chat).nextStartedActivityForResult?.intent; call != null })
        assertEquals(VideoCallActivity::class.java.name, call!!.component!!.className)

        // The call screen itself is never run: the chat screen is handed an OK result with the
        // initiator flag, after which the review dialog must be shown.
        shadowOf(chat).receiveResult(call, Activity.RESULT_OK, Intent().putExtra(VideoCallActivity.RESULT_EXTRA_INITIATOR, true))
        shownDialog(chat, "video_call_review")!!.findViewById<View>(R.id.btnLike)!!.performClick()
        assertTrue(waitFor {
            server.records("action").any {
                // The rating must record satisfaction from the Like button and the initiator flag
                // passed in the result.
                it["from"].asString == me && it["action"].asString == "video_call_rating" && it["satisfied"].asBoolean && it["is_initiator"].asBoolean
            }
        })
    }

    @Test
    fun aProfileRefusingCallsIsNotRung() {
        twoAccounts()
        // The other account turns off video calls through its own API before the session loads.
        runBlocking { apiOf(bob).updateSelfProfile(bob, ProfileSelf().apply { acceptVideoCalls = false }) }
        val bobsPhone = OtherPhone(bob)
        loadSession()
        val call = callScreen(initiate = true).get()
        assertNotNull(shownDialog(call, "error"))
        // No video_call record, and no command reaching the other phone, show the call was never
        // placed.
        assertTrue(calls().isEmpty())
        assertTrue(bobsPhone.commands.isEmpty())
    }
}
