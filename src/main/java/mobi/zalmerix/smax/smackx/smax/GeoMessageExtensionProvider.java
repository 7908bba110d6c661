/*
 * Reads the long and lat attributes of a geo element into a GeoMessagePacketExtension.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class GeoMessageExtensionProvider extends ExtensionElementProvider<GeoMessagePacketExtension> {
    @Override
    public GeoMessagePacketExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {
        boolean done = false;
        double latitude = 0;
        double longitude = 0;

        while (!done) {
            if (parser.getName().equals(GeoMessagePacketExtension.ELEMENT_NAME)) {
                // Both attributes are required. parseDouble throws NullPointerException when one
                // is missing and NumberFormatException on text such as "abc".
                longitude = Double.parseDouble(parser.getAttributeValue("", "long"));
                latitude = Double.parseDouble(parser.getAttributeValue("", "lat"));
                done = true;
            }
        }

        // The constructor takes latitude first, the reverse of the order in which the attributes
        // are read.
        return new GeoMessagePacketExtension(latitude, longitude);
    }
}
