/*
 * Keeps one manager per Smack connection that sends and receives "video_call" set IQs in the
 * "smax" namespace and hands each received command to registered listeners. The static block adds
 * a connection-creation listener, so each connection created after this class loads gets a
 * manager. That manager's constructor puts it into the shared instances map, registers the IQ
 * provider and a request handler, and adds a connection listener that drops the map entry when the
 * connection closes. getInstanceFor only reads that map, so it returns null for a connection
 * without a manager or after a normal close. Outgoing commands go through sendVideoCallCommand,
 * which stamps the local user as sender.
 */
package mobi.zalmerix.smax.smackx.smax;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.EmptyResultIQ;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jxmpp.jid.Jid;

public class VideoCallManager {
    public static final String NAMESPACE = "smax";

    /**
     * Shared by all managers and keyed by connection; Hashtable synchronizes each call, and an
     * entry is removed only in connectionClosed, not in connectionClosedOnError.
     */
    private static Map<AbstractXMPPConnection, VideoCallManager> instances = new Hashtable<AbstractXMPPConnection,VideoCallManager>();

    static {
        XMPPConnectionRegistry.addConnectionCreationListener(connection -> new VideoCallManager( (AbstractXMPPConnection) connection ));
    }

    private AbstractXMPPConnection connection;
    /**
     * Guarded by synchronizing on the list itself, both in addListener and while the IQ handler
     * iterates, so a listener added during a dispatch waits until that dispatch ends.
     */
    private List<VideoCallCommandListener> listeners = new ArrayList<VideoCallCommandListener>();

    public VideoCallManager(AbstractXMPPConnection connection) {
        this.connection = connection;
        init();
    }

    public static VideoCallManager getInstanceFor(AbstractXMPPConnection connection) {
        return instances.get(connection);
    }

    private void init() {
        instances.put(connection, this);

        // ProviderManager is global rather than per connection, so each new manager registers the
        // same element and namespace pair again.
        ProviderManager.addIQProvider("video_call", NAMESPACE, new VideoCallProvider());


        connection.addConnectionListener(new ConnectionListener() {

            @Override
            public void authenticated(XMPPConnection connection, boolean resume) {
            }

            @Override
            public void connected(XMPPConnection connection) {
            }

            @Override
            public void connecting(XMPPConnection connection) {
                ConnectionListener.super.connecting(connection);
            }


            @Override
            public void connectionClosed() {
                instances.remove(VideoCallManager.this.connection);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
            }

        });

        // In async mode Smack runs this handler off the connection's reader thread; the cast below
        // relies on VideoCallProvider having turned the incoming IQ into a VideoCallCommand.
        connection.registerIQRequestHandler(new AbstractIqRequestHandler("video_call", NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.async) {

            @Override
            public IQ handleIQRequest(IQ iq) {
                VideoCallCommand request = (VideoCallCommand) iq;
                synchronized (listeners) {
                    for (VideoCallCommandListener l : listeners) {
                        // asFullJidIfPossible yields null when the sender is only a bare JID, so a
                        // listener can receive a null sender.
                        l.onVideoCallCommand(request.getFrom().asFullJidIfPossible(), request.getEvent());
                    }
                }

                // The reply is an empty result addressed back to the sender with the request's
                // stanza id, which lets the requester match it; it is sent only after every
                // listener has returned.
                EmptyResultIQ result = new EmptyResultIQ();

                result.setTo(iq.getFrom());
                result.setFrom(iq.getTo());
                result.setStanzaId(iq.getStanzaId());

                return result;
            }
        });

    }

    private void sendRequest(IQ iq) throws SmackException.NotConnectedException, InterruptedException {
        connection.sendStanza(iq);
    }

    public void addListener(VideoCallCommandListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void sendVideoCallCommand(Jid to, String event) throws SmackException.NotConnectedException, InterruptedException {
        VideoCallCommand cmd = new VideoCallCommand(to, event);
        // The command is sent without waiting for the empty result that the other side's handler
        // returns.
        cmd.setFrom(connection.getUser());
        sendRequest(cmd);
    }

}
