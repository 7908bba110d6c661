/*
 * Parses an info element into a SmaxInfoPacketExtension and applies a default to each attribute
 * that is missing or unusable.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class SmaxInfoPacketExtensionProvider extends ExtensionElementProvider<SmaxInfoPacketExtension> {

    @Override
    public SmaxInfoPacketExtension parse(XmlPullParser parser, int depth, XmlEnvironment xmlEnvironment) {
        boolean done = false;
        String pseudo = "";
        boolean certified = false;
        // A missing liked attribute counts as liked; only an explicit value other than "true"
        // clears it.
        boolean liked = true;
        // -1 marks an unknown age, both when the attribute is missing and when it cannot be
        // parsed.
        int age = -1;

        while (!done) {
            if (parser.getName().equals(SmaxInfoPacketExtension.ELEMENT_NAME)) {
                // A missing pseudo gives null, not the empty-string default.
                pseudo = parser.getAttributeValue("", "pseudo");

                String certifiedAsString = parser.getAttributeValue("", "certified");
                if (certifiedAsString != null) {
                    // The comparison is exact and case-sensitive, so "TRUE" or "1" count as false.
                    certified = certifiedAsString.equals("true");
                }

                String likedAsString = parser.getAttributeValue("", "liked");
                if (likedAsString != null) {
                    liked = likedAsString.equals("true");
                }

                String ageAsString = parser.getAttributeValue("", "age");
                if (ageAsString != null) {
                    try {
                        // Example: "30" gives 30, while "30.5", "" or a value past
                        // Integer.MAX_VALUE throws and is turned into -1.
                        age = Integer.parseInt(ageAsString);
                    } catch (NumberFormatException e) {
                    	age = -1;
                    }
                }

                done = true;
            }
        }

        return new SmaxInfoPacketExtension(pseudo, certified, liked, age);
    }
}
