// Stand-in for WebRTC (the served AAR's native engine cannot load here): the video view; a plain SurfaceView, as no frames arrive.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Takes the renderer settings the call screen makes; with no frames there is nothing to draw. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; WebRTC's renderer starts its EGL render thread here.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setMirror(boolean mirror) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void release() {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
