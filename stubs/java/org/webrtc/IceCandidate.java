// Stand-in for WebRTC (the served AAR's native engine cannot load here): one ICE candidate as exchanged in signalling.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final String sdp;

    /**
     * The line index is dropped here; the library keeps it as sdpMLineIndex.
     */
    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdp;
    }
}
