/*
 * Parses a "video" message extension into a VideoMessagePacketExtension holding its "_id"
 * attribute, the counterpart of that class's toXML.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class VideoMessageExtensionProvider extends ExtensionElementProvider<VideoMessagePacketExtension> {

    @Override
    public VideoMessagePacketExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {

        String videoId = "";
        boolean done = false;

        while( ! done ) {
            if ( parser.getName().equals( VideoMessagePacketExtension.ELEMENT_NAME )) {
                // If the element has no "_id", the parser returns null, which replaces the
                // empty-string default.
                videoId = parser.getAttributeValue("", "_id");
                done = true;
            }
        }

        return new VideoMessagePacketExtension(videoId);
    }
}
