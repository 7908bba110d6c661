/*
 * Parses a displayed element into a DisplayedAckPacketExtension. It takes the id verbatim and
 * converts the datetime attribute from an XMPP date string to epoch milliseconds. A date parse
 * failure becomes a SmackParsingException. The catch-all sends every throwable through rethrow, so
 * checked exceptions leave parse even though its signature declares none.
 */
package mobi.zalmerix.smax.smackx.smax;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jxmpp.util.XmppDateTime;

public class DisplayedAckPacketExtensionProvider extends ExtensionElementProvider<DisplayedAckPacketExtension> {
    
    @Override
    public DisplayedAckPacketExtension parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {
        // Stays 0 when datetime is missing, so a missing attribute reads the same as an explicit
        // epoch value.
        long datetime = 0L;
        String tag = "";

        boolean done = false;
        try {
            while (!done) {
                if (parser.getName().equals(DisplayedAckPacketExtension.ELEMENT_NAME)) {
                    tag = parser.getAttributeValue("", "id");

                    String datetimeAsString = parser.getAttributeValue("", "datetime");
                    // An empty or missing datetime is skipped instead of failing, which leaves
                    // datetime at 0.
                    if ((datetimeAsString != null) && (datetimeAsString.length() > 0)) {
                        try {
                            Date date = XmppDateTime.parseDate(datetimeAsString);
                            datetime = date.getTime();
                        } catch (ParseException pe) {
                            // The ParseException is replaced by a checked SmackParsingException,
                            // and the outer catch then rethrows it unchanged.
                            throw new SmackParsingException("Error parsing datetime");
                        }
                    }
                    
                    done = true;
                }
           }
        }
        catch (Throwable thrown) {
            // rethrow never returns normally. Writing throw in front of the call lets the compiler
            // treat this branch as the end of the method.
            throw rethrow(thrown);
        }

        return new DisplayedAckPacketExtension(tag, datetime);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the cast does no check at run time. Any Throwable, checked or not,
        // is thrown as it is, while the signature exposes only RuntimeException.
        throw (T) thrown;
    }
}
