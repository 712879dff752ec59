/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated audio codec parameters. */
package owt.base;

public class r {
    public final MediaCodecs.AudioCodec name;

    public r(MediaCodecs.AudioCodec name) {
        this.name = name;
    }
}
