/*
 * Jingle content description in the RTP application namespace whose children are the
 * session-description elements built by VideoCallContentDescriptionProvider. It overrides only the
 * namespace, QName and language and inherits everything else.
 */
package mobi.zalmerix.smax.smackx.smaxjingle;

import java.util.List;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.NamedElement;
import org.jivesoftware.smackx.jingle.element.JingleContentDescription;

public class VideoCallContentDescription extends JingleContentDescription {

    /**
     * Not final; getNamespace and getQName read it on each call, so a reassignment affects
     * existing instances.
     */
    public static String NAMESPACE = "urn:xmpp:jingle:apps:rtp:1";
    public VideoCallContentDescription(List<? extends NamedElement> jingleContentDescriptionChildElements) {
        super(jingleContentDescriptionChildElements);
    }

    @Override
    public QName getQName() {
        // Built from the namespace and the element name.
        return new QName(NAMESPACE, ELEMENT);
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }


}
