/*
 * Turns an incoming "video_call" IQ into a VideoCallCommand holding its event attribute, which
 * VideoCallManager's request handler then casts and passes to its listeners.
 */
package mobi.zalmerix.smax.smackx.smax;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

public class VideoCallProvider extends IQProvider<IQ> {


	@Override
	public IQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws SmackParsingException {

		if ( ! parser.getName().equals("video_call"))
			throw new SmackParsingException("Unknown Blocking IQ");

        // The recipient is left null here; Smack fills the IQ's addressing and id from the
        // enclosing stanza after the provider returns.
        VideoCallCommand videoCallCommand = new VideoCallCommand(null, parser.getAttributeValue("event"));

        // Only the element's name and namespace are copied into this empty extension; its
        // attributes and children are not.
        StandardExtensionElement sExtElement = new StandardExtensionElement(parser.getName(), parser.getNamespace());
        videoCallCommand.addExtension(sExtElement);

		return videoCallCommand;
	}


}
