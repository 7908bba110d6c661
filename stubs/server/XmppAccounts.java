/*
 * Part of the stand-in for the app's REST backend (see ApiServer): creates the chat account of a
 * profile on the local XMPP server (Debian's prosody) by XEP-0077 in-band registration, best effort.
 * Host/port/domain come from the system properties xmpp.host (127.0.0.1), xmpp.port (5222) and
 * xmpp.domain (localhost).
 */
package stubs.server;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

final class XmppAccounts {
    final String host = System.getProperty("xmpp.host", "127.0.0.1");
    final String domain = System.getProperty("xmpp.domain", "localhost");
    final int port = Integer.getInteger("xmpp.port", 5222);

    /**
     * Registers user/password on the XMPP server. Returns true when the account exists afterwards
     * (created now, or already there: a conflict). Any failure is logged and reported as false.
     */
    boolean register(String user, String password) {
        XMPPTCPConnection c = null;
        try {
            XMPPTCPConnectionConfiguration cfg = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(domain)
                    .setHostAddress(InetAddress.getByName(host))
                    .setPort(port)
                    .setSecurityMode(SecurityMode.ifpossible)
                    .setCustomX509TrustManager(new X509TrustManager() { // local test server, self-signed cert
                        public void checkClientTrusted(X509Certificate[] chain, String authType) { }
                        public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                        public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
                    })
                    .setHostnameVerifier((h, s) -> true)
                    .setConnectTimeout(3000)
                    .build();
            c = new XMPPTCPConnection(cfg);
            c.setReplyTimeout(5000);
            c.connect();
            AccountManager am = AccountManager.getInstance(c);
            am.sensitiveOperationOverInsecureConnection(true);
            am.createAccount(Localpart.from(user), password);
            System.err.println("[ApiServer] xmpp account created: " + user + "@" + domain);
            return true;
        } catch (XMPPErrorException e) {
            if (e.getStanzaError() != null && e.getStanzaError().getCondition() == StanzaError.Condition.conflict) {
                System.err.println("[ApiServer] xmpp account already exists: " + user);
                return true;
            }
            System.err.println("[ApiServer] xmpp registration refused for " + user + ": " + e.getMessage());
            return false;
        } catch (Exception e) {
            System.err.println("[ApiServer] xmpp registration failed for " + user + " (" + host + ":" + port
                    + "): " + e);
            return false;
        } finally {
            if (c != null && c.isConnected()) c.disconnect();
        }
    }
}
