/*
 * Message extension naming a video by id, written as a self-closing "video" element in the "smax"
 * namespace with one escaped "_id" attribute. The String and XmlEnvironment toXML overloads ignore
 * their argument and delegate to the no-argument form, so the output never depends on the
 * enclosing namespace.
 */
package mobi.zalmerix.smax.smackx.smax;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class VideoMessagePacketExtension implements ExtensionElement {

    /**
     * Not final, so a reassignment alters every instance's QName and XML.
     */
    public static String NAMESPACE = VideoCallManager.NAMESPACE;
    public static final String ELEMENT_NAME = "video";

    private String mVideoId;

    public VideoMessagePacketExtension(String videoId) {
        this.mVideoId = videoId;
    }

    @Override
    public QName getQName() {
        // QName holds the namespace and the "video" local name.
        return new QName(NAMESPACE, ELEMENT_NAME);
    }

    @Override
    public CharSequence toXML(String s) {
        return toXML();
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        return toXML();
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNamespace());
        // Example: id "a<b" is written as <video xmlns="smax" _id="a&lt;b" />.
        buf.append("\" _id=\"" + StringUtils.escapeForXml(mVideoId) + "\"");
        buf.append(" />");
        return buf.toString();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public String getVideoId() {
        return mVideoId;
    }
}
