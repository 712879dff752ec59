package app.conference;

import org.webrtc.EglBase;

/**
 * Holds the one EglBase that every renderer and video source of the app shares. init creates it
 * once; the getters return it.
 */
public class VideoSourceProvider {

    private static volatile EglBase eglBase;

    private VideoSourceProvider() {
    }

    public static void init() {
        if (eglBase == null) {
            synchronized (VideoSourceProvider.class) {
                if (eglBase == null) {
                    eglBase = new EglBase();
                }
            }
        }
    }

    public static EglBase getEglBase() {
        init();
        return eglBase;
    }

    public static EglBase getInstance() {
        return getEglBase();
    }

    public static EglBase get() {
        return getEglBase();
    }
}
