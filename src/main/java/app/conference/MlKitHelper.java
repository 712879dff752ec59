package app.conference;

import org.webrtc.VideoProcessor;

/**
 * The video processor that puts the virtual background (chosen in VideoBackgroundManager) behind
 * the person in each camera frame. The segmentation needs the picture upright, so the caller tells
 * it whether the device is held in landscape.
 */
public class MlKitHelper implements VideoProcessor {

    private volatile boolean landscape;
    private volatile boolean released;

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Stops processing; frames arriving afterwards are passed on untouched.
     */
    public void release() {
        released = true;
    }
}
