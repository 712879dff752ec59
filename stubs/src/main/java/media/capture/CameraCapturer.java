/*
 * Stand-in for the camera capturer of the media SDK (not served by any registry), the one class
 * for all its spellings (capture.camera, media.camera, video.capture import this one;
 * capture.camera.HdCameraCapturer extends it). No camera is opened: it captures nothing.
 */
package media.capture;

import org.webrtc.CameraVideoCapturer;

import owt.base.e0;

public class CameraCapturer implements e0 {
    protected CameraCapturer() {
    }

    public static CameraCapturer create(int width, int height, int fps, boolean flagA, boolean flagB) {
        return new CameraCapturer();
    }

    public static CameraCapturer create(int width, int height, int fps, boolean flagA, boolean flagB,
                                        CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer();
    }

    @Override
    public void startCapture(int width, int height, int fps) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }

    public void changeCaptureFormat(int width, int height, int fps) {
    }

    public void stopPreview() {
    }

    public void switchCamera() {
    }
}
