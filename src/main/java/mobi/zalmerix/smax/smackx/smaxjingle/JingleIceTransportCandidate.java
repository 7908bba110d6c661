/*
 * Wraps one WebRTC IceCandidate so it can ride inside a Jingle transport. The constructor or
 * builder stores the candidate, getId exposes its sdpMid, and toXML writes only its SDP string.
 * JingleIceTransportProvider builds these from parsed candidate text.
 */
package mobi.zalmerix.smax.smackx.smaxjingle;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.jingle.element.JingleContentTransportCandidate;
import org.webrtc.IceCandidate;

/**
 * Transport candidate carrying a WebRTC ICE candidate; its SDP line is written as the element text.
 */
public class JingleIceTransportCandidate extends JingleContentTransportCandidate {

    public static final String NAMESPACE = "smax";

    /**
     * Must be non-null: getId and toXML read its fields directly, so a builder used without
     * setCandidate yields an instance that throws when used.
     */
    private IceCandidate mIceCandidate;

    public JingleIceTransportCandidate(IceCandidate iceCandidate) {
        mIceCandidate = iceCandidate;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public String getId() {
        return mIceCandidate.sdpMid;
    }

    @Override
    public XmlStringBuilder toXML(XmlEnvironment env) {
        // XmlStringBuilder opens the element with this object's element name, writing xmlns only
        // when the namespace differs from the enclosing environment's.
        XmlStringBuilder xml = new XmlStringBuilder(this, env);

        xml.rightAngleBracket();
        // XmlStringBuilder.append writes the SDP text unchanged, with no escaping.
        xml.append(mIceCandidate.sdp);

        xml.closeElement(this);
        return xml;
    }

    public IceCandidate getIceCandidate() {
        return mIceCandidate;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public static final class Builder {
        private IceCandidate iceCandidate;

        private Builder() {
        }

        public Builder setCandidate(IceCandidate iceCandidate) {
            this.iceCandidate = iceCandidate;
            return this;
        }

        public JingleIceTransportCandidate build() {
            return new JingleIceTransportCandidate(iceCandidate);
        }
    }
}
