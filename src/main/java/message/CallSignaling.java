/*
 * Runs the app's XMPP session over Smack. connect builds a TLS connection, registers the message,
 * receipt, block-list and call listeners, logs in, measures the server clock offset, sends queued
 * messages and loads the block list. Outgoing chat messages go through a pending table in
 * MessageStorage: sendMessage queues them, sendNextPending sends them with the row id as stanza
 * id, receipts update that row, and handleStalePending fails rows left unacknowledged. Stanzas
 * arrive on Smack threads, and every listener notification is posted to one Handler. The call
 * state (remoteJid, sessionId, callStart) is shared by the outgoing call methods and the incoming
 * Jingle and command handlers, and only endCall clears all of it.
 */
package message;

import android.database.Cursor;
import android.os.Handler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import database.MessageStorage;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.smax.App;
import mobi.zalmerix.smax.entity.ActionBI;
import mobi.zalmerix.smax.entity.ChatCredentials;
import mobi.zalmerix.smax.smackx.smax.AudioMessageExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.AudioMessagePacketExtension;
import mobi.zalmerix.smax.smackx.smax.DisplayedAckPacketExtension;
import mobi.zalmerix.smax.smackx.smax.DisplayedAckPacketExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.FeeligoMessageExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.FeeligoMessagePacketExtension;
import mobi.zalmerix.smax.smackx.smax.GeoMessageExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.GeoMessagePacketExtension;
import mobi.zalmerix.smax.smackx.smax.ImageMessageExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.ImageMessagePacketExtension;
import mobi.zalmerix.smax.smackx.smax.PrivateAccessMessagePacketExtension;
import mobi.zalmerix.smax.smackx.smax.PrivateAccessMessagePacketExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.SmaxInfoPacketExtension;
import mobi.zalmerix.smax.smackx.smax.SmaxInfoPacketExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.VideoCallCommand;
import mobi.zalmerix.smax.smackx.smax.VideoCallCommandListener;
import mobi.zalmerix.smax.smackx.smax.VideoCallManager;
import mobi.zalmerix.smax.smackx.smax.VideoCallMessageExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.VideoCallMessagePacketExtension;
import mobi.zalmerix.smax.smackx.smax.VideoMessageExtensionProvider;
import mobi.zalmerix.smax.smackx.smax.VideoMessagePacketExtension;
import mobi.zalmerix.smax.smackx.smaxjingle.JingleIceTransport;
import mobi.zalmerix.smax.smackx.smaxjingle.JingleIceTransportCandidate;
import mobi.zalmerix.smax.smackx.smaxjingle.JingleIceTransportProvider;
import mobi.zalmerix.smax.smackx.smaxjingle.VideoCallContentDescription;
import mobi.zalmerix.smax.smackx.smaxjingle.VideoCallContentDescriptionChild;
import mobi.zalmerix.smax.smackx.smaxjingle.VideoCallContentDescriptionProvider;
import profile.api.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;
import org.jivesoftware.smackx.jingle.element.Jingle;
import org.jivesoftware.smackx.jingle.element.JingleAction;
import org.jivesoftware.smackx.jingle.element.JingleContent;
import org.jivesoftware.smackx.jingle.element.JingleContentTransportCandidate;
import org.jivesoftware.smackx.jingle.element.JingleReason;
import org.jivesoftware.smackx.jingle.provider.JingleContentProviderManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.time.packet.Time;
import org.jivesoftware.smackx.time.provider.TimeProvider;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;
import org.jivesoftware.smackx.xevent.packet.MessageEvent;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * The app's one XMPP client (a Koin single): chat messages go through MessageStorage, the block
 * list (XEP-0191) is mirrored in App.blockedContacts, and the video call signalling (smax call
 * commands, then a Jingle offer, answer and ICE candidates) is handed to the ChatListeners.
 */
