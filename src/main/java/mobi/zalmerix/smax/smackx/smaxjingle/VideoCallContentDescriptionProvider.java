/*
 * Reads a Jingle description element and rebuilds its first session-description child as a
 * VideoCallContentDescriptionChild holding a WebRTC SessionDescription. The child's start tag
 * supplies the type and the latest text supplies the SDP. The child's end tag returns a
 * description with at most one child. If the description closes without such a child, the returned
 * list is empty.
 */
package mobi.zalmerix.smax.smackx.smaxjingle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jivesoftware.smackx.jingle.element.JingleContentDescriptionChildElement;
import org.jivesoftware.smackx.jingle.provider.JingleContentDescriptionProvider;
import org.webrtc.SessionDescription;

public class VideoCallContentDescriptionProvider extends JingleContentDescriptionProvider<VideoCallContentDescription> {

    public VideoCallContentDescriptionProvider() {
    }

    @Override
    public VideoCallContentDescription parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {

        // Latest text seen anywhere in the description, not just the child's body, so an empty
        // child can pick up whitespace read before it.
        String content = null;
        SessionDescription.Type type = null;
        List<JingleContentDescriptionChildElement> children = new ArrayList<>();
        while (true) {
            XmlPullParser.Event event = parser.next();
            // Only element events have a name; the StAX parser throws when asked for the name of text.
            String tagName = event == XmlPullParser.Event.START_ELEMENT || event == XmlPullParser.Event.END_ELEMENT
                    ? parser.getName() : null;

            switch(event) {

                case START_ELEMENT:
                    switch (tagName) {
                        case VideoCallContentDescriptionChild.ELEMENT:
                            // fromCanonicalForm maps the lowercase name back to the enum, for
                            // example "answer" to ANSWER; a missing or unknown value makes it
                            // throw rather than return null.
                            type = SessionDescription.Type.fromCanonicalForm(parser.getAttributeValue("", VideoCallContentDescriptionChild.ATTR_TYPE));
                            break;
                    }
                    break;

                case TEXT_CHARACTERS:
                    content = parser.getText();
                    break;
                case END_ELEMENT:
                    // Checked before the tag switch, so the description's own end tag returns even
                    // when no child was found.
                    if (parser.getDepth() == initialDepth) {
                        return new VideoCallContentDescription(children);
                    }
                    switch (tagName) {
                        case VideoCallContentDescriptionChild.ELEMENT: {
                            // A child without text is dropped, and the description is still
                            // returned, with an empty list.
                            if (type != null && content != null) {
                                children.add(new VideoCallContentDescriptionChild(
                                        new SessionDescription(type, content)));
                            }

                            return new VideoCallContentDescription(children);
                        }
                    }
                    break;
            }


        }
    }

}
