/* Stand-in for WebRTC's EGL holder (not served by any registry): no GL here, only a context token to hand to renderers. */
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public Context getEglBaseContext() {
        return context;
    }

    public void releaseSurface() {
    }
}
