/*
 * Serializes an image extension to XML and parses it back with its provider. Both URLs must
 * survive, including an ampersand in the query, which has to be escaped in XML and restored on
 * reading.
 */
package mobi.zalmerix.smax.smackx.smax;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;

public class MessageExtensionProviderTest {

    @Test
    public void imageExtensionRoundTripsThroughItsProvider() throws Exception {
        ImageMessagePacketExtension sent = new ImageMessagePacketExtension("http://h/p?a=1&b=2", "http://h/t");
        ImageMessagePacketExtension read = new ImageMessageExtensionProvider()
                .parse(PacketParserUtils.getParserFor(sent.toXML()), 0, null);
        assertEquals("http://h/p?a=1&b=2", read.getUrl());
        assertEquals("http://h/t", read.getThumbUrl());
    }
}
