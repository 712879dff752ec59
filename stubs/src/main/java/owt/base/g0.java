/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated video encoding parameters. */
package owt.base;

public class g0 {
    public final f0 codec;
    public final int maxBitrate;

    public g0(f0 codec, int maxBitrate) {
        this.codec = codec;
        this.maxBitrate = maxBitrate;
    }

    public g0(MediaCodecs.VideoCodec name) {
        this(new f0(name), 0);
    }
}
