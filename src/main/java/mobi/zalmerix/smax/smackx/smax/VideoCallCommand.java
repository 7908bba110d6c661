/*
 * IQ of type set, sent to a given JID, whose child is a video_call element in the smax namespace
 * with one event attribute. The EVENT_ constants are the four event values defined here.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

public class VideoCallCommand extends IQ {
    public static final String ELEMENT = "video_call";
    public static final String EVENT_ACCEPT = "accept";
    public static final String EVENT_CANCEL = "cancel";
    public static final String EVENT_DECLINE = "decline";
    public static final String EVENT_INITIATE = "initiate";
    public static final String NAMESPACE = "smax";

    private String mEvent;

    public VideoCallCommand(Jid to, String event) {
        super(ELEMENT, NAMESPACE);
        // The constructor fixes the type as set, so callers supply only the recipient and the
        // event.
        setType(Type.set);
        setTo(to);
        this.mEvent = event;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The event attribute is added before the start tag is closed, so the child element holds
        // no further content.
        xml.attribute("event", this.mEvent);
        xml.rightAngleBracket();
        return xml;
    }

    public String getEvent() {
        return this.mEvent;
    }
}
