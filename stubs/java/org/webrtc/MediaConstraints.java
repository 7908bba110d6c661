// Stand-in for WebRTC (the served AAR's native engine cannot load here): key/value constraints for offers, answers and sources.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();

    /** Whether the constraint is set to "true". */
    boolean isTrue(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.getKey().equals(key)) return "true".equals(pair.getValue());
        }
        return false;
    }
}
