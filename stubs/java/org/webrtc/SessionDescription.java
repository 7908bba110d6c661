// Stand-in for WebRTC (the served AAR's native engine cannot load here): an SDP offer or answer.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {
    public enum Type {
        /**
         * WebRTC's Type also has PRANSWER, missing here.
         */
        OFFER, ANSWER;

        /** The SDP type as written on the wire, e.g. "offer". */
        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
