/*
 * Element named displayed in the smax namespace that carries a message id and a time in epoch
 * milliseconds, which toXML writes as an XEP-0082 datetime attribute. The provider turns that
 * attribute back into milliseconds, so a round trip keeps the value to the millisecond. The toXML
 * overloads ignore their argument and return the plain string form, which always declares its own
 * namespace.
 */
package mobi.zalmerix.smax.smackx.smax;

import java.util.Date;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.util.XmppDateTime;

public class DisplayedAckPacketExtension implements ExtensionElement {

	public static String NAMESPACE = "smax";
	public static final String ELEMENT_NAME = "displayed";

	private String mMessageId;
	/**
	 * Milliseconds since the Unix epoch, as passed to new Date in toXML.
	 */
	private long mTimestamp;

	public DisplayedAckPacketExtension(String messageId, long timestamp) {
		mMessageId = messageId;
		mTimestamp = timestamp;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	@SuppressWarnings("deprecation")
	@Override
	public CharSequence toXML(String enclosingNamespace) {
		return toXML();
	}

	@Override
	public CharSequence toXML(XmlEnvironment xmlEnvironment) {
		return toXML();
	}

	@Override
	public String toXML() {
		// The id is escaped for use in an attribute. The timestamp is formatted as an XEP-0082 date, so 0 gives
		// "1970-01-01T00:00:00.000+00:00".
		return "<" + getElementName() + " xmlns=\"" + getNamespace() + "\" id=\"" + StringUtils.escapeForXml(mMessageId) + "\" datetime=\"" + XmppDateTime.formatXEP0082Date(new Date(mTimestamp)) + "\"/>";
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	public String getMessageId() {
		return mMessageId;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	@Override
	public QName getQName() {
		// Built from the namespace and the element name "displayed".
		return new QName(NAMESPACE, ELEMENT_NAME);
	}

	/**
	 * No xml:lang is set on this element.
	 */
	public String getLanguage() {
		return null;
	}
}
