/*
 * Callback that receives the sender's full JID and the event string of a video call command.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jxmpp.jid.FullJid;

public interface VideoCallCommandListener {
    void onVideoCallCommand(FullJid fullJid, String event);
}
