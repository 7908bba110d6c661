/*
 * Element named image in the smax namespace that carries a full URL and a thumbnail URL as
 * attributes. The provider reads them back under the same names, url and thumb. Both toXML
 * overloads ignore their argument and delegate to the no-argument form.
 */
package mobi.zalmerix.smax.smackx.smax;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class ImageMessagePacketExtension implements ExtensionElement {
    public static String NAMESPACE = "smax";
    public static final String ELEMENT_NAME = "image";

    private String mUrl;
    private String mThumbUrl;

    public ImageMessagePacketExtension(String url, String thumbUrl) {
        mUrl = url;
        mThumbUrl = thumbUrl;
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
        // Both URLs pass through escapeForXml, so url "a?x=1&y=2" is written as
        // url="a?x=1&amp;y=2".
        return "<" + getElementName() +
                " xmlns=\"" + getNamespace() +
                "\" url=\"" + StringUtils.escapeForXml(mUrl) +
                "\" thumb=\"" + StringUtils.escapeForXml(mThumbUrl) + "\" />";
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

	/**
	 * This element sets no language.
	 */
	public String getLanguage() {
		return null;
	}

    public String getNamespace() {
    	return NAMESPACE;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public String getUrl() {
        return mUrl;
    }
}
