// Stand-in for WebRTC (the served AAR's native engine cannot load here): the capture texture helper; no texture is made.
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // Starts no thread, unlike WebRTC's helper.
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
