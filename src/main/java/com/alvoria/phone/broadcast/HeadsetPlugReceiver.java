/*
 * Reacts to wired headset plug events, Bluetooth headset connection changes and "audio becoming
 * noisy" broadcasts by switching the audio route through AudioRouteUtil. Every route change is
 * queued on one single-thread executor. This keeps the work off the broadcast thread and runs the
 * changes one at a time in arrival order.
 */
package com.alvoria.phone.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.util2.AudioRouteUtil;
import com.mideto.base.log.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 蓝牙、有线耳机连接、断开广播接收者
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * Per-receiver-instance queue, so route changes from this instance never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 有线耳机插拔
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The platform's headset extra "state" is 0 when unplugged and 1 when plugged; intents
            // without the extra are ignored.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 0) { // 耳机拔出
                    // When the wired headset is removed, an active Bluetooth route takes priority
                    // over the speaker.
                    if (AudioRouteUtil.isBluetoothRouteOn(context)) {
                        executor.execute(() -> AudioRouteUtil.useBluetoothHeadset(context));
                    } else {
                        LogUtil.debug("HeadsetPlugReceiver", "onReceive: 有线耳机拔出");
                        executor.execute(() -> AudioRouteUtil.useSpeaker(context));
                    }
                } else if (state == 1) { // 耳机插入
                    LogUtil.debug("HeadsetPlugReceiver", "onReceive: 有线耳机插入");
                    executor.execute(() -> AudioRouteUtil.useWiredHeadset(context));
                }
            }
        }
        // 无线耳机连接断开
        else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The adapter's current HEADSET profile state is queried rather than the intent's
            // extras. Connecting and disconnecting states change nothing.
            if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.debug("HeadsetPlugReceiver", "onReceive: 无线耳机断开");
                executor.execute(() -> AudioRouteUtil.useSpeaker(context));
            } else if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                LogUtil.debug("HeadsetPlugReceiver", "onReceive: 无线耳机连接");
                executor.execute(() -> AudioRouteUtil.useBluetoothHeadset(context));
            }
        }
        // 音频设备断开
        else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            executor.execute(() -> AudioRouteUtil.useSpeaker(context));
        }
    }

}
