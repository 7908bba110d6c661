// Stand-in for WebRTC (the served AAR's native engine cannot load here): a peer connection that negotiates in SDP and ICE but carries no media.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the signalling side of a call: offers and answers name the local tracks, applying a remote
 * description announces its streams, setting the local description gathers one host candidate, and
 * once both descriptions are applied and a remote candidate has arrived the connection reports
 * CONNECTED. As in the real engine, every callback comes on one signalling thread.
 */
public class PeerConnection {

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    /** A TURN or STUN server; the stand-in connects over a host candidate, so only its names are kept. */
    public static class IceServer {
        public final String username;
        /** Set by no caller here: the TLS name of a TURN server that differs from its url. */
        public final String hostname = "";

        private IceServer(String username) {
            this.username = username;
        }

        /**
         * The uri is dropped here, as is the password below, while the library's server keeps its
         * urls and password for ICE.
         */
        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {
            private String username = "";

            private Builder() {
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(username);
            }
        }
    }

    /** Its ICE servers go unused: the one candidate gathered is a host candidate. */
    public static class RTCConfiguration {
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    /** Every callback has an empty default, so an observer implements only what it follows. */
    public interface Observer {
        /**
         * The library declares this, onIceCandidate, onAddStream and onRenegotiationNeeded with no
         * default body, so an observer there must implement each of them.
         */
        default void onIceConnectionChange(IceConnectionState newState) {}

        default void onConnectionChange(PeerConnectionState newState) {}

        default void onIceCandidate(IceCandidate candidate) {}

        default void onAddStream(MediaStream stream) {}

        default void onRenegotiationNeeded() {}
    }

