/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated local stream over a capturer; it carries no media. */
package owt.base;

import java.util.UUID;

import org.webrtc.VideoProcessor;

public class w extends LocalStream {
    private boolean disposed;

    public w(e0 capturer, x audioConstraints, VideoProcessor processor) {
        id = UUID.randomUUID().toString();
        hasVideo = capturer != null;
    }

    public w(e0 capturer, x audioConstraints) {
        this(capturer, audioConstraints, null);
    }

    public w(e0 capturer) {
        this(capturer, null, null);
    }

    public void p() {
        disposed = true;
    }

    public boolean q() {
        return disposed;
    }
}
