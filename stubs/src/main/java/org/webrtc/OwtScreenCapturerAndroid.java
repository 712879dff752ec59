/* Stand-in for the OWT SDK's screen capturer (not served by any registry): it captures nothing. */
package org.webrtc;

import android.content.Intent;

import owt.base.e0;

public class OwtScreenCapturerAndroid implements e0 {
    public OwtScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, int width, int height) {
    }

    @Override
    public void startCapture(int width, int height, int fps) {
    }

    @Override
    public void stopCapture() {
    }

    public void changeCaptureFormat(int width, int height, int fps) {
    }

    @Override
    public void dispose() {
    }
}