    private static volatile Thread signalingThreadHandle;
    private static final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        signalingThreadHandle = thread;
        return thread;
    });
    private static final SecureRandom random = new SecureRandom();

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String iceUfrag = randomString(4);
    private final String icePwd = randomString(24);
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private int sessionVersion = 2;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addStream(MediaStream stream) {
        return call(() -> {
            if (signalingState == SignalingState.CLOSED || localStreams.contains(stream)) return false;
            localStreams.add(stream);
            observer.onRenegotiationNeeded();
            return true;
        });
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            List<String> kinds = new ArrayList<>();
            if (hasLocal(MediaStreamTrack.AUDIO_TRACK_KIND) || (constraints != null && constraints.isTrue("OfferToReceiveAudio"))) {
                kinds.add(MediaStreamTrack.AUDIO_TRACK_KIND);
            }
            if (hasLocal(MediaStreamTrack.VIDEO_TRACK_KIND) || (constraints != null && constraints.isTrue("OfferToReceiveVideo"))) {
                kinds.add(MediaStreamTrack.VIDEO_TRACK_KIND);
            }
            List<String[]> sections = new ArrayList<>();
            for (String kind : kinds) sections.add(new String[] {kind, String.valueOf(sections.size())});
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(true, sections)));
        });
    }

    /** The answer takes the offer's media sections, in order, with their mids. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + signalingState);
                return;
            }
            List<String[]> sections = new ArrayList<>();
            for (Section section : parseSdp(remoteDescription.description)) {
                sections.add(new String[] {section.kind, section.mid});
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(false, sections)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            SignalingState next = nextState(sdp.type, true);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            localDescription = sdp;
            setSignalingState(next);
            sdpObserver.onSetSuccess();
            gatherCandidates();
            maybeConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            SignalingState next = nextState(sdp.type, false);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            remoteDescription = sdp;
            setSignalingState(next);
            List<MediaStream> added = new ArrayList<>();
            for (Section section : parseSdp(sdp.description)) {
                for (String[] msid : section.msids) {
                    MediaStream stream = remoteStreams.get(msid[0]);
                    if (stream == null) {
                        stream = new MediaStream(msid[0]);
                        remoteStreams.put(msid[0], stream);
                        added.add(stream);
                    }
                    if (section.kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND)) stream.addTrack(new AudioTrack(msid[1]));
                    else if (section.kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND)) stream.addTrack(new VideoTrack(msid[1]));
                }
            }
            for (MediaStream stream : added) observer.onAddStream(stream);
            sdpObserver.onSetSuccess();
            maybeConnect();
        });
    }

    /** Fails while no remote description is applied, or after close. */
    public boolean addIceCandidate(IceCandidate candidate) {
        return call(() -> {
            if (signalingState == SignalingState.CLOSED || remoteDescription == null) return false;
            remoteCandidates.add(candidate);
            maybeConnect();
            return true;
        });
    }

    private void close() {
        call(() -> {
            if (signalingState == SignalingState.CLOSED) return null;
            setIceConnectionState(IceConnectionState.CLOSED);
            setConnectionState(PeerConnectionState.CLOSED);
            setSignalingState(SignalingState.CLOSED);
            return null;
        });
    }

    public void dispose() {
        close();
        call(() -> {
            // Local streams are only forgotten here; the library's dispose also disposes each
            // local stream.
            localStreams.clear();
            remoteStreams.clear();
            remoteCandidates.clear();
            return null;
        });
    }

    // --- engine, on the signalling thread ---

    /** Runs on the signalling thread and waits for it, or runs at once when already there. */
    private static <T> T call(Callable<T> task) {
        try {
            if (Thread.currentThread() == signalingThreadHandle) return task.call();
            return signalingThread.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The state after applying a description, or null where the type is not allowed now. */
    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        // Only an offer from STABLE and an answer to the other side's offer pass here; the library
        // also takes a repeated offer from the side that already holds one, provisional answers
        // and rollback.
        if (type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
            return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        }
        if (type == SessionDescription.Type.ANSWER
                && signalingState == (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER)) {
            return SignalingState.STABLE;
        }
        return null;
    }

    /** One host candidate for the first (bundled) media section. */
    private void gatherCandidates() {
        if (iceGatheringState != IceGatheringState.NEW) return;
        List<Section> sections = parseSdp(localDescription.description);
        if (sections.isEmpty()) return;
        setIceGatheringState(IceGatheringState.GATHERING);
        // Picks a port from 49152 to 65535 and binds no socket to it, while the library gathers
        // candidates from bound sockets on its network interfaces and through its ICE servers.
        int port = 49152 + random.nextInt(16384);
        observer.onIceCandidate(new IceCandidate(sections.get(0).mid, 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + iceUfrag));
        setIceGatheringState(IceGatheringState.COMPLETE);
    }

    private void maybeConnect() {
        if (signalingState != SignalingState.STABLE || localDescription == null || remoteDescription == null
                || iceGatheringState != IceGatheringState.COMPLETE || remoteCandidates.isEmpty()
                || iceConnectionState != IceConnectionState.NEW) {
            return;
        }
        // The remote candidate is never read and no connectivity check runs; the library reaches
        // CONNECTED only after checks succeed on a candidate pair.
        setIceConnectionState(IceConnectionState.CHECKING);
        setConnectionState(PeerConnectionState.CONNECTING);
        setIceConnectionState(IceConnectionState.CONNECTED);
        setConnectionState(PeerConnectionState.CONNECTED);
    }

    private void setSignalingState(SignalingState state) {
        if (state == signalingState) return;
        // No observer hears this change here, while the library reports the new state through
        // onSignalingChange.
        signalingState = state;
    }

    private void setIceGatheringState(IceGatheringState state) {
        // This change is not reported here either; the library calls onIceGatheringChange.
        iceGatheringState = state;
    }

    private void setIceConnectionState(IceConnectionState state) {
        if (state == iceConnectionState) return;
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
    }

    private void setConnectionState(PeerConnectionState state) {
        if (state == connectionState) return;
        connectionState = state;
        observer.onConnectionChange(state);
    }

    private boolean hasLocal(String kind) {
        for (MediaStream stream : localStreams) {
            if (!(kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? stream.audioTracks : stream.videoTracks).isEmpty()) return true;
        }
        return false;
    }

    /** sections: {kind, mid}. A section sends when a local track of its kind exists. */
    private String writeSdp(boolean offer, List<String[]> sections) {
        // Descriptions are written with no a=fingerprint line, while the library's descriptions
        // carry a DTLS certificate fingerprint.
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + (sessionVersion++) + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        for (String[] section : sections) bundle.append(' ').append(section[1]);
        line(sdp, bundle.toString());
        for (String[] section : sections) {
            String kind = section[0];
            boolean audio = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND);
            String payload = audio ? "111" : "96";
            line(sdp, "m=" + kind + " 9 UDP/TLS/RTP/SAVPF " + payload);
            line(sdp, "c=IN IP4 0.0.0.0");
            line(sdp, "a=ice-ufrag:" + iceUfrag);
            line(sdp, "a=ice-pwd:" + icePwd);
            line(sdp, "a=setup:" + (offer ? "actpass" : "active"));
            line(sdp, "a=mid:" + section[1]);
            line(sdp, "a=" + (hasLocal(kind) ? "sendrecv" : "recvonly"));
            line(sdp, "a=rtcp-mux");
            line(sdp, "a=rtpmap:" + payload + (audio ? " opus/48000/2" : " VP8/90000"));
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : audio ? stream.audioTracks : stream.videoTracks) {
                    line(sdp, "a=msid:" + stream.getId() + " " + track.id());
                }
            }
        }
        return sdp.toString();
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    private static final class Section {
        String kind;
        String mid;
        final List<String[]> msids = new ArrayList<>();
    }

    private static List<Section> parseSdp(String sdp) {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new Section();
                current.kind = line.substring(2).split(" ")[0];
                current.mid = String.valueOf(sections.size());
                sections.add(current);
            } else if (current != null && line.startsWith("a=mid:")) {
                current.mid = line.substring(6).trim();
            } else if (current != null && line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).trim().split(" ");
                if (ids.length == 2) current.msids.add(ids);
            }
        }
        return sections;
    }

    private static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder s = new StringBuilder(length);
        for (int i = 0; i < length; i++) s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }
}
