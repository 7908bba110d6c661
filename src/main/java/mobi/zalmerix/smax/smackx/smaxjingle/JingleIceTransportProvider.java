/*
 * Reads a transport element event by event, remembering each piece of text as it arrives. The
 * first closing "candidate" tag turns the last text into an IceCandidate, wraps it in a
 * JingleIceTransportCandidate and returns a transport holding it. If the transport element closes
 * first, a transport with no candidates is returned.
 */
package mobi.zalmerix.smax.smackx.smaxjingle;

import java.io.IOException;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jivesoftware.smackx.jingle.provider.JingleContentTransportProvider;
import org.webrtc.IceCandidate;

/**
 * Provider for ICE transport elements. Returns a transport holding the first
 * candidate element read, built from its text.
 */
public class JingleIceTransportProvider extends JingleContentTransportProvider<JingleIceTransport> {

    public JingleIceTransportProvider() {
    }

    @Override
    public JingleIceTransport parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        JingleIceTransport.Builder builder = JingleIceTransport.getBuilder();
        // Holds the latest text seen anywhere in the transport, so an empty candidate element can
        // pick up whitespace read before it; it stays null if no text was seen.
        String candidate = null;
        while (true) {
            XmlPullParser.Event event = parser.next();
            // Only element events have a name; the StAX parser throws when asked for the name of text.
            String tagName = event == XmlPullParser.Event.START_ELEMENT || event == XmlPullParser.Event.END_ELEMENT
                    ? parser.getName() : null;

            switch (event) {
                case START_ELEMENT:
                    // Start tags change nothing; the candidate's text arrives as the next text
                    // event.
                    switch (tagName) {
                        case "candidate":
                            break;
                    }
                    break;
                case TEXT_CHARACTERS:
                    candidate = parser.getText();
                    break;
                case END_ELEMENT:
                    switch (tagName) {
                        case "candidate" :
                            // sdpMid is fixed to "0" and sdpMLineIndex to 0, because the element
                            // carries only the SDP text and not the sender's values.
                            IceCandidate iceCandidate = new IceCandidate("0", 0, candidate);
                            JingleIceTransportCandidate.Builder jitc = JingleIceTransportCandidate.getBuilder();
                            jitc.setCandidate(iceCandidate);
                            builder.addTransportCandidate(jitc.build());
                            return builder.build();
                    }
                    // Reached for the transport's own end tag when no candidate was seen; end tags
                    // of deeper non-candidate elements fall through and parsing continues.
                    if (parser.getDepth() == initialDepth) {
                        return builder.build();
                    }
                    break;
            }
        }
    }

}
