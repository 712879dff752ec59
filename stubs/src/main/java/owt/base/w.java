/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated local stream over a capturer; it carries no media, only what it would send (audio, video, a screen). */
package owt.base;

import java.util.UUID;

import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.VideoProcessor;

public class w extends LocalStream {
    private final boolean audio;
    private final boolean screenCast;
    private boolean disposed;

    public w(e0 capturer, x audioConstraints, VideoProcessor processor) {
        id = UUID.randomUUID().toString();
        hasVideo = capturer != null;
        audio = audioConstraints != null;
        screenCast = capturer instanceof OwtScreenCapturerAndroid;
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

    public boolean hasAudio() {
        return audio;
    }

    public boolean isScreenCast() {
        return screenCast;
    }
}
