// Stand-in for WebRTC (the served AAR's native engine cannot load here): an audio track.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
