// Stand-in for WebRTC (the served AAR's native engine cannot load here): the shared EGL context handle; no GL is used.
package org.webrtc;

public class EglBase {
    /** Identifies the context that renderers and the engine share. */
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
