// Stand-in for WebRTC (the served AAR's native engine cannot load here): an audio or video track, which carries no media here.
package org.webrtc;

public abstract class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** With no media there is nothing to turn on or off. */
    public boolean setEnabled(boolean enable) {
        return true;
    }
}
