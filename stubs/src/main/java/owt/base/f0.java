/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated video codec parameters. */
package owt.base;

public class f0 {
    public final MediaCodecs.VideoCodec name;

    public f0(MediaCodecs.VideoCodec name) {
        this.name = name;
    }
}
