/*
 * Element named info in the smax:info namespace that carries a pseudo, two flags and an age. toXML
 * writes them as attributes, and the provider reads them back. QNAME is computed once when the
 * class loads, so getQName returns the same instance on every call. Both toXML overloads ignore
 * their argument.
 */
package mobi.zalmerix.smax.smackx.smax;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class SmaxInfoPacketExtension implements ExtensionElement {
    public static final String ELEMENT_NAME = "info";
    public static String NAMESPACE = "smax:info";
    public static final QName QNAME = new QName(SmaxInfoPacketExtension.NAMESPACE, ELEMENT_NAME);

    private boolean mCertified;
    private boolean mLiked;
    /**
     * The provider stores -1 here when age is missing or is not an integer.
     */
    private int mAge;
    private String mPseudo;

    public SmaxInfoPacketExtension(String pseudo, boolean certified, boolean liked, int age) {
        mPseudo = pseudo;
        mCertified = certified;
        mLiked = liked;
        mAge = age;
    }

    public int getAge() {
        return mAge;
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public String getLanguage() {
        return null;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String getPseudo() {
        return mPseudo;
    }

    public QName getQName() {
        return QNAME;
    }

    public boolean isFromCertified() {
        return mCertified;
    }

    /**
     * Returns the liked flag, which the provider sets to true when the attribute is missing.
     */
    public boolean liked() {
        return mLiked;
    }
    
    public CharSequence toXML(String enclosingNamespace) {
		return this.toXML();
	}

	public String toXML() {
		// Booleans are written as the literal text "true" or "false", matching the exact
		// comparison in the provider. Example: pseudo "a&b", liked, age 30 and not certified give
		// <info xmlns="smax:info" pseudo="a&amp;b" liked="true" age="30" certified="false"/>.
		return 
				"<" + getElementName() + 
                        " xmlns=\"" + getNamespace() + "\"" + 
                        " pseudo=\"" + StringUtils.escapeForXml(mPseudo) + "\"" + 
                        " liked=\"" + (mLiked ? "true" : "false") +	"\"" + 
                        " age=\"" + mAge + "\"" +
                        " certified=\"" + (mCertified ? "true" : "false") + "\"" +        				
        		"/>";
	}
    
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
		return this.toXML();
	}

	
}
