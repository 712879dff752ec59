/*
 * Stand-in for the OWT conference SDK (not served by any registry): the codec names. One caller
 * writes them MediaCodecs$AudioCodec / MediaCodecs$VideoCodec; the nested holders of those names
 * serve its imports.
 */
package owt.base;

public class MediaCodecs {
    public enum AudioCodec { OPUS, PCMU }

    public enum VideoCodec { H264, VP8, H265 }

    public interface MediaCodecs$AudioCodec {
        AudioCodec OPUS = AudioCodec.OPUS;
        AudioCodec PCMU = AudioCodec.PCMU;
    }

    public interface MediaCodecs$VideoCodec {
        VideoCodec H264 = VideoCodec.H264;
        VideoCodec VP8 = VideoCodec.VP8;
    }
}
