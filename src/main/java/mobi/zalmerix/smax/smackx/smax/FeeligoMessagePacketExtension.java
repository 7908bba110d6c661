/*
 * Element named feeligo in the smax namespace that carries one tag string as an attribute, which
 * the provider reads back. The toXML overloads drop their argument and return the string form,
 * which declares the namespace inline. getQName builds a fresh QName on each call.
 */
package mobi.zalmerix.smax.smackx.smax;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class FeeligoMessagePacketExtension implements ExtensionElement {

	public static String NAMESPACE = "smax";
	public static String ELEMENT_NAME = "feeligo";

	/**
	 * Written through escapeForXml in toXML, so quotes or angle brackets in the tag come out as
	 * entities.
	 */
	private String mTag;

	public FeeligoMessagePacketExtension(String tag) {
		mTag = tag;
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
		// The tag is XML-escaped for use as an attribute value.
		return "<" + getElementName() + " xmlns=\"" + getNamespace() + "\" tag=\"" + StringUtils.escapeForXml(mTag) + "\" />";
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public QName getQName() {
		// Built from the namespace and the current element name.
		return new QName(NAMESPACE, ELEMENT_NAME);
	}

	/**
	 * No language is set for this element.
	 */
	public String getLanguage() {
		return null;
	}

	public String getTag() {
		return mTag;
	}
}
