/* Stand-in for the OWT conference SDK (not served by any registry): a media stream. No media: attaching a renderer draws nothing. */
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
    }

    public void c(SurfaceViewRenderer renderer) {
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
