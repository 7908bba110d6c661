/*
 * Smack provider that turns an audio element into an AudioMessagePacketExtension by reading the
 * _id, url and duration attributes from the parser's current element.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class AudioMessageExtensionProvider extends ExtensionElementProvider<AudioMessagePacketExtension> {

    @Override
    public AudioMessagePacketExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {
        String audioId = "";
        String audioUrl = "";
        long duration = 0;

        boolean done = false;
        while (!done) {
            if (parser.getName().equals(AudioMessagePacketExtension.ELEMENT_NAME)) {
                // A missing _id or url attribute yields null, not the empty-string default set
                // above.
                audioId = parser.getAttributeValue("", "_id");
                audioUrl = parser.getAttributeValue("", "url");
                // The duration must be decimal text such as "42". A missing attribute or text like
                // "4.2" makes parseLong throw NumberFormatException, which escapes parse.
                duration = Long.parseLong(parser.getAttributeValue("", "duration"));
                done = true;
            }
        }

        return new AudioMessagePacketExtension(audioId, audioUrl, duration);
    }
}
