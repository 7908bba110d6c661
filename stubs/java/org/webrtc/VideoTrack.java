// Stand-in for WebRTC (the served AAR's native engine cannot load here): a video track; no frame reaches its sinks.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
    }
}
