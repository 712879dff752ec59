/* Stand-in for the OWT conference SDK (not served by any registry): a media stream. No media: a renderer it is attached to shows one solid dark colour until it is detached. */
package owt.base;

import org.webrtc.SurfaceViewRenderer;

public abstract class Stream {
    public static class StreamSourceInfo {
        public enum VideoSourceInfo { SCREEN_CAST, MIXED }

        public VideoSourceInfo a;
    }

    protected String id;
    protected boolean hasVideo;

    public String l() {
        return id;
    }

    public boolean k() {
        return hasVideo;
    }

    public void a(SurfaceViewRenderer renderer) {
        SurfaceViewRenderer.onMainThread(() -> renderer.setBackgroundColor(0xFF37474F));
    }

    public void c(SurfaceViewRenderer renderer) {
        renderer.clearImage();
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public void g() {
    }
}
