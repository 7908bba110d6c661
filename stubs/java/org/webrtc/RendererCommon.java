// Stand-in for WebRTC (the served AAR's native engine cannot load here): renderer settings and events.
package org.webrtc;

/**
 * WebRTC's RendererEvents declares frame callbacks; here none.
 */
public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    /** The call screen passes none. */
    public interface RendererEvents {
    }
}
