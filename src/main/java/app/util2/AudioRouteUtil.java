/*
 * Switches the device's audio output between a Bluetooth SCO headset, a wired headset and the
 * loudspeaker by setting the AudioManager mode, SCO link and speakerphone flag, and reports which
 * outputs are present. Detection reads the listed output devices on Android M and later and the
 * older route flags before that. getAudioMode saves the current mode in a shared static field that
 * resetAudioRoute later restores, so it must run before any use* call changes the mode.
 * resetAudioRoute also stops SCO and abandons the focus that requestFocusIfMusicActive may have
 * taken with the same listener.
 */
package app.util2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.mideto.base.log.LogUtils;

public class AudioRouteUtil {
    private static String TAG = "AudioOutputUtil";
    /**
     * 使用无线耳机作为音频输出
     */
    public static void useBluetoothHeadset(Context context) {
        LogUtils.log(TAG, "choiceAudioModel: 使用无线耳机");
        AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // The SCO link is set up asynchronously, and setBluetoothScoOn then routes communication
        // audio to it; the speakerphone is switched off afterwards.
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * 使用有线耳机作为音频输出
     */
    public static void useWiredHeadset(Context context) {
        LogUtils.log(TAG, "choiceAudioModel: 使用有线耳机");
        AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
        audioManager.setSpeakerphoneOn(false);
        // Speakerphone is already off, so the mode alone decides the route: communication mode on
        // Lollipop and later, in-call mode before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Mode saved by getAudioMode and restored by resetAudioRoute; it holds -10 until getAudioMode
     * has run once.
     */
    private static int previousAudioMode = -10;

    /**
     * 使用扬声器作为音频输出
     */
    public static void useSpeaker(Context context) {
        LogUtils.log(TAG, "choiceAudioModel: 使用扬声器");
        AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
        // Keeps communication mode while a Bluetooth output is connected and uses normal mode
        // otherwise; SCO is then stopped so audio leaves the headset for the speaker.
        audioManager.setMode(isBluetoothRouteOn(context) ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 重置音频路由到以前的状态
     */
    public static void resetAudioRoute(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
        // Restores the mode from the last getAudioMode call; SCO is torn down only when it is
        // currently on.
        audioManager.setMode(previousAudioMode);
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        // Releases focus only if this is the listener that was passed to
        // requestFocusIfMusicActive.
        audioManager.abandonAudioFocus(listener);
    }

    public static String getBluetoothDeviceName(Context context) {
        AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            // Returns the product name of the first A2DP or SCO output, or null when none is
            // listed.
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return device.getProductName().toString();
                }
            }
        } else {
            // Before M this returns the local Bluetooth adapter's own name, not a headset's.
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            return mBtAdapter.getName();
        }
        return null;
    }

    public static int getAudioMode(Context context) {
        previousAudioMode = ((AudioManager)(context.getSystemService(Context.AUDIO_SERVICE))).getMode();
        return previousAudioMode;
    }

    public static boolean isBluetoothRouteOn(Context context) {
        AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
        // On M and later this is true when any A2DP or SCO output is listed, whether or not audio
        // is routed to it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP  || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
        } else {
            return audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
        }
        return false;
    }

    public static boolean isWiredHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
            }
        } else {
            return audioManager.isWiredHeadsetOn();
        }
        return false;
    }

    /**
     * 音乐正在播放时，临时获取音频焦点
     */
    public static void requestFocusIfMusicActive(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
        // 如果当前音乐处于播放状态，则需要暂停掉
        if (audioManager.isMusicActive()) {
            // Transient gain asks the music player to pause only until resetAudioRoute abandons
            // the focus; nothing is requested when no music plays.
            audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }


}
