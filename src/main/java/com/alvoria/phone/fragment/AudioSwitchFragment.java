/*
 * Chooses and tracks where audio plays (Bluetooth, wired headset, speaker or earpiece), shows the
 * choice on a button icon and reports it to an optional listener. initData picks the first route
 * (wired, then Bluetooth, then the default from arguments) and registers a receiver for wired
 * plug, Bluetooth headset connection and becoming-noisy broadcasts, each of which reroutes audio
 * and refreshes the chooser dialog. A tap either toggles speaker and earpiece or, when a headset
 * is connected, opens a bottom dialog listing the outputs available. After onStop flags the
 * fragment, onResume reapplies the route from the last recorded outputType, and onDestroy closes
 * the dialog, unregisters the receiver, resets the route and shuts down the delay executor.
 */
package com.alvoria.phone.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import app.util2.AudioRouteUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.BottomDialog;
import com.mideto.ulink.cicem.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于切换音频输出
 */

public class AudioSwitchFragment extends BaseFragment {

    @BindView(R.id.iv_audio_switch)
    ImageView ivAudioSwitch;

    private static final String TAG = AudioSwitchFragment.class.getName();

    private HeadsetPlugReceiver headsetReceiver;
    private OutputChangeListener outputListener;
    private BottomDialog outputDialog;
    /**
     * Last route recorded by switchOutput; null until the first switch.
     */
    private AudioOutputType outputType;
    /**
     * Route used when no headset is present; replaced from the arguments in initViews.
     */
    private AudioOutputType defaultOutputType = AudioOutputType.SPEAKER;

    /**
     * Set by onStop and cleared by onResume, so the route is rechecked only after the fragment was
     * stopped.
     */
    private boolean needsRefresh = false;

    // 添加线程池
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 音频输出类型
    public enum AudioOutputType {
        /**
         * Codes match declaration order (0 to 3); initViews indexes values() by position, so
         * reordering the constants changes what an argument means.
         */
        BLUETOOCH(0),
        HEADSET(1),
        SPEAKER(2),
        EARPIECE(3);

        int code;

        AudioOutputType(int code) {
            this.code = code;
        }
    }

    public interface OutputChangeListener {
        void onOutputChanged(AudioOutputType outputType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_switch;
    }

    @Override
    public void initViews() {
        // Audio mode and focus are handled before any route is chosen in initData.
        AudioRouteUtil.getAudioMode(activity);
        AudioRouteUtil.requestFocusIfMusicActive(activity, null);
        if (getArguments() != null) {
            int audioSource = getArguments().getInt("default_audio_source", 2);
            // The default argument 2 gives SPEAKER; a value outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            defaultOutputType = AudioOutputType.values()[audioSource];
        }
    }

    @Override
    public void initData() {
        boolean bluetoothConnected = AudioRouteUtil.isBluetoothRouteOn(activity);
        // A wired headset wins over Bluetooth; this branch only records the type and calls no
        // route method.
        if (AudioRouteUtil.isWiredHeadsetConnected(activity)) {
            LogUtil.debug(TAG, "使用有线耳机");
            switchOutput(AudioOutputType.HEADSET);
        } else if (bluetoothConnected) {
            LogUtil.debug(TAG, "使用蓝牙耳机");
            AudioRouteUtil.useBluetoothHeadset(activity);
            switchOutput(AudioOutputType.BLUETOOCH);
        } else {
            LogUtil.debug(TAG, "使用默认音频输出： " + defaultOutputType);
            applyDefaultOutput();
        }
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering can deliver the current plug
        // state at once and route again.
        registerHeadsetReceiver();
    }

