/*
 * Stand-in for the call UI module's ringtone helper (not served by any registry here). The callers
 * pass no sound resources, so the incoming ring is the device's default ringtone (looped, through
 * MediaPlayer) and the outgoing ringback is the system ringback tone.
 */
package lib.call.ui.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.provider.Settings;

public class RingtoneHelper {
    private static RingtoneHelper instance;
    private final Context context;
    private MediaPlayer ringtone;
    private ToneGenerator ringback;

    private RingtoneHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RingtoneHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RingtoneHelper(context);
        }
        return instance;
    }

    public void playRingtone() {
        stopRingtone();
        ringtone = MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI);
        if (ringtone != null) {
            ringtone.setLooping(true);
            ringtone.start();
        }
    }

    public void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone.release();
            ringtone = null;
        }
    }

    public void playRingback() {
        stopRingback();
        ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
        ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    public void stopRingback() {
        if (ringback != null) {
            ringback.stopTone();
            ringback.release();
            ringback = null;
        }
    }
}
