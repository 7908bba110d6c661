/*
 * Defines the callbacks of the chat and call signalling, each with a default so an implementer
 * overrides only what it needs. An event with several names arrives at its first method, whose
 * default calls the other names in a fixed order with the same arguments. An implementer that
 * overrides that first method cuts off the other names unless it calls ChatListener.super (or
 * super in Kotlin). Events with a single name, such as presence, video call commands and ICE
 * candidates, do nothing by default.
 */
package message;

import org.jivesoftware.smackx.jingle.element.Jingle;
import org.jivesoftware.smackx.jingle.element.JingleReason;
import org.jxmpp.jid.FullJid;
import org.webrtc.IceCandidate;

/**
 * Callbacks of CallSignaling, always called on the thread that built it (its Handler). Screens
 * override the events they need under the names they use: CallSignaling calls the first method of
 * each group, and its default hands the event on to the other names of the same event.
 */
public interface ChatListener {

    /** The connection is up and logged in. */
    default void onConnected() {
        // onChatStateChanged comes last, after both open names, and it comes last again on
        // disconnect.
        onChatOpen();
        onSessionReady();
        onChatStateChanged();
    }

    default void onChatOpen() {
    }

    default void onSessionReady() {
    }

    /** Called after both onConnected and onDisconnected. */
    default void onChatStateChanged() {
    }

    /** The connection is closed. */
    default void onDisconnected() {
        // Closing mirrors connecting: the close name runs first, then the shared state change.
        onChatClose();
        onChatStateChanged();
    }

    default void onChatClose() {
    }

    /** A message was stored or changed (received, queued, failed); time is the server time. */
    default void onChatMessage(ChatMessage message, long time) {
        onMessageReceived(message, time);
    }

    default void onMessageReceived(ChatMessage message, long time) {
    }

    /** The contact displayed our messages up to messageId. */
    default void onChatMessageReceipt(String from, String messageId) {
        // Three names get the same receipt in this order. This onMessageReceived(String, String)
        // is an overload, separate from onMessageReceived(ChatMessage, long), so an override must
        // match the parameter types to get this event.
        onMessageReceived(from, messageId);
        onMessageAcknowledged(from, messageId);
        onRemoteEvent(from, messageId);
    }

    default void onMessageReceived(String from, String messageId) {
    }

    default void onMessageAcknowledged(String from, String messageId) {
    }

    default void onRemoteEvent(String from, String messageId) {
    }

    /** A sent message was delivered (sent true) or refused (error, sent false). */
    default void onChatMessageAck(String from, boolean sent, String error) {
        // The only other name for the acknowledgement; it gets sent and error unchanged.
        onMessageDisplayed(from, sent, error);
    }

    default void onMessageDisplayed(String from, boolean sent, String error) {
    }

    /** Presence of a contact. */
    default void onPresenceChanged(String from, boolean available, String status) {
    }

    default void onPseudoChecked(boolean pseudoEqualsJid) {
    }

    /** A video call command (initiate, accept, decline, cancel) from a contact. */
    default void onVideoCallCommand(FullJid from, String event) {
    }

    /** Jingle session-initiate: the offer of profileId. */
    default void onJingleReceived(String profileId, Jingle jingle) {
        onSessionInitiate(profileId, jingle);
        onCallOffered(profileId, jingle);
    }

    default void onSessionInitiate(String profileId, Jingle jingle) {
    }

    default void onCallOffered(String profileId, Jingle jingle) {
    }

    /** Jingle session-accept: the answer to our offer. */
    default void onJingleInitiated(Jingle answer) {
        // onCallConnected runs without arguments right after the two answer names, so it can't
        // tell which answer arrived.
        onSessionAccept(answer);
        onCallAnswered(answer);
        onCallConnected();
    }

    default void onSessionAccept(Jingle answer) {
    }

    default void onCallAnswered(Jingle answer) {
    }

    default void onCallConnected() {
    }

    /** Jingle session-terminate. */
    default void onJingleTerminated(JingleReason reason) {
        // onCallEnded gets no reason and runs last, after both names that receive it.
        onSessionTerminate(reason);
        onDeclined(reason);
        onCallEnded();
    }

    default void onSessionTerminate(JingleReason reason) {
    }

    default void onDeclined(JingleReason reason) {
    }

    default void onCallEnded() {
    }

    /** Jingle transport-info: an ICE candidate of the session rtcSessionId. */
    default void onIceCandidate(String rtcSessionId, IceCandidate iceCandidate) {
    }

    /** Jingle session-info: the contact turned its camera off (true) or on. */
    default void onRemoteVideoMuteChanged(boolean muted) {
        onMuteChanged(muted);
    }

    default void onMuteChanged(boolean muted) {
    }
}
