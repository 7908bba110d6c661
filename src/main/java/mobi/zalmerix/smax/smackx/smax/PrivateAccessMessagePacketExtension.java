/*
 * Element named private_access in the smax namespace with a single event attribute, which its
 * provider recovers. The toXML variants disregard their argument and return the same self-closing
 * string. getQName returns a new QName each time.
 */
package mobi.zalmerix.smax.smackx.smax;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class PrivateAccessMessagePacketExtension implements ExtensionElement {
    public static String NAMESPACE = "smax";
    public static final String ELEMENT_NAME = "private_access";

    private String mEvent;

    public PrivateAccessMessagePacketExtension(String event) {
        mEvent = event;
    }

	/**
	 * Built from the namespace and the element name.
	 */
	public QName getQName() {
		return new QName(NAMESPACE, ELEMENT_NAME);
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
        // Example: event "open" becomes <private_access xmlns="smax" event="open" />, with the
        // event escaped for the attribute.
        return "<" + getElementName() +
                " xmlns=\"" + getNamespace() +
                "\" event=\"" + StringUtils.escapeForXml(mEvent) + "\" />";
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    public String getEvent() {
        return mEvent;
    }

	/**
	 * No xml:lang is attached.
	 */
	public String getLanguage() {
		return null;
	}

	public String getNamespace() {
		return NAMESPACE;
	}
}
