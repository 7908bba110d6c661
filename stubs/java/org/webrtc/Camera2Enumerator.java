// Stand-in for WebRTC (the served AAR's native engine cannot load here): lists the cameras the system's CameraManager knows; their capturers yield no frames.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class Camera2Enumerator implements CameraEnumerator {
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            Logging.e("Camera2Enumerator", "Camera access exception: " + e);
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return lensFacing(deviceName) == CameraCharacteristics.LENS_FACING_FRONT;
    }

    private int lensFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing == null ? -1 : facing;
        } catch (CameraAccessException | IllegalArgumentException e) {
            Logging.e("Camera2Enumerator", "Camera access exception: " + e);
            return -1;
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // The events handler is dropped here; the library's capturer reports camera events to it.
        return new Capturer(deviceName);
    }

    /** Opens no camera: it keeps the chosen camera. */
    private class Capturer implements CameraVideoCapturer {
        private String cameraName;

        Capturer(String cameraName) {
            this.cameraName = cameraName;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
        }

        @Override
        public void stopCapture() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        /** Moves to the next camera the enumerator lists. */
        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            String[] names = getDeviceNames();
            // With fewer than two cameras this returns silently and the handler is never told,
            // while the library reports a switch error to it.
            if (names.length < 2) return;
            int index = java.util.Arrays.asList(names).indexOf(cameraName);
            cameraName = names[(index + 1) % names.length];
        }
    }
}
