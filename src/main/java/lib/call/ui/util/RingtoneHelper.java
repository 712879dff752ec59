package lib.call.ui.util;

import android.content.Context;
import android.media.MediaPlayer;

import app.res.id.RingtoneIds;

/**
 * The call screen's sounds: the ring of an incoming call and the ringback the caller hears, each
 * the raw tone "ring", looped until stopped. Call events may come from other threads, so every
 * method holds the instance's lock.
 */
public class RingtoneHelper {
    private static RingtoneHelper instance;
    private final Context context;
    private MediaPlayer ringtone;
    private MediaPlayer ringback;

    private RingtoneHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RingtoneHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RingtoneHelper(context);
        }
        return instance;
    }

    public synchronized void playRingtone() {
        stopRingtone();
        ringtone = loop(RingtoneIds.ring);
    }

    public synchronized void stopRingtone() {
        ringtone = stop(ringtone);
    }

    public synchronized void playRingback() {
        stopRingback();
        ringback = loop(RingtoneIds.ring);
    }

    public synchronized void stopRingback() {
        ringback = stop(ringback);
    }

    /** Null when the tone cannot be played. */
    private MediaPlayer loop(int tone) {
        MediaPlayer player = MediaPlayer.create(context, tone);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
        return player;
    }

    private static MediaPlayer stop(MediaPlayer player) {
        if (player != null) {
            player.stop();
            player.release();
        }
        return null;
    }
}
