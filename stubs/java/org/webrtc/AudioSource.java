// Stand-in for WebRTC (the served AAR's native engine cannot load here): the microphone source; nothing is recorded.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    /**
     * Nothing is freed here; the library's dispose releases its native source.
     */
    public void dispose() {
    }
}
