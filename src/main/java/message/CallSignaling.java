package mobi.zalmerix.Smax.chat;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.MessageStore;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.api.ApiClient;
import mobi.zalmerix.Smax.xmpp.roster.RosterEventListener;
import mobi.zalmerix.Smax.xmpp.roster.RosterHelper;
import mobi.zalmerix.Smax.xmpp.roster.RosterSnapshot;
import mobi.zalmerix.Smax.xmpp.extension.DeliveryReceiptNames;
import mobi.zalmerix.Smax.xmpp.extension.DeliveryReceiptProvider;
import mobi.zalmerix.Smax.xmpp.extension.DisplayedAckExtension;
import mobi.zalmerix.Smax.xmpp.extension.DisplayedProvider;
import mobi.zalmerix.Smax.xmpp.extension.ImageNames;
import mobi.zalmerix.Smax.xmpp.extension.ImageProvider;
import mobi.zalmerix.Smax.xmpp.extension.InfoNames;
import mobi.zalmerix.Smax.xmpp.extension.InfoProvider;
import mobi.zalmerix.Smax.xmpp.extension.OfflineReceiptNames;
import mobi.zalmerix.Smax.xmpp.extension.OfflineReceiptProvider;
import mobi.zalmerix.Smax.xmpp.extension.PrivateAccessNames;
import mobi.zalmerix.Smax.xmpp.extension.PrivateAccessProvider;
import mobi.zalmerix.Smax.xmpp.extension.VideoNames;
import mobi.zalmerix.Smax.xmpp.extension.VideoProvider;
import mobi.zalmerix.Smax.entity.ActionBI;
import mobi.zalmerix.Smax.entity.Profile;
import mobi.zalmerix.Smax.entity.ProfileBase;
import mobi.zalmerix.Smax.tasks.ActionBITask;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.time.packet.Time;
import org.jivesoftware.smackx.time.provider.TimeProvider;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;
import org.jivesoftware.smackx.xevent.packet.MessageEvent;
import org.json.JSONException;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class ChatClient implements RosterEventListener, ConnectionListener,
		StanzaListener {
	static {
		// The reply timeout is in milliseconds, so 20000 means synchronous requests give up after
		// 20 seconds.
		SmackConfiguration.setDefaultReplyTimeout(20000);
		// The roster is not loaded at login; the block list is fetched explicitly in syncRoster
		// instead.
		Roster.setRosterLoadedAtLoginDefault(false);

		ProviderManager providerManager = new ProviderManager();
		providerManager.addExtensionProvider("delay", "urn:xmpp:delay",
				new DelayInformationProvider());
		providerManager.addExtensionProvider("displayed",
				DisplayedAckExtension.NAMESPACE, new DisplayedProvider());

		// Registers the same element and namespace pair a second time, so this call replaces the
		// provider added just above.
		providerManager.addExtensionProvider("displayed",
				DisplayedAckExtension.NAMESPACE, new DisplayedProvider());

		providerManager.addExtensionProvider(DeliveryReceiptNames.ELEMENT,
				DeliveryReceiptNames.NAMESPACE, new DeliveryReceiptProvider());

		providerManager.addExtensionProvider(OfflineReceiptNames.ELEMENT,
				OfflineReceiptNames.NAMESPACE, new OfflineReceiptProvider());
		providerManager.addExtensionProvider("image", ImageNames.NAMESPACE,
				new ImageProvider());

		providerManager.addExtensionProvider("video", VideoNames.NAMESPACE,
				new VideoProvider());

		providerManager.addExtensionProvider("private_access",
				PrivateAccessNames.NAMESPACE, new PrivateAccessProvider());

		providerManager.addExtensionProvider("info", InfoNames.NAMESPACE,
				new InfoProvider());

		providerManager.addIQProvider("time", "urn:xmpp:time",
				new TimeProvider());

	}

	private Context context;
	private String xmppDomain;
	private String username;

	private int port;
	private List<ChatListener> listeners = new ArrayList<ChatListener>();
	private Handler handler;

	private MessageStore messageStore;
	/**
	 * Static, so every ChatClient instance shares one connection and each connect call replaces it
	 * for all of them.
	 */
	private static AbstractXMPPConnection connection;
	/**
	 * Reads the shared block list under its own lock, since roster callbacks and the UI thread can
	 * reach it concurrently.
	 */
	public static boolean isContactCached(String from) {
		synchronized (App.blockedContacts) {
			return App.blockedContacts.contains(from);
		}
	}

	public class RosterChangeEvent {
		public List<Jid> jids;
	}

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
				sendNextPending();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	public ChatClient(Application app, MessageStore store) {

		context = app.getApplicationContext();

		// The Handler is bound to the looper of the constructing thread, and every listener
		// notification is posted through it.
		handler = new Handler();

		messageStore = store;

	}

	private void registerListeners() {
		connection.addConnectionListener(this);

		connection.addAsyncStanzaListener(this, new StanzaTypeFilter(
				Message.class));
		connection.addPacketSendingListener(this, new StanzaTypeFilter(
				Message.class));

		MessageEventManager
				.getInstanceFor(connection)
				.addMessageEventNotificationListener(
						new MessageEventNotificationListener() {
							@Override
							public void deliveredNotification(Jid from,
									String packetId) {

								// Packet ids of outgoing messages are the numeric store ids set in
								// sendNextPending, so they parse back to longs; status 1 marks the
								// message as delivered.
								messageStore.setMessageStatus(Long.parseLong(packetId), 1);
								dispatchFrameEvent(
										FrameType.ACK_MSG_DELIVERED, from
												.u().a(), null);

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
								messageStore.setMessageStatus(Long.parseLong(packetId), 0);
								dispatchFrameEvent(
										FrameType.ACK_MSG_OFFLINE, from
												.u().a(), null);

							}

							@Override
							public void cancelledNotification(Jid from,
									String packetId) {

							}
						});
	}

	public void addListener(ChatListener l) {

		listeners.add(l);

	}

	/**
	 * Does nothing when the contact is already in the cached block list. Otherwise it reports the
	 * action and then blocks the bare JID formed from the id and the XMPP domain.
	 */
	public void addBlockedContact(String userJid, ApiClient api)
			throws Exception {

		RosterHelper helper = new RosterHelper(connection);

		synchronized (App.blockedContacts) {
			if (App.blockedContacts.contains(userJid)) {
				return;
			}

		}

		ActionBI action = new ActionBI();
		action.setAction(ActionBI.BLOCK_ADD);
		action.setProfileId(userJid);

		new ActionBITask(api).execute(action);

		helper.blockContact(JidCreate.b(userJid
				+ "@" + xmppDomain));

	}

	/**
	 * Roster additions are treated as blocks. Each one is mirrored into both the store and the
	 * cache, and a contact already cached is skipped so it is not inserted twice.
	 */
	@Override
	public void onContactsAdded(List<Jid> bareJid) {
		for (Jid jid : bareJid) {

			String userJid = jid.u().a();

			synchronized (App.blockedContacts) {
				if (!App.blockedContacts.contains(userJid)) {
					messageStore.addBlockedContact(userJid);
					App.blockedContacts.add(userJid);
				}
			}
		}

		postRosterEvent(bareJid);

	}

	@Override
	public void onContactsRemoved(List<Jid> bareJid) {
		for (Jid jid : bareJid) {

			String userJid = jid.u().a();

			synchronized (App.blockedContacts) {
				if (App.blockedContacts.contains(userJid)) {
					messageStore.removeBlockedContact(userJid);
					App.blockedContacts.remove(userJid);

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
		Cursor cu = messageStore.getUnacknowledgedMessages();

		if (!cu.moveToFirst()) {

			return;
		}

		try {

			ChatMessage message = ChatMessage.fromCursor(cu);
			if ((message.getTimestamp() < getServerTime() - 70 * 1000)) {

				App.log("ChatClient",
						"sendOnePendingMessage(): message timeout (no ack)");

				messageStore.setMessageStatus(message.getId(), 3);

				notifyMessageReceived(message);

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
	public void connect(Context context, final ChatCredentials creds)
			throws Exception {
		connecting = true;

		username = creds.getUsername();
		xmppDomain = creds.getDomain();

		port = creds.getPort();
		connection = new XMPPTCPConnection(buildConnectionConfig(creds));

		connection.connect();

		// If connect() returns without establishing the socket, the failure is turned into an
		// exception carrying the host and port.
		if (!connection.isConnected()) {
			throw new Exception(String.format(
					"Error connecting to XMPP server %s:%d",
					creds.getDomain(), creds.getPort()));
		}

		PingManager.getInstanceFor(connection);

		registerListeners();

		App.log("ChatClient", "Logging in with " + username);

		// Every session logs in with the fixed resource smax-android.
		connection.login(creds.getUsername(), creds.getPassword(),
				Resourcepart.a("smax-android"));

		requestServerTime();

		dispatchFrameEvent(FrameType.CONNECTED, null, null);

		sendNextPending();

		RosterHelper helper = new RosterHelper(connection);

		helper.setListener(this);

		syncRoster(helper, context);

		connecting = false;
	}

	private boolean connecting;

	@Override
	public void authenticated(XMPPConnection arg0, boolean arg1) {

	}

	@Override
	public void connected(XMPPConnection arg0) {

	}

	@Override
	public void connectionClosed() {
		connecting = false;

		dispatchFrameEvent(FrameType.DISCONNECTED, null, null);
	}

	@Override
	public void connectionClosedOnError(Exception arg0) {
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

				if (isConnected()) {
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
						creds.getDomain())
				.setHostAddress(
						InetAddress
								.getByName(creds
										.getDomain()))
				.setSecurityMode(
						ConnectionConfiguration.SecurityMode.required)
				.setCompressionEnabled(true).setKeystoreType(null);

		XMPPTCPConnectionConfiguration config = builder.setDebuggerEnabled(false).build();

		return config;

	}

	private long serverTimeOffset = 0;

	/**
	 * Local time corrected by the offset measured in requestServerTime; the offset stays 0 until
	 * the server replies.
	 */
	public long getServerTime() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/**
	 * Skips the sync whenever the cache is non-empty, so only the first connect with no known
	 * blocks reloads from the server. The new set is built in full before it replaces the cache in
	 * one assignment.
	 */
	public void syncRoster(RosterHelper helper, Context context)
			throws Exception {

		// Already cached in the app
		synchronized (App.blockedContacts) {
			if (App.blockedContacts.size() > 0) {

				return;

			}
		}

		messageStore.clearBlockedContacts();

		RosterSnapshot snapshot = helper.getBlockList();

		Set<String> set = new HashSet<String>();

		for (Jid jid : snapshot.getJids()) {
			String userJid = jid.u().a();
			set.add(userJid);
			messageStore.addBlockedContact(userJid);
		}

		// Initial sync completed - save in app cache
		synchronized (App.blockedContacts) {
			// Swaps in a new set object; later code locks on this new object rather than the old
			// one.
			App.blockedContacts = set;
		}

		postRosterEvent(null);
	}

	private void postRosterEvent(List<Jid> jids) {
		RosterChangeEvent ev = new RosterChangeEvent();
		ev.jids = jids;

		EventBus.a().c(ev);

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

					l.onMessageUpdated(msg, getServerTime());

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

					l.onMessageDisplayed(from, msgId);

				}
			}

		});

	}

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
						l.onMessageAck(jid, true, null);
						break;

					case MSG_SENT_NOT_ACK:
					case ACK_MSG_OFFLINE:
					case SEND_MESSAGE_FAILED:
						l.onMessageAck(jid, false, error);
						break;

					}

				}
			}

		});

	}

	@Override
	public void processStanza(Stanza packet) throws SmackException.NotConnectedException,
			InterruptedException {
		// Only Message stanzas reach this listener, because of the type filters set in
		// registerListeners, so the cast holds.
		Message message = (Message) packet;

		String from = null;

		if (message.getFrom() != null && message.getFrom().u() != null) {
			from = message.getFrom().u().a();
		}

		if (message.getType().equals(Message.Type.error)) {
			dispatchFrameEvent(FrameType.SEND_MESSAGE_FAILED, from,
					message.getError().getDescriptiveText());

		} else if (message.getType().equals(Message.Type.normal)) {
			// Normal-type messages are handled only as displayed receipts, and they need both a
			// sender and the displayed extension.
			ExtensionElement info = packet.getExtension("smax");

			if (from != null && info != null
					&& info instanceof DisplayedAckExtension) {
				DisplayedAckExtension dpe = (DisplayedAckExtension) message
						.getExtension(DisplayedAckExtension.NAMESPACE);

				App.log("Chatclient", "DisplayedAckPacketExtension from=" + from
						+ " messageId=" + dpe.getMessageId());
				messageStore.markDisplayed(from, dpe.getMessageId());
				notifyDisplayed(from, dpe.getMessageId());

			}

		} else if (message.getBody() != null) {
			App.log("Chatclient", "Message.Type.chat");

			ChatMessage msg = ChatMessage.fromStanza(message, username, getServerTime());

			// Ignored messages are neither stored nor acknowledged
			if (!msg.shouldIgnore()) {

				// Applies when the user accepts messages only from certified senders. A message
				// from an uncertified sender with no existing conversation is not stored; instead
				// an automatic notice is sent back to the sender.
				if (App.currentUser != null
						&& App.currentUser.getAcceptMessagesOnlyFromCertified()
						&& (!App.currentUser
								.getAcceptMessagesOnlyFromCertified() || !msg
								.isFromCertified())
						&& (!App.currentUser
								.getAcceptMessagesOnlyFromCertified() || !(messageStore
								.hasConversation(msg.getContactId())))) {

					NotificationMessage new_message = new NotificationMessage(
							msg.getContactId(), null);
					new_message
							.setText(context.getString(R.string.update_for_certif_to_chat));

					try {
						connection.sendStanza(new_message.toMessage(xmppDomain,
								context));
					} catch (XmppStringprepException e) {
						e.printStackTrace();
					}
				} else {

					// Clear the sender's cached pictures
					if (msg instanceof PictureUpdateMessage) {

						ProfileBase basicProfil = App.getProfile(msg.getContactId());

						if (basicProfil != null
								&& basicProfil instanceof Profile) {
							((Profile) basicProfil).getPublicPictures()
									.clear();
							((Profile) basicProfil).getPrivatePictures()
									.clear();
						}

					}

					App.log("ChatClient", msg.toString());

					messageStore.insertMessage(msg);

					messageStore.updateConversation(msg);

					notifyMessageReceived(msg);

				}

				// A delivery receipt goes back to the sender, echoing the original packet id, and
				// is sent only while authenticated. Receipts are sent even for messages refused by
				// the certification rule.
				if (!msg.skipsDeliveryReceipt()) {

					if (connection.isConnected()
							&& connection.isAuthenticated()) {
						Message ack = new Message(packet.getFrom());

						MessageEvent request = new MessageEvent();
						request.setDelivered(true);
						request.setStanzaId(packet.getPacketID());

						ack.addExtension(request);

						connection.sendStanza(ack);
					}

				}
			}

		}

	}

	/**
	 * Reports one BLOCK_REMOVE action per id in a single task, then unblocks them all together. An
	 * empty list sends an empty batch.
	 */
	public void removeBlockedContacts(List<String> profilesIds, ApiClient api)
			throws Exception {
		RosterHelper helper = new RosterHelper(connection);

		List<Jid> bareJid = new ArrayList<Jid>();

		ActionBI[] actions = new ActionBI[profilesIds.size()];

		int i = 0;

		for (String userJid : profilesIds) {

			bareJid.add(JidCreate
					.a(userJid + "@" + xmppDomain));

			actions[i] = new ActionBI();
			actions[i].setAction(ActionBI.BLOCK_REMOVE);
			actions[i].setProfileId(userJid);

			i++;

		}

		new ActionBITask(api).execute(actions);

		helper.unblockContacts(bareJid);

	}

	public void removeBlockedContact(String userJid, ApiClient api)
			throws Exception {

		RosterHelper helper = new RosterHelper(connection);

		synchronized (App.blockedContacts) {
			if (!App.blockedContacts.contains(userJid)) {
				return;
			}

		}

		ActionBI action = new ActionBI();
		action.setAction(ActionBI.BLOCK_REMOVE);
		action.setProfileId(userJid);

		new ActionBITask(api).execute(action);

		helper.unblockContact(JidCreate
				.a(userJid + "@" + xmppDomain));

	}

	public void removeListener(ChatListener l) {

		listeners.remove(l);

	}

	/**
	 * Re-queues the message as an outgoing pending message (status 2) with a fresh timestamp, then
	 * drains the queue off the calling thread.
	 */
	public void retryMessage(final ChatMessage message) {

		new Thread() {
			@Override
			public void run() {

				message.setOutgoing(true);
				message.setStatus(2);
				message.setTimestamp(getServerTime());

				messageStore.updateMessage(message);

				messageStore.updateConversation(message);

				notifyMessageReceived(message);

				try {
					sendNextPending();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}.start();

	}

	/**
	 * The conversation is marked read only after the ack stanza has been sent; if sending throws,
	 * it stays unread.
	 */
	public void sendDisplayedAck(final String from, final String messageId) {

		new Thread() {
			@Override
			public void run() {
				try {
					Stanza stanza = new Message(JidCreate.b(from
							+ "@" + xmppDomain));
					stanza.addExtension(new DisplayedAckExtension(messageId));

					connection.sendStanza(stanza);

					messageStore.markConversationRead(from);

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
	private void sendNextPending() throws InterruptedException {

		try {

			Cursor cu = messageStore.getPendingMessages();

			if (!cu.moveToFirst()) {

				App.log("ChatClient",
						"sendOnePendingMessage(): no pending message in db");

				handleStalePending();

				return;
			}

			ChatMessage message = ChatMessage.fromCursor(cu);

			// inject current username
			message.setUsername(App.currentUser.getUsername());

			// Drop outgoing messages that have exceeded timeout

			if (message.getTimestamp() > getServerTime() - 2 * 1000 * 60) {

				Message msg = message.toStanza(xmppDomain, context);

				MessageEventManager.addNotificationsRequests(msg, true,
						true, false, false);

				// The packet id is set to the store id so that receipts can be matched back to
				// this row.
				msg.setPacketID(String.valueOf(message.getId()));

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

				connection.sendStanza(msg);

				// Status -1 means sent but not yet acknowledged. The send time recorded here is
				// what the 70-second check in handleStalePending measures against.
				messageStore.updateMessageStatus(message.getId(), -1, getServerTime());

				dispatchFrameEvent(FrameType.MSG_SENT_NOT_ACK,
						message.getContactId(), null);

			}

			else {
				App.log(
						"ChatClient",
						"sendOnePendingMessage(): message timeout (no connection)");
				messageStore.setMessageStatus(message.getId(), 3);

				notifyMessageReceived(message);

			}

			// Recursively call again to send any remaining pending messages
			sendNextPending();

		} catch (JSONException e) {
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
			InterruptedException {
		StanzaExtensionFilter filter = new StanzaExtensionFilter("urn:xmpp:time");
		connection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processStanza(Stanza packet)
					throws SmackException.NotConnectedException {
				Time ts = (Time) packet;
				serverTimeOffset = ts.getTime().getTime()
						- System.currentTimeMillis();
				App.log("ChatClient", "mServerTimeOffset="
						+ String.valueOf(serverTimeOffset) + "ms");

			}
		}, filter);
		connection.sendStanza(new Time());

	}

	public boolean isConnecting() {
		return connecting;
	}

	@Override
	public void reconnectingIn(int arg0) {

	}

	@Override
	public void reconnectionFailed(Exception arg0) {

	}

	@Override
	public void reconnectionSuccessful() {

	}

}
