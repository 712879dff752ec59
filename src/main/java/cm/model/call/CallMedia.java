package cm.model.call;

/**
 * Whether a call starts with audio and with video.
 */
public class CallMedia {

    private boolean audio;
    private boolean video;

    public CallMedia(boolean audio, boolean video) {
        this.audio = audio;
        this.video = video;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }
}
