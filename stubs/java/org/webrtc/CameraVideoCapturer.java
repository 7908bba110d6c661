// Stand-in for WebRTC (the served AAR's native engine cannot load here): a camera capturer that can switch cameras.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** The app passes none. */
    interface CameraEventsHandler {
    }

    /** The app passes none. */
    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
