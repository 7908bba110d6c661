/*
 * Message extension that carries a video call event, "missed" or "end", plus a duration that is
 * written only with "end". toXML builds a self-closing "video_call" element by hand in the shared
 * "smax" namespace. Both other toXML overloads ignore their argument and return the same string.
 * VideoCallMessageExtensionProvider reads these attributes back.
 */
package mobi.zalmerix.smax.smackx.smax;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class VideoCallMessagePacketExtension implements ExtensionElement {

    /**
     * Not final, so reassigning it changes the namespace in every instance's output and QName.
     */
    public static String NAMESPACE = VideoCallManager.NAMESPACE;
    public static final String ELEMENT_NAME = "video_call";

    public static final String EVENT_MISSED = "missed";
    public static final String EVENT_END = "end";
    private String mEvent;
    private int mDuration;

    public VideoCallMessagePacketExtension(String event, int duration) {
        this.mEvent = event;
        this.mDuration = duration;
    }

    @Override
    public QName getQName() {
        // QName carries the namespace URI and the local element name.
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
        // Only the event value is escaped; the duration is a plain integer and needs no escaping.
        buf.append("\" event=\"" + StringUtils.escapeForXml(this.mEvent) + "\" ");

        // mEvent.equals throws on a null event. Example: event "end" with duration 30 gives
        // <video_call xmlns="smax" event="end"  duration="30"  />, while "missed" leaves the
        // duration out.
        if( this.mEvent.equals(EVENT_END)) {
            buf.append(" duration=\"" + String.valueOf(this.mDuration) + "\" ");
        }

        buf.append(" />");
        return buf.toString();
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    public String getEvent() {
        return mEvent;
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
