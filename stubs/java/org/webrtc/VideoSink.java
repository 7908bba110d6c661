// Stand-in for WebRTC (the served AAR's native engine cannot load here): a consumer of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
