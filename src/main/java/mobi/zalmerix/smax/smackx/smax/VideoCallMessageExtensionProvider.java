/*
 * Parses a "video_call" message extension into its event and, for the "end" event only, an integer
 * duration; any other event keeps duration 0.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class VideoCallMessageExtensionProvider extends ExtensionElementProvider<VideoCallMessagePacketExtension> {

    @Override
    public VideoCallMessagePacketExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {

        String event = "";
        int duration = 0;
        boolean done = false;

        while( ! done ) {
            if ( parser.getName().equals( VideoCallMessagePacketExtension.ELEMENT_NAME )) {
                event = parser.getAttributeValue(null, "event");
                if ( event.equals(VideoCallMessagePacketExtension.EVENT_END)) {
                    // Integer.parseInt throws NumberFormatException if the duration attribute is
                    // missing or not a number; for example, duration="42" yields 42.
                    duration = Integer.parseInt(parser.getAttributeValue("", "duration"));
                }
                done = true;
            }
        }

        return new VideoCallMessagePacketExtension(event, duration);
    }
}
