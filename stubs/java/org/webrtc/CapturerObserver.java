// Stand-in for WebRTC (the served AAR's native engine cannot load here): told when a capturer starts and stops.
package org.webrtc;

/**
 * It declares no callbacks here; the library's observer is told of starts, stops and captured
 * frames.
 */
public interface CapturerObserver {
}
