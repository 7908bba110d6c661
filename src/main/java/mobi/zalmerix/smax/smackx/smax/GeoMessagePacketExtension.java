/*
 * Element holding a latitude and a longitude as doubles, written as a geo element in the smax
 * namespace with lat and long attributes. toXML relies on Java's default double text, so 48.5
 * becomes "48.5" and 1e-5 becomes "1.0E-5". Double.parseDouble in the provider reads both back to
 * the same value.
 */
package mobi.zalmerix.smax.smackx.smax;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;

public class GeoMessagePacketExtension implements ExtensionElement {

	public static String NAMESPACE = "smax";
	public static String ELEMENT_NAME = "geo";

	private double mLatitude;
	private double mLongitude;

	public GeoMessagePacketExtension(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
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
		// The doubles are written without escaping, since their text never holds XML special
		// characters.
		return "<geo xmlns=\"" + getNamespace() + "\" lat=\"" + mLatitude + "\" long=\"" + mLongitude + "\" />";
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public QName getQName() {
		return new QName(NAMESPACE, ELEMENT_NAME);
	}

	/**
	 * This element carries no xml:lang.
	 */
	public String getLanguage() {
		return null;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
