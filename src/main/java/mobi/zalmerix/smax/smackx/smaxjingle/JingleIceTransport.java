/*
 * Builds the ice-udp transport element of a Jingle content. The Builder, reached only through
 * getBuilder, gathers candidates in the order they are added, and build passes them to the Smack
 * base class. getNamespace returns NAMESPACE, so the element is written under it.
 */
package mobi.zalmerix.smax.smackx.smaxjingle;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.jingle.element.JingleContentTransport;
import org.jivesoftware.smackx.jingle.element.JingleContentTransportCandidate;

/**
 * Jingle ICE transport whose candidates are JingleIceTransportCandidate elements, one SDP candidate
 * line each.
 */
public class JingleIceTransport extends JingleContentTransport {

    public static final String NAMESPACE = "urn:xmpp:jingle:transports:ice-udp:1";

    public JingleIceTransport(List<JingleContentTransportCandidate> candidates) {
        super(candidates);
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public static final class Builder {
        private final List<JingleContentTransportCandidate> candidates = new ArrayList<>();

        private Builder() {
        }

        public Builder addTransportCandidate(JingleContentTransportCandidate candidate) {
            candidates.add(candidate);
            return this;
        }

        /**
         * Each call makes a new transport from the candidates gathered so far.
         */
        public JingleIceTransport build() {
            return new JingleIceTransport(candidates);
        }
    }
}
