/*
 * Audio payload for a message that keeps an id, a URL and a duration and writes them as a
 * self-closing audio element in the smax namespace. Both toXML overloads ignore their context
 * argument and delegate to the no-argument toXML, so the namespace is always declared on the
 * element itself. The provider rebuilds the same three values from these attribute names.
 */
package mobi.zalmerix.smax.smackx.smax;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class AudioMessagePacketExtension implements ExtensionElement {
    public static String NAMESPACE = "smax";
    public static final String ELEMENT_NAME = "audio";

    private String mAudioId;
    private String mAudioUrl;
    private long mDuration;

    public AudioMessagePacketExtension(String audioId, String audioUrl, long duration) {
        mAudioId = audioId;
        mAudioUrl = audioUrl;
        mDuration = duration;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @SuppressWarnings("deprecation")
	@Override
    public CharSequence toXML(String enclosingNamespace) {
        return toXML();
    }

    /** {@inheritDoc} */
    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        return toXML();
    }

    @Override
    public String toXML() {
        // Example: id "a<1", url "u" and duration 5 give <audio xmlns="smax" _id="a&lt;1" url="u"
        // duration="5" />. The id and url are escaped, and the long needs no escaping.
        return "<" + getElementName() +
                " xmlns=\"" + getNamespace() +
                "\" _id=\"" + StringUtils.escapeForXml(mAudioId) +
                "\" url=\"" + StringUtils.escapeForXml(mAudioUrl) +
                "\" duration=\"" + String.valueOf(mDuration) + "\" />";
    }

    public String getAudioId() {
        return mAudioId;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public long getDuration() {
        return mDuration;
    }

	/**
	 * Both of these overrides defer to the default implementations in ExtensionElement.
	 */
	@Override
	public QName getQName() {
		return ExtensionElement.super.getQName();
	}

	@Override
	public String getLanguage() {
		return ExtensionElement.super.getLanguage();
	}
}
