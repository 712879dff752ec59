/* Stand-in for the OWT SDK's empty capturer (not served by any registry): it captures nothing. */
package org.webrtc;

import owt.base.e0;

public class EmptyVideoCapturer implements e0 {
    public EmptyVideoCapturer(boolean useI420, int fps) {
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
}
