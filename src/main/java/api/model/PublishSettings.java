package api.model;

/**
 * Capture and encoding settings for publishing a local stream: size, frame rate, maximum bitrate,
 * and whether audio and video start enabled. The four-argument form leaves audio and video false.
 */
public class PublishSettings {
    private int width;
    private int height;
    private int fps;
    private int maxBitrate;
    private boolean audio;
    private boolean video;

    public PublishSettings(int width, int height, int fps, int maxBitrate) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.maxBitrate = maxBitrate;
    }

    public PublishSettings(int width, int height, int fps, int maxBitrate, boolean audio, boolean video) {
        this(width, height, fps, maxBitrate);
        this.audio = audio;
        this.video = video;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }
}
