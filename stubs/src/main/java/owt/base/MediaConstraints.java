/*
 * Stand-in for the OWT conference SDK (not served by any registry): the track kinds. One caller
 * writes them MediaConstraints$TrackKind; the nested holder of that name serves its import.
 */
package owt.base;

public class MediaConstraints {
    public enum TrackKind {
        AUDIO("audio"), VIDEO("video"), AUDIO_AND_VIDEO("av");

        public final String kind;

        TrackKind(String kind) {
            this.kind = kind;
        }
    }

    public interface MediaConstraints$TrackKind {
        TrackKind AUDIO = TrackKind.AUDIO;
        TrackKind VIDEO = TrackKind.VIDEO;
    }
}
