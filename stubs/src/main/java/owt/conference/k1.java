/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated subscribe options and their builders. */
package owt.conference;

import java.util.ArrayList;
import java.util.List;

import owt.base.f0;
import owt.base.r;

/**
 * a(audio, video) wraps a new k1 in the c_2 builder, whose b and c set audio and video options and
 * whose a() returns that same k1; the b() of b_2 and of d_2 just return themselves.
 */
public class k1 {
    private final boolean audio;
    private final boolean video;
    private b_2 audioOptions;
    private d_2 videoOptions;

    private k1(boolean audio, boolean video) {
        this.audio = audio;
        this.video = video;
    }

    public static c_2 a(boolean audio, boolean video) {
        return new c_2(new k1(audio, video));
    }

    public static class c_2 {
        private final k1 options;

        c_2(k1 options) {
            this.options = options;
        }

        public c_2 b(b_2 audioOptions) {
            options.audioOptions = audioOptions;
            return this;
        }

        public c_2 c(d_2 videoOptions) {
            options.videoOptions = videoOptions;
            return this;
        }

        public k1 a() {
            return options;
        }
    }

    public static class b_2 {
        private final List<r> codecs = new ArrayList<>();

        public static b_2 a() {
            return new b_2();
        }

        public b_2 a(r codec) {
            codecs.add(codec);
            return this;
        }

        public b_2 b() {
            return this;
        }
    }

    public static class d_2 {
        private final List<f0> codecs = new ArrayList<>();
        private int width;
        private int height;
        private int frameRate;
        private double bitrate;

        public static d_2 f() {
            return new d_2();
        }

        public d_2 e(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public d_2 d(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public d_2 c(double bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public d_2 a(f0 codec) {
            codecs.add(codec);
            return this;
        }

        public d_2 b() {
            return this;
        }
    }
}
