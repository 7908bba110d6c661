/*
 * Reads the url and thumb attributes of an image element into an ImageMessagePacketExtension.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class ImageMessageExtensionProvider extends ExtensionElementProvider<ImageMessagePacketExtension> {

    @Override
    public ImageMessagePacketExtension parse(XmlPullParser parser, int depth, XmlEnvironment xmlEnvironment) {
        boolean done = false;
        String url = "";
        String thumbUrl = "";

        while (!done) {
            if (parser.getName().equals(ImageMessagePacketExtension.ELEMENT_NAME)) {
                // If an attribute is missing, the result holds null instead of the empty-string
                // default.
                url = parser.getAttributeValue("", "url");
                thumbUrl = parser.getAttributeValue("", "thumb");
                done = true;
            }
        }

        return new ImageMessagePacketExtension(url, thumbUrl);
    }
}
