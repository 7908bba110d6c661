// Stand-in for WebRTC (the served AAR's native engine cannot load here): a video frame; this stand-in carries no media, so none is ever made.
package org.webrtc;

public final class VideoFrame {
    private VideoFrame() {
    }
}