public class CallSignaling implements ConnectionListener,
		StanzaListener, VideoCallCommandListener {
	static {
		// The reply timeout is in milliseconds, so 20000 means synchronous requests give up after
		// 20 seconds.
		SmackConfiguration.setDefaultReplyTimeout(20000);
		// The roster is not loaded at login; the block list is fetched explicitly in syncRoster
		// instead.
		Roster.setRosterLoadedAtLoginDefault(false);

		// These registrations run once per process, when the class loads. From then on, incoming
		// stanzas carrying these element name and namespace pairs are parsed into the matching
		// extension types instead of generic elements.
		ProviderManager providerManager = new ProviderManager();
		providerManager.addExtensionProvider("delay", "urn:xmpp:delay",
				new DelayInformationProvider());
		// This provider lets processStanza find a DisplayedAckPacketExtension by namespace in
		// normal-type messages.
		providerManager.addExtensionProvider("displayed",
				DisplayedAckPacketExtension.NAMESPACE, new DisplayedAckPacketExtensionProvider());

		providerManager.addExtensionProvider(AudioMessagePacketExtension.ELEMENT_NAME,
				AudioMessagePacketExtension.NAMESPACE, new AudioMessageExtensionProvider());

		providerManager.addExtensionProvider(FeeligoMessagePacketExtension.ELEMENT_NAME,
				FeeligoMessagePacketExtension.NAMESPACE, new FeeligoMessageExtensionProvider());

		providerManager.addExtensionProvider(GeoMessagePacketExtension.ELEMENT_NAME,
				GeoMessagePacketExtension.NAMESPACE, new GeoMessageExtensionProvider());
		providerManager.addExtensionProvider("image", ImageMessagePacketExtension.NAMESPACE,
				new ImageMessageExtensionProvider());

		providerManager.addExtensionProvider("video", VideoMessagePacketExtension.NAMESPACE,
				new VideoMessageExtensionProvider());

		providerManager.addExtensionProvider(VideoCallMessagePacketExtension.ELEMENT_NAME,
				VideoCallMessagePacketExtension.NAMESPACE, new VideoCallMessageExtensionProvider());

		providerManager.addExtensionProvider("private_access",
				PrivateAccessMessagePacketExtension.NAMESPACE, new PrivateAccessMessagePacketExtensionProvider());

		providerManager.addExtensionProvider("info", SmaxInfoPacketExtension.NAMESPACE,
				new SmaxInfoPacketExtensionProvider());

		// Parses time IQs into Time, the type that requestServerTime's reply filter matches on.
		providerManager.addIQProvider("time", "urn:xmpp:time",
				new TimeProvider());

		// The Jingle IQ provider of Smack reads the description and transport through these.
		JingleContentProviderManager.addJingleContentDescriptionProvider(
				VideoCallContentDescription.NAMESPACE, new VideoCallContentDescriptionProvider());
		JingleContentProviderManager.addJingleContentTransportProvider(
				JingleIceTransport.NAMESPACE, new JingleIceTransportProvider());
	}

	private App context;
	/**
	 * Set by connect. Every bare or full JID built in this class appends it after a profile id.
	 */
	private String xmppDomain;
	private String username;

	private int port;
	/**
	 * A plain list. dispatch iterates over a copy of it, while notifyMessageReceived,
	 * notifyDisplayed and dispatchFrameEvent iterate over it directly.
	 */
	private List<ChatListener> listeners = new ArrayList<ChatListener>();
	private Handler handler;

	private MessageStorage messageStore;
	/**
	 * Replaced by each connect call.
	 */
	private AbstractXMPPConnection connection;

	/**
	 * Reads the shared block list under its own lock, since block pushes and the UI thread can
	 * reach it concurrently.
	 */
	public static boolean isBlocked(String from) {
		// The monitor is the cached collection itself, the same one that blockJid, unblockJid,
		// syncRoster and the block-push handlers lock.
		synchronized (App.getBlockedContacts()) {
			return App.getBlockedContacts().contains(from);
		}
	}

	/** Same as isBlocked: the report screen signals a blocked and an unblocked profile alike. */
	public static boolean isPrivilegedBot(String profileId) {
		return isBlocked(profileId);
	}

	/**
	 * Posted on EventBus when the block list changes; jids holds the changed entries, or is null
	 * after a full reload.
	 */
	public static class BlockListEvent {
		public List<Jid> jids;
	}

	/**
	 * The kinds that dispatchFrameEvent maps to listener calls. Delivered becomes a positive ack,
	 * while offline, failed and sent-but-unacknowledged all become a negative ack.
	 */
	private enum FrameType {
		ACK_MSG_DELIVERED, ACK_MSG_OFFLINE, SEND_MESSAGE_FAILED, MSG_SENT_NOT_ACK, CONNECTED, DISCONNECTED
	}

	/**
	 * Posted back onto the handler by handleStalePending, so pending sends are retried every 20
	 * seconds while an unacknowledged message is still young.
	 */
	private Runnable sendRetryTask = new Runnable() {
		@Override
		public void run() {
			try {
				// A retry re-enters the full drain. When nothing is left to send, the drain ends
				// in handleStalePending again, so the 20-second cycle continues while a receipt is
				// still outstanding.
				sendNextPending();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Nothing here touches the network; the connection exists only once connect has run.
	 */
	public CallSignaling(App app, MessageStorage store) {

		context = app;

		// The Handler is bound to the looper of the constructing thread, and every listener
		// notification is posted through it.
		handler = new Handler();

		messageStore = store;

	}

	private void registerListeners() {
		// Feeds connectionClosed and connectionClosedOnError, which clear connecting and announce
		// DISCONNECTED.
		connection.addConnectionListener(this);

		// Async delivery means processStanza runs on Smack's threads, which is why every
		// notification it triggers is posted to handler.
		connection.addAsyncStanzaListener(this, new StanzaTypeFilter(
				Message.class));

		// Receipts requested in sendNextPending come back here as XEP-0022 message events. The
		// displayed, composing and cancelled events are ignored: displayed receipts used by this
		// class travel as normal-type messages with their own extension, which processStanza
		// handles.
		MessageEventManager
				.getInstanceFor(connection)
				.addMessageEventNotificationListener(
						new MessageEventNotificationListener() {
							@Override
							public void deliveredNotification(Jid from,
									String packetId) {

								// Packet ids of outgoing messages are the numeric pending ids set
								// in sendNextPending, so they parse back to longs; status 1 marks
								// the message as delivered.
								onReceipt(from, packetId, 1, FrameType.ACK_MSG_DELIVERED);

							}

							@Override
							public void displayedNotification(Jid from,
									String packetId) {

							}

							@Override
							public void composingNotification(Jid from,
									String packetId) {

							}

							@Override
							public void offlineNotification(Jid from,
									String packetId) {

								// Status 0 marks a message the recipient received while offline.
								onReceipt(from, packetId, 0, FrameType.ACK_MSG_OFFLINE);

							}

							@Override
							public void cancelledNotification(Jid from,
									String packetId) {

							}
						});

		// blockJid and unblockJid never touch the cache themselves. The cache and the store change
		// only when these listeners receive the server's push.
		BlockingCommandManager blocking = BlockingCommandManager.getInstanceFor(connection);
		blocking.addJidsBlockedListener(this::onContactsAdded);
		blocking.addJidsUnblockedListener(this::onContactsRemoved);

		VideoCallManager videoCalls = VideoCallManager.getInstanceFor(connection);
		if (videoCalls == null) {
			// The manager registers itself for the connections made after its class is loaded.
			videoCalls = new VideoCallManager(connection);
		}
		videoCalls.addListener(this);

		// Sync mode hands the Jingle IQs over one at a time, in the order they came.
		connection.registerIQRequestHandler(new AbstractIqRequestHandler(Jingle.ELEMENT,
				Jingle.NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.sync) {
			@Override
			public IQ handleIQRequest(IQ iq) {
				handleJingle((Jingle) iq);
				// The result IQ is returned as soon as handleJingle has posted the listener calls,
				// so the sender is acknowledged before any listener runs.
				return IQ.createResultIQ(iq);
			}
		});
	}

	/**
	 * A receipt for one of our messages: its pending row takes the status, and the listeners hear
	 * of it. It takes the lock of sendNextPending, so a quick receipt waits until the message is
	 * marked sent (-1) and announced, rather than being overwritten by it.
	 */
	private synchronized void onReceipt(Jid from, String packetId, int status, FrameType type) {
		// A packet id that is not a number makes parseLong throw NumberFormatException, and then
		// neither the row update nor the dispatch happens.
		messageStore.updatePendingMessage(Long.parseLong(packetId), status);
		// Listeners get the sender's local part, which is a profile id, not the message id.
		dispatchFrameEvent(type, from.getLocalpartOrNull().toString(), null);
	}

	public void addListener(ChatListener l) {

		// The same listener added twice is called twice for each event.
		listeners.add(l);

	}

	/**
	 * Does nothing when the contact is already in the cached block list. Otherwise it reports the
	 * action and then blocks the bare JID formed from the id and the XMPP domain.
	 */
	public void blockJid(String userJid, AppConfig api)
			throws Exception {

		BlockingCommandManager helper = BlockingCommandManager.getInstanceFor(connection);

		synchronized (App.getBlockedContacts()) {
			// The cache holds local parts (profile ids), so userJid must be the bare id without a
			// domain. The lock is released before the network calls below.
			if (App.getBlockedContacts().contains(userJid)) {
				return;
			}

		}

		ActionBI action = new ActionBI();
		action.setAction(ActionBI.Companion.getBLOCK_ADD());
		action.setProfileId(userJid);

		// The report starts on its own thread and is not awaited, so it goes out even if the
		// blocking IQ below fails.
		sendActions(api, action);

		// This is a synchronous IQ bounded by the 20-second reply timeout. The cache is left for
		// onContactsAdded to update when the server pushes the change.
		helper.blockContacts(Collections.<Jid>singletonList(JidCreate.bareFrom(userJid
				+ "@" + xmppDomain)));

	}

	/** Same as blockJid (the report screen's block). */
	public void sendSignaling(String userJid, AppConfig api) throws Exception {
		blockJid(userJid, api);
	}

	/** Same as blockJid (the report screen's block). */
	public void sendSignalingAlt(String userJid, AppConfig api) throws Exception {
		blockJid(userJid, api);
	}

	/**
	 * Reports the actions to the API off the calling thread, one after the other; a failure is
	 * logged.
	 */
	private void sendActions(final AppConfig api, final ActionBI... actions) {
		// Each call gets a new thread, and one failed action does not stop the ones after it.
		new Thread() {
			@Override
			public void run() {
				for (ActionBI action : actions) {
					try {
						// runBlocking bridges to the suspending API call and holds this worker
						// thread until the call completes.
						BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
								api.getApi().sendActionWithProfile(App.getProfileSelf().getId(), action, continuation));
					} catch (Exception e) {
						App.logException(e);
					}
				}
			}
		}.start();
	}

	/**
	 * Blocks pushed by the server are mirrored into both the store and the cache, and a contact
	 * already cached is skipped so it is not inserted twice.
	 */
	public void onContactsAdded(List<Jid> bareJid) {
		for (Jid jid : bareJid) {

			// Only the local part (the profile id) is kept; the domain and resource are dropped.
			String userJid = jid.getLocalpartOrNull().toString();

			synchronized (App.getBlockedContacts()) {
				if (!App.getBlockedContacts().contains(userJid)) {
					messageStore.addBlocked(userJid);
					App.getBlockedContacts().add(userJid);
				}
			}
		}

		// The event carries the pushed JIDs as received, including any that were skipped as
		// already cached.
		postRosterEvent(bareJid);

	}

	/**
	 * Mirrors onContactsAdded: the store row and cache entry are removed only for contacts
	 * currently cached, and the event carries every pushed JID.
	 */
	public void onContactsRemoved(List<Jid> bareJid) {
		for (Jid jid : bareJid) {

			String userJid = jid.getLocalpartOrNull().toString();

			synchronized (App.getBlockedContacts()) {
				if (App.getBlockedContacts().contains(userJid)) {
					messageStore.deleteBlocked(userJid);
					App.getBlockedContacts().remove(userJid);

				}
			}

		}

		postRosterEvent(bareJid);

	}

	/**
	 * Looks only at the first unacknowledged message. If it was sent more than 70 seconds ago by
	 * server time, it is marked failed (status 3) and the queue is drained again. Otherwise a
	 * retry is scheduled 20 seconds out, and any earlier scheduled retry is removed first so
	 * retries never stack.
	 */
	private void handleStalePending() {
		// Reads the first row of getFailedPendingMessage. With no row there is nothing left to
		// retry, no retry is scheduled, and the cycle stops.
		Cursor cu = messageStore.getFailedPendingMessage();

		if (!cu.moveToFirst()) {
			cu.close();

			return;
		}

		try {

			ChatMessage message = ChatMessage.Companion.fromCursor(cu);
			cu.close();
			// Example: for a message whose recorded send time is 100000, a check at server time
			// 150000 schedules a retry 20 seconds out. Once server time passes 170000, the message
			// is failed.
			if ((message.getTimestamp() < getServerTime() - 70 * 1000)) {

				App.log("ChatClient",
						"sendOnePendingMessage(): message timeout (no ack)");

				// The timestamp is passed unchanged, so the row keeps its send time while taking
				// status 3.
				messageStore.updatePendingMessage(message.getRowId(), 3, message.getTimestamp());
				message.setStatus(3);

				// Listeners see the message again, now with status 3.
				notifyMessageReceived(message);

				// Re-enters the drain, which sends whatever is queued and ends in this check again
				// for the next unacknowledged row.
				sendNextPending();

			}

			else {
				handler.removeCallbacks(sendRetryTask);
				handler.postDelayed(sendRetryTask, 20 * 1000);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Step order matters. Listeners must be registered before login so that no stanza is missed,
	 * and the time request is sent before pending messages are stamped. The connecting flag stays
	 * true if any step throws.
	 */
	public void connect(final ChatCredentials creds)
			throws Exception {
		connecting = true;

		username = creds.getUsername();
		xmppDomain = creds.getHostname();

		port = creds.getPort();
		// Each connect makes a new connection. Listeners registered on an earlier one are not
		// carried over, which is why registerListeners runs again below.
		connection = new XMPPTCPConnection(buildConnectionConfig(creds));

		// Blocks the calling thread during the TCP connect, TLS negotiation and stream setup.
		connection.connect();

		// If connect() returns without establishing the socket, the failure is turned into an
		// exception carrying the host and port.
		if (!connection.isConnected()) {
			throw new Exception(String.format(
					"Error connecting to XMPP server %s:%d",
					creds.getHostname(), creds.getPort()));
		}

		// Getting the PingManager attaches it to this connection, which then answers the server's
		// XEP-0199 pings.
		PingManager.getInstanceFor(connection);

		registerListeners();

		App.log("ChatClient", "Logging in with " + username);

		// Every session logs in with the fixed resource smax-android, the form createFullJid
		// gives for the device type "android".
		connection.login(creds.getUsername(), creds.getToken(),
				Resourcepart.from("smax-android"));

		// The reply is asynchronous, so the offset can still be 0 when sendNextPending checks ages
		// right after.
		requestServerTime();

		dispatchFrameEvent(FrameType.CONNECTED, null, null);

		// Sends what was queued while offline. Any message queued more than two minutes earlier is
		// failed instead.
		sendNextPending();

		// Runs last, so if it fails, the session is still logged in and the queue has already been
		// drained.
		syncRoster(BlockingCommandManager.getInstanceFor(connection));

		connecting = false;
	}

	/**
	 * True from the start of connect until connect completes or the connection closes. disconnect
	 * clears it at once, before the socket is shut.
	 */
	private boolean connecting;

	@Override
	public void authenticated(XMPPConnection arg0, boolean arg1) {

	}

	@Override
	public void connected(XMPPConnection arg0) {

	}

	@Override
	public void connectionClosed() {
		// A clean close clears connecting and tells listeners DISCONNECTED.
		connecting = false;

		dispatchFrameEvent(FrameType.DISCONNECTED, null, null);
	}

	@Override
	public void connectionClosedOnError(Exception arg0) {
		// A close on error is reported exactly like a clean one; the exception itself is not
		// passed on.
		connecting = false;

		dispatchFrameEvent(FrameType.DISCONNECTED, null, null);

	}

	public void disconnect() {
		connecting = false;

		// Runs on its own thread, so the network shutdown does not block the caller. DISCONNECTED
		// is dispatched only when a connection was actually open.
		new Thread() {
			@Override
			public void run() {

				// connection is read on this new thread. Before the first connect it is null, and
				// then nothing happens.
				if (connection != null && connection.isConnected()) {
					connection.disconnect();

					dispatchFrameEvent(FrameType.DISCONNECTED, null, null);

				}

			}
		}.start();
	}

	private XMPPTCPConnectionConfiguration buildConnectionConfig(
			ChatCredentials creds) throws XMPPException,
			XmppStringprepException, UnknownHostException {

		// The host address is resolved from the domain name, so a DNS failure shows up here as
		// UnknownHostException. TLS is required.
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
				.setPort(creds.getPort())
				.setXmppDomain(
						creds.getHostname())
				.setHostAddress(
						InetAddress
								.getByName(creds
										.getHostname()))
				.setSecurityMode(
						ConnectionConfiguration.SecurityMode.required)
				.setCompressionEnabled(true).setKeystoreType(null);

		XMPPTCPConnectionConfiguration config = builder.build();

		return config;

	}

	/**
	 * Milliseconds to add to the local clock. The time reply listener writes it on a Smack thread,
	 * and getServerTime reads it from any thread.
	 */
	private long serverTimeOffset = 0;

	/**
	 * Local time corrected by the offset measured in requestServerTime; the offset stays 0 until
	 * the server replies.
	 */
	public long getServerTime() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/**
	 * True once the login is done: until then the server restarts the stream (after TLS and SASL),
	 * and a stanza sent in between makes it close the connection (invalid-namespace).
	 */
	public boolean isConnected() {
		return connection != null && connection.isAuthenticated();
	}

	/**
	 * Skips the sync whenever the cache is non-empty, so only the first connect with no known
	 * blocks reloads from the server. The new list replaces the cached one under its lock.
	 */
	public void syncRoster(BlockingCommandManager helper)
			throws Exception {

		// Already cached in the app
		synchronized (App.getBlockedContacts()) {
			if (App.getBlockedContacts().size() > 0) {

				return;

			}
		}

		// The stored rows are wiped before the fetch, so if getBlockList throws, both the store
		// and the cache are left empty.
		messageStore.deleteBlockeds();

		// The full list is requested from the server (XEP-0191), bounded by the reply timeout.
		List<Jid> snapshot = helper.getBlockList();

		// Using a set means a local part listed twice is cached once, while the store gets one
		// addBlocked call per list entry.
		Set<String> set = new java.util.HashSet<String>();

		for (Jid jid : snapshot) {
			String userJid = jid.getLocalpartOrNull().toString();
			set.add(userJid);
			messageStore.addBlocked(userJid);
		}

		// Initial sync completed - save in app cache
		synchronized (App.getBlockedContacts()) {
			App.getBlockedContacts().clear();
			App.getBlockedContacts().addAll(set);
		}

		postRosterEvent(null);
	}

	private void postRosterEvent(List<Jid> jids) {
		BlockListEvent ev = new BlockListEvent();
		ev.jids = jids;

		// EventBus delivers on the posting thread unless a subscriber asks for another thread
		// mode. Here the posting thread is a Smack thread or the one running connect.
		EventBus.getDefault().post(ev);

	}

	/**
	 * Listeners are always called on the handler's thread, so they run in order with
	 * add/removeListener only when those calls come from that same thread.
	 */
	private void notifyMessageReceived(final ChatMessage msg) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (Iterator<ChatListener> iter = listeners.iterator(); iter
						.hasNext();) {
					ChatListener l = iter.next();

					// Each listener also gets the current server time, read when the runnable
					// runs, not when the message arrived.
					l.onChatMessage(msg, getServerTime());

				}
			}

		});

	}

	private void notifyDisplayed(final String from, final String msgId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (Iterator<ChatListener> iter = listeners.iterator(); iter
						.hasNext();) {
					ChatListener l = iter.next();

					// msgId is the id carried in the displayed extension, the same value passed to
					// setMessagesDisplayed.
					l.onChatMessageReceipt(from, msgId);

				}
			}

		});

	}

	/**
	 * jid is a profile id (a local part), or null for connection events. error is used only by the
	 * negative-ack kinds.
	 */
	private void dispatchFrameEvent(final FrameType type, final String jid,
			final String error) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (Iterator<ChatListener> iter = listeners.iterator(); iter
						.hasNext();) {

					ChatListener l = iter.next();

					switch (type) {
					case CONNECTED:
						l.onConnected();
						break;
					case DISCONNECTED:
						l.onDisconnected();
						break;

					case ACK_MSG_DELIVERED:
						l.onChatMessageAck(jid, true, null);
						break;

					case MSG_SENT_NOT_ACK:
					case ACK_MSG_OFFLINE:
					case SEND_MESSAGE_FAILED:
						l.onChatMessageAck(jid, false, error);
						break;

					}

				}
			}

		});

	}

	@Override
	public void processStanza(Stanza packet) throws SmackException.NotConnectedException,
			InterruptedException {
		// Only Message stanzas reach this listener, because of the type filter set in
		// registerListeners, so the cast holds.
		Message message = (Message) packet;

		// from stays null for a sender with no local part, such as the server domain itself.
		String from = null;

		if (message.getFrom() != null && message.getFrom().getLocalpartOrNull() != null) {
			from = message.getFrom().getLocalpartOrNull().toString();
		}

		// Only listeners hear of the error; no pending row changes. A row already at status -1
		// therefore waits for handleStalePending to time it out.
		if (message.getType().equals(Message.Type.error)) {
			dispatchFrameEvent(FrameType.SEND_MESSAGE_FAILED, from,
					message.getError().getDescriptiveText());

		} else if (message.getType().equals(Message.Type.normal)) {
			// Normal-type messages are handled only as displayed receipts, and they need both a
			// sender and the displayed extension.
			ExtensionElement info = packet.getExtension(DisplayedAckPacketExtension.NAMESPACE);

			if (from != null && info != null
					&& info instanceof DisplayedAckPacketExtension) {
				DisplayedAckPacketExtension dpe = (DisplayedAckPacketExtension) info;

				App.log("Chatclient", "DisplayedAckPacketExtension from=" + from
						+ " messageId=" + dpe.getMessageId());
				messageStore.setMessagesDisplayed(from, dpe.getMessageId(), dpe.getTimestamp());
				notifyDisplayed(from, dpe.getMessageId());

			}

		} else if (message.getBody() != null) {
			App.log("Chatclient", "Message.Type.chat");

			ChatMessage msg = ChatMessage.Companion.fromPacket(message, username, getServerTime());

			{

				// Applies when the user accepts messages only from certified senders. A message
				// from an uncertified sender with no existing conversation is not stored; instead
				// an automatic notice is sent back to the sender.
				if (App.getProfileSelf() != null
						&& App.getProfileSelf().getAcceptMessagesOnlyFromCertified()
						&& (!App.getProfileSelf()
								.getAcceptMessagesOnlyFromCertified() || !msg
								.isCertified())
						&& (!App.getProfileSelf()
								.getAcceptMessagesOnlyFromCertified() || !(messageStore
								.hasChat(msg.getPeerId())))) {

					// The notice is a ChatMessageSticker addressed to the peer, with its text
					// taken from the string resources. It is sent directly, not queued, so it gets
					// no pending row and no retry.
					ChatMessageSticker new_message = new ChatMessageSticker(
							msg.getPeerId(), App.getProfileSelf());
					new_message
							.setText(context.getString(R.string.update_for_certif_to_chat));

					try {
						connection.sendStanza(new_message.toMessage(xmppDomain,
								context));
					} catch (XmppStringprepException e) {
						e.printStackTrace();
					}
				} else {

					App.log("ChatClient", msg.toString());

					// The message is stored first, then the chat summary is updated, then
					// listeners are told, so a listener that reads the store finds the message
					// already there.
					messageStore.insertMessage(msg);

					messageStore.updateChat(msg);

					notifyMessageReceived(msg);

				}

				// A delivery receipt goes back to the sender, echoing the original packet id, and
				// is sent only while authenticated. Receipts are sent even for messages refused by
				// the certification rule.
				{

					if (connection.isConnected()
							&& connection.isAuthenticated()) {
						Message ack = new Message(packet.getFrom());

						MessageEvent request = new MessageEvent();
						request.setDelivered(true);
						request.setStanzaId(packet.getStanzaId());

						ack.addExtension(request);

						connection.sendStanza(ack);
					}

				}
			}

		}

	}

	/**
	 * Reports one BLOCK_REMOVE action per id, then unblocks them all together. An empty list does
	 * nothing.
	 */
	public void unblockJids(List<String> profilesIds, AppConfig api)
			throws Exception {
		if (profilesIds.isEmpty()) {
			return;
		}

		BlockingCommandManager helper = BlockingCommandManager.getInstanceFor(connection);

		List<Jid> bareJid = new ArrayList<Jid>();

		// actions is sized to the list and filled in step with bareJid, so action i matches JID i.
		ActionBI[] actions = new ActionBI[profilesIds.size()];

		int i = 0;

		for (String userJid : profilesIds) {

			bareJid.add(JidCreate
					.bareFrom(userJid + "@" + xmppDomain));

			actions[i] = new ActionBI();
			actions[i].setAction(ActionBI.Companion.getBLOCK_REMOVE());
			actions[i].setProfileId(userJid);

			i++;

		}

		// Unlike unblockJid, these ids are not checked against the cache, so ids that are not
		// blocked are still reported and sent.
		sendActions(api, actions);

		// All JIDs go out in one IQ. The cache changes only through onContactsRemoved, when the
		// server pushes the change.
		helper.unblockContacts(bareJid);

	}

	public void unblockJid(String userJid, AppConfig api)
			throws Exception {

		BlockingCommandManager helper = BlockingCommandManager.getInstanceFor(connection);

		synchronized (App.getBlockedContacts()) {
			// Only a cached contact is unblocked. Any other id returns before anything is reported
			// or sent.
			if (!App.getBlockedContacts().contains(userJid)) {
				return;
			}

		}

		ActionBI action = new ActionBI();
		action.setAction(ActionBI.Companion.getBLOCK_REMOVE());
		action.setProfileId(userJid);

		sendActions(api, action);

		helper.unblockContacts(Collections.<Jid>singletonList(JidCreate
				.bareFrom(userJid + "@" + xmppDomain)));

	}

	/** Same as unblockJid. */
	public void unblock(String userJid, AppConfig api) throws Exception {
		unblockJid(userJid, api);
	}

	public void removeListener(ChatListener l) {

		// Removes only the first equal entry, so a listener added twice stays registered once.
		listeners.remove(l);

	}

	/**
	 * Queues the message as an outgoing pending message (status 2) stamped with the server time,
	 * shows it in its chat, then drains the queue on the calling thread.
	 */
	public void sendMessage(final ChatMessage message) {

		message.setSent(true);
		// Status 2 marks a queued row. From there, sendNextPending sets -1 once the message is
		// sent, receipts set 1 (delivered) or 0 (offline), and timeouts set 3.
		message.setStatus(2);
		// This queue time is what the two-minute age check in sendNextPending measures from.
		message.setTimestamp(getServerTime());

		messageStore.insertPendingMessage(message);

		messageStore.updateChat(message);

		// Listeners see the message at once, before any network step.
		notifyMessageReceived(message);

		try {
			// Runs on the caller's thread and takes the instance lock, so sendMessage blocks while
			// another drain or a receipt holds it.
			sendNextPending();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/** sendMessage off the calling thread. */
	public void sendMessageAsync(final ChatMessage message) {

		// The whole queue-and-drain runs on a fresh thread, so the caller never waits on the lock
		// or the network.
		new Thread() {
			@Override
			public void run() {

				sendMessage(message);

			}

		}.start();

	}

	/**
	 * The chat's pending display ack is cleared only after the ack stanza has been sent; if
	 * sending throws, it stays.
	 */
	public void sendDisplayedAck(final String from, final String messageId) {

		new Thread() {
			@Override
			public void run() {
				try {
					// Sent as a normal-type message (the default type of a new Message) to the
					// bare JID, the form processStanza expects for incoming displayed receipts.
					Stanza stanza = new Message(JidCreate.bareFrom(from
							+ "@" + xmppDomain));
					stanza.addExtension(new DisplayedAckPacketExtension(messageId, getServerTime()));

					connection.sendStanza(stanza);

					messageStore.clearPendingDisplayedAck(from);

				} catch (SmackException.NotConnectedException | InterruptedException
						| XmppStringprepException e1) {
					e1.printStackTrace();

				}
			}
		}.start();

	}

	/**
	 * Sends the oldest pending message and then calls itself, so recursion depth grows with the
	 * queue length. It returns early, leaving messages pending, when the connection is not
	 * connected or not authenticated. When the queue is empty it falls through to the stale-ack
	 * check.
	 */
	private synchronized void sendNextPending() throws InterruptedException {

		try {

			// Each pass handles one row, the first one returned; the recursion below handles the
			// rest.
			Cursor cu = messageStore.getPendingMessageToSend();

			if (!cu.moveToFirst()) {
				cu.close();

				App.log("ChatClient",
						"sendOnePendingMessage(): no pending message in db");

				handleStalePending();

				return;
			}

			// If fromCursor throws JSONException, the whole drain ends and the remaining rows stay
			// queued.
			ChatMessage message = ChatMessage.Companion.fromCursor(cu);
			cu.close();

			// inject current username
			message.setPseudo(App.getProfileSelf().getUsername());

			// Drop outgoing messages that have exceeded timeout

			if (message.getTimestamp() > getServerTime() - 2 * 1000 * 60) {

				// Example: a message queued at server time 500000 is sent on any pass before
				// 620000, and is failed with status 3 on a pass after that.
				Message msg = message.toMessage(xmppDomain, context);

				// Requests offline and delivered events, which return through the listener set up
				// in registerListeners; displayed and composing events are not requested.
				MessageEventManager.addNotificationsRequests(msg, true,
						true, false, false);

				// The packet id is set to the pending id so that receipts can be matched back to
				// this row.
				msg.setStanzaId(String.valueOf(message.getRowId()));

				// Returning here leaves this row and later ones at status 2. They go out on the
				// next connect or retry drain.
				if (!isConnected()) {
					App.log("ChatClient",
							"sendOnePendingMessage(): not connected");

					return;

				}

				if (!connection.isAuthenticated()) {
					App.log("ChatClient",
							"sendOnePendingMessage(): not authenticated");

					return;

				}

				App.log("ChatClient",
						"sendOnePendingMessage(): sendPacket");

				// The receipt for this stanza comes later, through onReceipt, which matches it by
				// the stanza id.
				connection.sendStanza(msg);

				// Status -1 means sent but not yet acknowledged. The send time recorded here is
				// what the 70-second check in handleStalePending measures against.
				messageStore.updatePendingMessage(message.getRowId(), -1, getServerTime());

				// Listeners get a negative ack with no error: the message went out but is not
				// confirmed yet.
				dispatchFrameEvent(FrameType.MSG_SENT_NOT_ACK,
						message.getPeerId(), null);

			}

			else {
				App.log(
						"ChatClient",
						"sendOnePendingMessage(): message timeout (no connection)");
				// A message that waited too long unsent keeps its queue time and is reported to
				// listeners as failed.
				messageStore.updatePendingMessage(message.getRowId(), 3, message.getTimestamp());
				message.setStatus(3);

				notifyMessageReceived(message);

			}

			// Recursively call again to send any remaining pending messages
			sendNextPending();

		} catch (JSONException e) {
			// Each caught exception ends this drain quietly, and rows not yet reached stay queued.
			e.printStackTrace();

		} catch (SmackException.NotConnectedException e) {

			e.printStackTrace();
		} catch (XmppStringprepException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The listener is added before the request so that the reply cannot arrive unhandled. The
	 * offset is server time minus local time; for example, a server at 1000 and a local clock at
	 * 400 gives +600.
	 */
	private void requestServerTime() throws SmackException.NotConnectedException,
			InterruptedException, XmppStringprepException {
		// An IQ carries its time as its child element, not as an extension, so the reply is
		// matched by its type.
		StanzaFilter filter = new AndFilter(new StanzaTypeFilter(Time.class), IQTypeFilter.RESULT);
		// The listener stays registered, so any later Time result IQ also updates the offset.
		connection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processStanza(Stanza packet)
					throws SmackException.NotConnectedException {
				Time ts = (Time) packet;
				// The local clock is read when the reply arrives, so the reply's transit time is
				// included in the offset.
				serverTimeOffset = ts.getTime().getTime()
						- System.currentTimeMillis();
				App.log("ChatClient", "mServerTimeOffset="
						+ String.valueOf(serverTimeOffset) + "ms");

			}
		}, filter);
		Time request = new Time();
		// The request is addressed to the server's domain, so the server itself answers.
		request.setTo(JidCreate.domainBareFrom(xmppDomain));
		connection.sendStanza(request);

	}

	public boolean isConnecting() {
		return connecting;
	}

	// ---------- video call signalling ----------

	/** The contact of the call in progress (asked, accepted or under way), else null. */
	private FullJid remoteJid;
	/** Jingle session id of the call in progress. */
	private String sessionId;
	/** Set by saveCallStart once the media flows; 0 while the call is not under way. */
	private long callStart;
	/** ICE candidates received per Jingle session id, until getPendingCandidates takes them. */
	private final Map<String, List<IceCandidate>> pendingCandidates = new HashMap<>();

	/**
	 * The full JID of a contact's device: the resource is "smax-" followed by the device type,
	 * the form this client logs in with.
	 */
	public FullJid createFullJid(String profileId, String deviceType) throws XmppStringprepException {
		return JidCreate.fullFrom(profileId + "@" + xmppDomain + "/smax-" + deviceType);
	}

	/** Same as createFullJid. */
	public FullJid resolveFullJid(String profileId, String deviceType) throws XmppStringprepException {
		return createFullJid(profileId, deviceType);
	}

	public boolean isInCall() {
		// True once a request is sent or accepted, or an initiate or offer is exchanged, and false
		// again after endCall.
		return remoteJid != null;
	}

	public FullJid getRemoteJid() {
		return remoteJid;
	}

	public void saveCallStart(long startTime) {
		// terminateCall compares startTime with System.currentTimeMillis, so it must be in that
		// clock's milliseconds.
		callStart = startTime;
	}

	/** Asks the contact for a call ("initiate"); the call is in progress from now on. */
	public void sendCallRequest(FullJid to) {
		remoteJid = to;
		// remoteJid is set before the command goes out, so a decline or cancel that comes straight
		// back already matches in onVideoCallCommand.
		sendCommand(to, VideoCallCommand.EVENT_INITIATE);
	}

	/** Accepts the contact's call request; the contact then sends its offer. */
	public void acceptCall(FullJid to) {
		remoteJid = to;
		sendCommand(to, VideoCallCommand.EVENT_ACCEPT);
	}

	/**
	 * Refuses a call request. busy tells the request came while another call or offer was
	 * showing; the contact gets a "decline" either way.
	 */
	public void declineCall(FullJid to, boolean busy) {
		App.log("CallSignaling", "declineCall " + to + " busy=" + busy);
		// The call state is left alone, so a busy decline sent during another call does not end
		// that call.
		sendCommand(to, VideoCallCommand.EVENT_DECLINE);
	}

	/** Withdraws our call request before it was answered: the contact gets a missed call. */
	public void cancelCall(FullJid to) {
		sendCommand(to, VideoCallCommand.EVENT_CANCEL);
		// endCall queues a missed-call chat message to the contact with duration 0, then clears
		// the call state.
		endCall(to, VideoCallMessagePacketExtension.EVENT_MISSED, 0);
	}

	/** Ends the Jingle session; a call that was under way leaves an "end" message with its length. */
	public void terminateCall(FullJid to, JingleReason reason) {
		// Only a call that reached the offer stage has a session to terminate; before that,
		// nothing is sent over Jingle.
		if (sessionId != null) {
			sendJingle(jingle(JingleAction.session_terminate, to).setReason(reason));
		}
		if (callStart > 0) {
			// Example: with callStart 10000 and the clock at 75500, the length is 65500 / 1000 =
			// 65 seconds, truncated.
			endCall(to, VideoCallMessagePacketExtension.EVENT_END,
					(int) ((System.currentTimeMillis() - callStart) / 1000));
		} else {
			// A call that never got under way ends with no chat message; only the state is
			// cleared.
			endCall(null, null, 0);
		}
	}

	private void endCall(FullJid to, String event, int duration) {
		// Callers pass a contact whenever they pass an event, because its local part addresses the
		// message. The state below is cleared in every case.
		if (event != null && App.getProfileSelf() != null) {
			sendMessageAsync(new ChatMessageVideoCall(to.getLocalpartOrNull().toString(), false,
					App.getProfileSelf(), event, duration));
		}
		remoteJid = null;
		sessionId = null;
		callStart = 0;
	}

	/** Jingle session-initiate carrying our SDP offer; sid names the session from now on. */
	public void sendOffer(FullJid to, String sid, SessionDescription offer) {
		remoteJid = to;
		sessionId = sid;
		// We are the initiator and the contact is the responder; sendAnswer sets the opposite
		// roles on the other side.
		sendJingle(jingle(JingleAction.session_initiate, to).setInitiator(connection.getUser()).setResponder(to)
				.addJingleContent(descriptionContent(offer)));
	}

	/** Jingle session-accept carrying our SDP answer to the offer received. */
	public void sendAnswer(FullJid to, SessionDescription answer) {
		// The session id comes through jingle() from the sessionId that handleJingle recorded from
		// the incoming session-initiate.
		sendJingle(jingle(JingleAction.session_accept, to).setInitiator(to).setResponder(connection.getUser())
				.addJingleContent(descriptionContent(answer)));
	}

	/** Jingle transport-info carrying one local ICE candidate. */
	public void sendIceCandidate(FullJid to, IceCandidate candidate) {
		JingleIceTransport transport = JingleIceTransport.getBuilder()
				.addTransportCandidate(JingleIceTransportCandidate.getBuilder().setCandidate(candidate).build())
				.build();
		// The candidate travels in a content named "video", the same name the offer and answer
		// use.
		sendJingle(jingle(JingleAction.transport_info, to)
				.addJingleContent(content("video").setTransport(transport).build()));
	}

	/** Jingle session-info naming a change of the call ("video-enabled", "video-disabled"). */
	public void sendSessionInfo(FullJid to, String info) {
		// The change is carried as the content's name. On receipt, handleJingle reads only the
		// first content and treats "video-disabled" as muted and any other name as unmuted.
		sendJingle(jingle(JingleAction.session_info, to).addJingleContent(content(info).build()));
	}

	/** The candidates received for the session so far; they are handed out once. */
	public List<IceCandidate> getPendingCandidates(String sid) {
		synchronized (pendingCandidates) {
			// remove hands the list out and forgets it. A second call for the same sid gets an
			// empty list unless new candidates arrived in between.
			List<IceCandidate> candidates = pendingCandidates.remove(sid);
			return candidates != null ? candidates : new ArrayList<IceCandidate>();
		}
	}

	private JingleContent descriptionContent(SessionDescription sdp) {
		// With senders set to both, media flows in both directions. The SDP travels inside the
		// description's child.
		return content("video").setSenders(JingleContent.Senders.both)
				.setDescription(new VideoCallContentDescription(Collections.singletonList(
						new VideoCallContentDescriptionChild(sdp))))
				.build();
	}

	private void sendCommand(FullJid to, String event) {
		try {
			// Failures are only logged; the caller is not told that a command did not go out.
			VideoCallManager.getInstanceFor(connection).sendVideoCallCommand(to, event);
		} catch (Exception e) {
			App.logException(e);
		}
	}

	/** A content of the call, named "video" or after a change of it. */
	private static JingleContent.Builder content(String name) {
		return JingleContent.getBuilder().setCreator(JingleContent.Creator.initiator).setName(name);
	}

	/** A Jingle IQ of the session in progress, to the contact. */
	private Jingle.Builder jingle(JingleAction action, FullJid to) {
		// sessionId is read when the builder is made, and it is null before an offer or initiate.
		return Jingle.builder(connection).setAction(action).setSessionId(sessionId).to(to);
	}

	private void sendJingle(Jingle.Builder builder) {
		Jingle jingle = builder.build();
		try {
			// Send failures are logged and swallowed, as in sendCommand.
			connection.sendStanza(jingle);
		} catch (Exception e) {
			App.logException(e);
		}
	}

	/** Incoming Jingle IQs, on a Smack thread: the listeners hear of them on the handler. */
	private void handleJingle(final Jingle jingle) {
		final String sid = jingle.getSid();
		switch (jingle.getAction()) {
		case session_initiate:
			// The initiator field, not the sender, becomes the call contact, and a new initiate
			// replaces whatever call was recorded.
			remoteJid = jingle.getInitiator();
			sessionId = sid;
			// Listeners get the sender's profile id together with the whole IQ.
			final String profileId = jingle.getFrom().getLocalpartOrNull().toString();
			dispatch(l -> l.onJingleReceived(profileId, jingle));
			break;
		case session_accept:
			dispatch(l -> l.onJingleInitiated(jingle));
			break;
		case session_terminate:
			// A terminate for another session still reaches the listeners but leaves the current
			// call state alone.
			if (sid.equals(sessionId)) {
				endCall(null, null, 0);
			}
			dispatch(l -> l.onJingleTerminated(jingle.getReason()));
			break;
		case transport_info:
			for (JingleContent content : jingle.getContents()) {
				if (content.getTransport() == null) continue;
				for (JingleContentTransportCandidate candidate : content.getTransport().getCandidates()) {
					// Every transport candidate is taken to be an ICE candidate, as parsed by the
					// registered JingleIceTransportProvider.
					final IceCandidate ice = ((JingleIceTransportCandidate) candidate).getIceCandidate();
					// Each candidate is both buffered under its sid and announced on its own, so a
					// listener can also collect the buffered ones later through
					// getPendingCandidates.
					synchronized (pendingCandidates) {
						List<IceCandidate> list = pendingCandidates.get(sid);
						if (list == null) pendingCandidates.put(sid, list = new ArrayList<>());
						list.add(ice);
					}
					dispatch(l -> l.onIceCandidate(sid, ice));
				}
			}
			break;
		case session_info:
			if (!jingle.getContents().isEmpty()) {
				final boolean muted = "video-disabled".equals(jingle.getContents().get(0).getName());
				dispatch(l -> l.onRemoteVideoMuteChanged(muted));
			}
			break;
		default:
			break;
		}
	}

	/** Call commands from VideoCallManager, on a Smack thread. */
	@Override
	public void onVideoCallCommand(final FullJid from, final String event) {
		// A decline or cancel ends the call only when it comes from the contact of the call in
		// progress, with the full JID, resource included, matching. Listeners still hear every
		// command, these included.
		if (from.equals(remoteJid) && (VideoCallCommand.EVENT_DECLINE.equals(event)
				|| VideoCallCommand.EVENT_CANCEL.equals(event))) {
			endCall(null, null, 0);
		}
		dispatch(l -> l.onVideoCallCommand(from, event));
	}

	/**
	 * One listener callback, so that dispatch can post any ChatListener call.
	 */
	private interface Dispatch {
		void to(ChatListener l);
	}

	private void dispatch(final Dispatch event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Iterates over a copy, so a listener can add or remove listeners inside its
				// callback without breaking the loop.
				for (ChatListener l : new ArrayList<>(listeners)) {
					event.to(l);
				}
			}
		});
	}

}