    @OnClick(R.id.iv_audio_switch)
    public void onAudioSwitchClick() {
        boolean bluetoothConnected = AudioRouteUtil.isBluetoothRouteOn(activity);
        boolean wiredConnected = AudioRouteUtil.isWiredHeadsetConnected(activity);
        // With any headset connected the dialog lets the user choose; otherwise a tap flips
        // between two routes.
        if (bluetoothConnected || wiredConnected) {
            showOutputDialog();
        } else {
            // 如果没有耳机连接，扬声器和听筒之间切换
            if (AudioOutputType.SPEAKER == outputType) {
                // Only SPEAKER goes to EARPIECE, which is routed through useWiredHeadset; any
                // other state, including null before the first switch, goes to SPEAKER.
                AudioRouteUtil.useWiredHeadset(activity);
                switchOutput(AudioOutputType.EARPIECE);
                ToastUtils.showToast(activity, getString(R.string.switch_to_handset));
            } else {
                AudioRouteUtil.useSpeaker(activity);
                switchOutput(AudioOutputType.SPEAKER);
                ToastUtils.showToast(activity, getString(R.string.switch_to_speaker));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (outputDialog != null) {
            // Lets the open dialog re-fit itself after rotation or another configuration change.
            outputDialog.fitWindows();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (outputDialog != null) {
            outputDialog.dismiss();
            outputDialog = null;
        }
        unregisterHeadsetReceiver();
        // Shutdown stops new delayed tasks; a task already sleeping checks isShutdown before
        // routing.
        executor.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            LogUtil.debug(TAG, "重新可见");
            needsRefresh = false;
            boolean bluetoothConnected = AudioRouteUtil.isBluetoothRouteOn(activity);
            boolean wiredConnected = AudioRouteUtil.isWiredHeadsetConnected(activity);
            // Each headset case falls back to the other headset type, then to the default; SPEAKER
            // and EARPIECE only reapply the route, since outputType stays the same.
            switch (outputType) {
                case BLUETOOCH:
                    if (bluetoothConnected) {
                        LogUtil.debug(TAG, "使用蓝牙耳机");
                        AudioRouteUtil.useBluetoothHeadset(activity);
                        switchOutput(AudioOutputType.BLUETOOCH);
                    } else if (wiredConnected) {
                        LogUtil.debug(TAG, "使用有线耳机");
                        switchOutput(AudioOutputType.HEADSET);
                    } else {
                        LogUtil.debug(TAG, "使用默认音频输出： " + defaultOutputType);
                        applyDefaultOutput();
                    }
                    break;
                case HEADSET:
                    if (wiredConnected) {
                        LogUtil.debug(TAG, "使用有线耳机");
                        switchOutput(AudioOutputType.HEADSET);
                    } else if (bluetoothConnected) {
                        LogUtil.debug(TAG, "使用蓝牙耳机");
                        AudioRouteUtil.useBluetoothHeadset(activity);
                        switchOutput(AudioOutputType.BLUETOOCH);
                    } else {
                        LogUtil.debug(TAG, "使用默认音频输出： " + defaultOutputType);
                        applyDefaultOutput();
                    }
                    break;
                case SPEAKER:
                    LogUtil.debug(TAG, "使用扬声器");
                    AudioRouteUtil.useSpeaker(activity);
                    break;
                case EARPIECE:
                    LogUtil.debug(TAG, "使用听筒");
                    AudioRouteUtil.useWiredHeadset(activity);
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        needsRefresh = true;
    }

    private void showOutputDialog() {
        // The dialog is built once and reused; its items are refreshed before every show.
        if (outputDialog == null) {
            outputDialog = new BottomDialog(activity, R.layout.dialog_audio_switch);
            outputDialog.setOnItemClickListener((view, parentView) -> onOutputItemClick(view, parentView));
        }
        refreshDialog();
        outputDialog.show();
    }

    private void onOutputItemClick(View view, String content) {
        switch (view.getId()) {
            case R.id.tv_bluetooch:
                AudioRouteUtil.useBluetoothHeadset(activity);
                switchOutput(AudioOutputType.BLUETOOCH);
                break;
            case R.id.tv_wire_headset:
                // When Bluetooth holds the route, the speaker is selected first and the wired
                // route after it.
                if (AudioRouteUtil.isBluetoothRouteOn(activity)) {
                    AudioRouteUtil.useSpeaker(activity);
                }
                AudioRouteUtil.useWiredHeadset(activity);
                switchOutput(AudioOutputType.HEADSET);
                break;
            case R.id.tv_speaker:
                AudioRouteUtil.useSpeaker(activity);
                switchOutput(AudioOutputType.SPEAKER);
                break;
            case R.id.tv_earpiece:
                AudioRouteUtil.useWiredHeadset(activity);
                switchOutput(AudioOutputType.EARPIECE);
                break;
        }
        // The dialog closes after any click, including ids not matched above.
        outputDialog.dismiss();
    }

    private void registerHeadsetReceiver() {
        // 注册插拔广播接收者
        LogUtil.debug(TAG, "注册Headset的广播监听");
        headsetReceiver = new HeadsetPlugReceiver();
        // One receiver covers three actions: wired plug changes, Bluetooth headset connection
        // changes and audio becoming noisy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        activity.registerReceiver(headsetReceiver, filter);
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            LogUtil.debug(TAG, "取消Headset的广播监听");
            activity.unregisterReceiver(headsetReceiver);
        }
        // The route is reset even when no receiver was registered.
        AudioRouteUtil.resetAudioRoute(activity, null);
    }

    /**
     * 监听耳机的插拔
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Route calls use the broadcast's context, while switchOutput and refreshDialog act on
            // this fragment's fields.
            String action = intent.getAction();
            LogUtil.debug("HeadsetPlugReceiver", "action: " + intent.toString());
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // State 0 means unplugged and 1 plugged; other values, or an intent without the
                // extra, change nothing but still refresh the dialog.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
                        // 拔插为拨出
                        if (AudioRouteUtil.isBluetoothRouteOn(context)) {
                            LogUtil.debug("HeadsetPlugReceiver", "onReceive: " + "有线耳机拔出，切换到蓝牙");
                            AudioRouteUtil.useBluetoothHeadset(context);
                            switchOutput(AudioOutputType.BLUETOOCH);
                        } else {
                            LogUtil.debug("HeadsetPlugReceiver", "onReceive: " + "有线耳机拔出，切换到默认");
                            applyDefaultOutput();
                        }
                    } else if (state == 1) {
                        LogUtil.debug("HeadsetPlugReceiver", "onReceive: " + "有线耳机插入");
                        AudioRouteUtil.useWiredHeadset(context);
                        switchOutput(AudioOutputType.HEADSET);
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                LogUtil.debug("HeadsetPlugReceiver", "onReceive: " + "profileConnectionState = " + BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET));
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothProfile.STATE_CONNECTED:
                        LogUtil.debug("HeadsetPlugReceiver", "onReceive: " + "无线耳机连接");
                        AudioRouteUtil.useBluetoothHeadset(context);
                        switchOutput(AudioOutputType.BLUETOOCH);
                        // 使用线程池执行延迟操作
                        executor.execute(() -> {
                            SystemClock.sleep(1000);
                            if (!executor.isShutdown() && isAdded() && AudioRouteUtil.isBluetoothRouteOn(context)) {
                                AudioRouteUtil.useBluetoothHeadset(context);
                            }
                        });
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        LogUtil.debug("HeadsetPlugReceiver", "onReceive: " + "无线耳机连接中...");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        LogUtil.debug("HeadsetPlugReceiver", "onReceive: " + "无线耳机断开");
                        // A Bluetooth disconnect goes to a plugged-in wired headset, else to the
                        // default output.
                        if (AudioRouteUtil.isWiredHeadsetConnected(context)) {
                            AudioRouteUtil.useWiredHeadset(context);
                            switchOutput(AudioOutputType.HEADSET);
                        } else {
                            applyDefaultOutput();
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        LogUtil.debug("HeadsetPlugReceiver", "onReceive: " + "无线耳机断开连接中...");
                        break;
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // Becoming noisy means the current output is about to drop, so the default output
                // is applied.
                applyDefaultOutput();
            }
            // Runs for every action received, so an open dialog lists the current devices.
            refreshDialog();
        }

    }

    private void switchOutput(AudioOutputType outputType) {
        this.outputType = outputType;
        // The field is set on the caller's thread; the icon update is handed to runOnMainThread.
        runOnMainThread(() -> updateOutputIcon(outputType));
    }

    private void refreshDialog() {
        // Device state is read before the null check on the calling thread; the dialog is updated
        // only once it has been created.
        boolean bluetoothConnected = AudioRouteUtil.isBluetoothRouteOn(activity);
        boolean wiredConnected = AudioRouteUtil.isWiredHeadsetConnected(activity);
        String bluetoothDeviceName = AudioRouteUtil.getBluetoothDeviceName(activity);
        if (outputDialog != null) {
            runOnMainThread(() -> updateDialogItems(bluetoothConnected, wiredConnected, bluetoothDeviceName));
        }
    }

    private void updateDialogItems(boolean bluetoothConnected, boolean wiredConnected, String bluetoothDeviceName) {
        outputDialog.showItem(R.id.tv_bluetooch, bluetoothConnected);
        outputDialog.showItem(R.id.tv_wire_headset, wiredConnected);
        // Earpiece is offered only with no headset connected; the Bluetooth label falls back to a
        // generic string when the device name is empty.
        outputDialog.showItem(R.id.tv_earpiece, !bluetoothConnected && !wiredConnected);
        outputDialog.changeItemText(R.id.tv_bluetooch, TextUtils.isEmpty(bluetoothDeviceName) ? getString(R.string.unknow_bluetooth) : bluetoothDeviceName);
    }

    private void updateOutputIcon(AudioOutputType outputType) {
        if (outputListener != null) {
            // The listener receives the field, which may already hold a newer type than the
            // parameter if another switch ran first.
            outputListener.onOutputChanged(this.outputType);
        }
        switch (outputType) {
            case EARPIECE:
                ivAudioSwitch.setImageResource(R.drawable.ic_earpiece_audio_switch);
                break;
            case HEADSET:
                ivAudioSwitch.setImageResource(R.drawable.ic_headset_audio_switch);
                break;
            case BLUETOOCH:
                ivAudioSwitch.setImageResource(R.drawable.ic_bluetooth_audio_switch);
                break;
            case SPEAKER:
                ivAudioSwitch.setImageResource(R.drawable.ic_speaker_audio_switch);
                break;
        }
    }

    protected void applyDefaultOutput() {
        // A default of BLUETOOCH or HEADSET matches no case, so neither the route nor outputType
        // changes.
        switch (defaultOutputType) {
            case EARPIECE:
                AudioRouteUtil.useWiredHeadset(activity);
                switchOutput(AudioOutputType.EARPIECE);
                break;
            case SPEAKER:
                AudioRouteUtil.useSpeaker(activity);
                switchOutput(AudioOutputType.SPEAKER);
                break;
        }
    }
}
