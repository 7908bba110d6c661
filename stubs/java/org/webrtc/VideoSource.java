// Stand-in for WebRTC (the served AAR's native engine cannot load here): the source a capturer feeds; with no frames it has nothing to pass on.
package org.webrtc;

public class VideoSource {
    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
    }
}
