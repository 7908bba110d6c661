/*
 * Carries a WebRTC SessionDescription inside a Jingle description as a "session-description"
 * element in the "smax" namespace. The SDP type goes in a "type" attribute and the SDP text forms
 * the element body. Only the XmlEnvironment form of toXML has its own code; the other overrides
 * just call the interface defaults. VideoCallContentDescriptionProvider reads the same attribute
 * and text back.
 */
package mobi.zalmerix.smax.smackx.smaxjingle;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.jingle.element.JingleContentDescriptionChildElement;
import org.webrtc.SessionDescription;

public class VideoCallContentDescriptionChild implements JingleContentDescriptionChildElement {

    public static final String ELEMENT = "session-description";
    public static final String ATTR_TYPE = "type";
    public static String NAMESPACE = "smax";

    /**
     * Must be non-null with a non-null type and description, because the getters and toXML read
     * its fields directly.
     */
    private SessionDescription mContent;
    public VideoCallContentDescriptionChild(SessionDescription sessionDescription) {
        this.mContent = sessionDescription;
    }

    public String getDescription() {
        return mContent.description;
    }

    @Override
    public String getLanguage() {
        return JingleContentDescriptionChildElement.super.getLanguage();
    }

    @Override
    public QName getQName() {
        return JingleContentDescriptionChildElement.super.getQName();
    }

    public SessionDescription.Type getType() {
        return mContent.type;
    }

    @Override
    public CharSequence toXML() {
        return JingleContentDescriptionChildElement.super.toXML();
    }

    @Override
    public CharSequence toXML(String s) {
        return JingleContentDescriptionChildElement.super.toXML(s);
    }

    @Override
    public XmlStringBuilder toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this, xmlEnvironment);

        // canonicalForm gives the lowercase type name, so an OFFER is written as type="offer", and
        // the provider maps it back with fromCanonicalForm.
        xml.attribute(ATTR_TYPE, this.mContent.type.canonicalForm());

        xml.rightAngleBracket();
        // XmlStringBuilder.append writes the SDP unchanged, so it appears as the element's text
        // exactly as WebRTC produced it.
        xml.append(this.mContent.description);


        xml.closeElement(this);
        return xml;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

}
