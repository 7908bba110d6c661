/*
 * Builds a PrivateAccessMessagePacketExtension from the event attribute of the private_access
 * element.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class PrivateAccessMessagePacketExtensionProvider extends ExtensionElementProvider<PrivateAccessMessagePacketExtension> {

    @Override
    public PrivateAccessMessagePacketExtension parse(XmlPullParser parser, int depth, XmlEnvironment xmlEnvironment) {
        boolean done = false;
        String event = "";

        while (!done) {
            if (parser.getName().equals(PrivateAccessMessagePacketExtension.ELEMENT_NAME)) {
                // A missing attribute gives null. No check is made on the value, so any string
                // passes through.
                event = parser.getAttributeValue("", "event");
                done = true;
            }
        }

        return new PrivateAccessMessagePacketExtension(event);
    }
}
