package api.model;

/**
 * Body of a media-server SIP call request, sent as JSON:
 * {"peerURI": ..., "mediaIn": {"audio": bool, "video": bool},
 * "mediaOut": {"audio": {"from": streamId}, "video": {"from": streamId}}}.
 * mediaIn and mediaOut exist from construction, so callers fill them in place.
 */
public class MediaOptions {
    private String peerURI;
    private MediaIn mediaIn = new MediaIn();
    private MediaOut mediaOut = new MediaOut();

    public MediaOptions() {
    }

    public void setPeerURI(String peerURI) {
        this.peerURI = peerURI;
    }

    public MediaIn getMediaIn() {
        return mediaIn;
    }

    public MediaOut getMediaOut() {
        return mediaOut;
    }

    /**
     * Whether audio and video are taken in from the SIP peer.
     */
    public static class MediaIn {
        private boolean audio;
        private boolean video;

        public void setAudio(boolean audio) {
            this.audio = audio;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }
    }

    /**
     * The streams whose audio and video are sent out to the SIP peer.
     */
    public static class MediaOut {
        private Audio audio;
        private Video video;

        public void setAudio(Audio audio) {
            this.audio = audio;
        }

        public void setVideo(Video video) {
            this.video = video;
        }
    }

    /**
     * Audio taken from the stream with the given id.
     */
    public static class Audio {
        private String from;

        public Audio(String from) {
            this.from = from;
        }
    }

    /**
     * Video taken from the stream with the given id.
     */
    public static class Video {
        private String from;

        public Video(String from) {
            this.from = from;
        }
    }
}
