/*
 * Builds a FeeligoMessagePacketExtension from the tag attribute of the parser's current feeligo
 * element.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class FeeligoMessageExtensionProvider extends ExtensionElementProvider<FeeligoMessagePacketExtension> {
    @Override
    public FeeligoMessagePacketExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {
        boolean done = false;
        String tag = "";

        while (!done) {
            if (parser.getName().equals(FeeligoMessagePacketExtension.ELEMENT_NAME)) {
                // A missing tag attribute yields null rather than the empty default; any other
                // text is kept as it is.
                tag = parser.getAttributeValue("", "tag");
                done = true;
            }
        }

        return new FeeligoMessagePacketExtension(tag);
    }
}
