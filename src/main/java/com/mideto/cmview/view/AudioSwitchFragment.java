/*
 * Keeps the audio output route (Bluetooth headset, wired headset, speaker or earpiece) in step
 * with the devices that are connected, and shows the chosen route as an icon. initViews picks a
 * starting route. A broadcast receiver then reacts to headset plug, Bluetooth headset connection
 * and becoming-noisy events. Tapping the icon either toggles between speaker and earpiece or, when
 * a headset is available, opens a BottomDialog of choices. Route changes pair an AudioRouteUtil
 * call with setOutput, which records currentOutput and posts the icon update and listener
 * callback. onResume reapplies the route after a stop, and onDestroy tears everything down.
 */
package com.mideto.cmview.view;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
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

import com.mideto.base.log.LogUtils;

import app.res.id.DrawableIds;
import lib.common.res.LayoutIds;
import lib.common.res.StringIds;
import app.res.id.ViewIds;
import app.util2.AudioRouteUtil;
import app.util2.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioSwitchFragment extends BaseFragment {

    private static final String TAG = AudioSwitchFragment.class.getName();

    /**
     * Called from the posted icon update with each output passed to setOutput; it may stay null,
     * in which case only the icon changes.
     */
    private AudioSwitchListener listener;


    /**
     * Fallback route used by applyDefaultOutput; initData may replace it from the arguments, but
     * only SPEAKER and EARPIECE make applyDefaultOutput do anything.
     */
    private AudioOutputType defaultOutput = AudioOutputType.SPEAKER;

    private HeadsetReceiver headsetReceiver;
    private BottomDialog bottomDialog;

    ImageView audioIcon;
    /**
     * Null until the first setOutput; it stays null when the default is BLUETOOCH or HEADSET and
     * no headset was found, and then onIconClick treats it as not-speaker and onResume falls back
     * to defaultOutput.
     */
    private AudioOutputType currentOutput;
    /**
     * A single worker runs the delayed Bluetooth reapply so its one-second sleep never blocks the
     * thread that delivers broadcasts; queued tasks run one at a time in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // 标记页面是否曾经停止过
    private boolean wasStopped = false;

    public interface AudioSwitchListener {
        void onOutputChanged(AudioOutputType type);
    }

    /**
     * 音频输出枚举
     */
    public enum AudioOutputType {
        /**
         * 蓝牙
         */
        BLUETOOCH(0),
        /**
         * 有线耳机
         */
        HEADSET(1),
        /**
         * 扬声器
         */
        SPEAKER(2),
        /**
         * 听筒
         */
        EARPIECE(3);

        AudioOutputType(int code) {
            this.code = code;
        }

        /**
         * initData looks constants up by position in values(), not by code, so reordering the
         * constants changes what default_audio_source selects even if the codes stay the same.
         */
        int code;
    }

    /**
     * An inner class so it can call the fragment's route methods directly; each broadcast picks a
     * route and then refreshes the dialog.
     */
    class HeadsetReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("HeadsetPlugReceiver", "action: " + intent.toString());
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    // The hasExtra guard means the 0 fallback never stands for a missing extra;
                    // state values other than 0 and 1 match no case and change nothing.
                    int state = intent.getIntExtra("state", 0);
                    switch (state) {
                        // 有线耳机拔出
                        case 0:
                            // On unplug, Bluetooth wins when its route is already on; otherwise
                            // the default route is applied.
                            if (AudioRouteUtil.isBluetoothRouteOn(context)) {
                                LogUtils.debug("HeadsetPlugReceiver", "onReceive: 有线耳机拔出，切换到蓝牙");
                                AudioRouteUtil.useBluetoothHeadset(context);
                                setOutput(AudioOutputType.BLUETOOCH);
                            } else {
                                LogUtils.debug("HeadsetPlugReceiver", "onReceive: 有线耳机拔出，切换到默认");

                                applyDefaultOutput();
                            }
                            break;
                        // 有线耳机插入
                        case 1:
                            LogUtils.debug("HeadsetPlugReceiver", "onReceive: 有线耳机插入");
                            AudioRouteUtil.useWiredHeadset(context);
                            setOutput(AudioOutputType.HEADSET);
                            break;
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                LogUtils.debug("HeadsetPlugReceiver", "onReceive: profileConnectionState = " + BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET));
                // A missing EXTRA_STATE yields -1, which matches no case, so only the dialog
                // refresh below runs.
                switch (intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1)) {
                    /*已连接*/
                    case BluetoothHeadset.STATE_CONNECTED:
                        LogUtils.debug("HeadsetPlugReceiver", "onReceive: 无线耳机连接");
                        AudioRouteUtil.useBluetoothHeadset(context);
                        setOutput(AudioOutputType.BLUETOOCH);
                        // The route is applied again one second later on the executor. isAdded and
                        // the Bluetooth check are read after the wait.
                        executor.execute(() -> {
                            // 延迟1秒后再次切换到蓝牙
                            SystemClock.sleep(1000);
                            // SystemClock.sleep is not cut short by the interrupt from
                            // shutdownNow, so this isShutdown check is what stops a task that was
                            // still waiting when onDestroy ran.
                            if (!executor.isShutdown() && isAdded() && AudioRouteUtil.isBluetoothRouteOn(context)) {
                                AudioRouteUtil.useBluetoothHeadset(context);
                            }
                        });
                        break;
                    /*断开连接中*/
                    case BluetoothHeadset.STATE_DISCONNECTING:
                        LogUtils.debug("HeadsetPlugReceiver", "onReceive: 无线耳机断开连接中...");
                        break;
                    /*已断开连接*/
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        LogUtils.debug("HeadsetPlugReceiver", "onReceive: 无线耳机断开");
                        // On Bluetooth disconnect a still-plugged wired headset is preferred over
                        // the default route.
                        if (AudioRouteUtil.isWiredHeadsetConnected(context)) {
                            AudioRouteUtil.useWiredHeadset(context);
                            setOutput(AudioOutputType.HEADSET);
                        } else {
                            applyDefaultOutput();
                        }
                        break;
                    /*连接中*/
                    case BluetoothHeadset.STATE_CONNECTING:
                        LogUtils.debug("HeadsetPlugReceiver", "onReceive: 无线耳机连接中...");
                        break;
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // Becoming noisy means audio is leaving a headset, so the default route is applied
                // without checking which device left.
                applyDefaultOutput();
            }

            // Runs for every received broadcast, including ignored states, so item visibility and
            // the Bluetooth name track the latest device state even when the route did not change.
            refreshDialog();

        }
    }

    /**
     * Maps the tapped option's view id to a route; any other TextView the dialog wired up leaves
     * the route alone but still dismisses the dialog.
     */
    private void onOptionClicked(View viwe, String tag) {
        int id = viwe.getId();
        if (id == ViewIds.tv_bluetooch) {
            AudioRouteUtil.useBluetoothHeadset(activity);
            setOutput(AudioOutputType.BLUETOOCH);
        } else if (id == ViewIds.tv_wire_headset) {
            // When Bluetooth currently carries audio, the speaker route is set first and the wired
            // route second, in that order.
            if (AudioRouteUtil.isBluetoothRouteOn(activity)) {
                AudioRouteUtil.useSpeaker(activity);
            }
            AudioRouteUtil.useWiredHeadset(activity);
            setOutput(AudioOutputType.HEADSET);
        } else if (id == ViewIds.tv_speaker) {
            AudioRouteUtil.useSpeaker(activity);
            setOutput(AudioOutputType.SPEAKER);
        } else if (id == ViewIds.tv_earpiece) {
            AudioRouteUtil.useWiredHeadset(activity);
            setOutput(AudioOutputType.EARPIECE);
        }
        bottomDialog.dismiss();
    }


    /**
     * currentOutput is written at once, so later reads in onIconClick or onResume see it before
     * the icon changes. The icon and listener update runs later through postToUi and is skipped if
     * postToUi finds no view, activity or handler.
     */
    private void setOutput(AudioOutputType output) {
        currentOutput = output;
        postToUi(() -> {
            updateIcon(output);
        });
    }


    private void updateIcon(AudioOutputType output) {
        // The listener receives the output passed to this call, so each setOutput is reported.
        if (listener != null) {
            listener.onOutputChanged(output);
        }
        // audioIcon is assigned in initViews, which has run by the time any posted update from
        // this fragment executes.
        switch (output) {
            case EARPIECE:
                audioIcon.setImageResource(DrawableIds.ic_earpiece_audio_switch);
                break;
            case HEADSET:
                audioIcon.setImageResource(DrawableIds.ic_headset_audio_switch);
                break;
            case BLUETOOCH:
                audioIcon.setImageResource(DrawableIds.ic_bluetooth_audio_switch);
                break;
            case SPEAKER:
                audioIcon.setImageResource(DrawableIds.ic_speaker_audio_switch);
                break;
        }
    }

    /**
     * The earpiece option appears only when neither headset is available; the speaker item is
     * never toggled here, and the Bluetooth label falls back to a fixed string when the name is
     * null or empty.
     */
    private void updateDialogItems(boolean isBluetoothOn, boolean isWireOn, String deviceName) {
        bottomDialog.showItem(ViewIds.tv_bluetooch, isBluetoothOn);
        bottomDialog.showItem(ViewIds.tv_wire_headset, isWireOn);
        bottomDialog.showItem(ViewIds.tv_earpiece, !isBluetoothOn && !isWireOn);
        bottomDialog.changeItemText(ViewIds.tv_bluetooch, TextUtils.isEmpty(deviceName) ? getString(StringIds.unknow_bluetooth) : deviceName);
    }


    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering can deliver the last plug state at
     * once and rerun the route choice initViews just made.
     */
    private void registerHeadsetReceiver() {
        LogUtils.debug(TAG, "注册Headset的广播监听");
        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        activity.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * The dialog is built once and reused; refreshDialog only posts the item update, so the items
     * change just after show is called.
     */
    private void showOutputDialog() {
        if (bottomDialog == null) {
            bottomDialog = new BottomDialog(activity, LayoutIds.dialog_audio_switch);
            bottomDialog.setOnItemClickListener((view, tag) -> onOptionClicked(view, tag));
        }
        refreshDialog();
        bottomDialog.show();
    }

    /**
     * resetAudioRoute runs even when the receiver was never registered.
     */
    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            LogUtils.debug(TAG, "取消Headset的广播监听");
            activity.unregisterReceiver(headsetReceiver);
        }
        AudioRouteUtil.resetAudioRoute(activity, null);
    }


    /**
     * Device state is read on the calling thread at call time, and only the view update is posted;
     * nothing happens before the dialog has first been created.
     */
    private void refreshDialog() {
        boolean isBluetoothOn = AudioRouteUtil.isBluetoothRouteOn(activity);
        boolean isWireHeadsetConnected = AudioRouteUtil.isWiredHeadsetConnected(activity);
        String name = AudioRouteUtil.getBluetoothDeviceName(activity);
        if (bottomDialog != null) {
            postToUi(() -> updateDialogItems(isBluetoothOn, isWireHeadsetConnected, name));
        }
    }

    /**
     * A BLUETOOCH or HEADSET default falls to the empty default branch, leaving both the route and
     * currentOutput unchanged.
     */
    protected void applyDefaultOutput() {
        switch (defaultOutput) {
            case EARPIECE:
                AudioRouteUtil.useWiredHeadset(activity);
                setOutput(AudioOutputType.EARPIECE);
                break;
            case SPEAKER:
                AudioRouteUtil.useSpeaker(activity);
                setOutput(AudioOutputType.SPEAKER);
                break;
            default:
        }
    }

    /**
     * With a headset available the dialog opens; otherwise it toggles, e.g. SPEAKER becomes
     * EARPIECE, while EARPIECE, HEADSET, BLUETOOCH or null become SPEAKER.
     */
    public void onIconClick(View view) {
        boolean isBluetoothOn = AudioRouteUtil.isBluetoothRouteOn(activity);
        boolean isWireHeadsetConnected = AudioRouteUtil.isWiredHeadsetConnected(activity);
        if (isBluetoothOn || isWireHeadsetConnected) {
            showOutputDialog();
        } else {
            if (AudioOutputType.SPEAKER == currentOutput) {
                AudioRouteUtil.useWiredHeadset(activity);
                setOutput(AudioOutputType.EARPIECE);
                ToastUtil.showToast(activity, getString(StringIds.switch_to_handset));
            } else {
                AudioRouteUtil.useSpeaker(activity);
                setOutput(AudioOutputType.SPEAKER);
                ToastUtil.showToast(activity, getString(StringIds.switch_to_speaker));
            }
        }
    }

    public void setListener(AudioSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Recomputes the dialog width for the new screen width, such as after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomDialog != null) {
            bottomDialog.fitWindows();
        }
    }

    /**
     * Nulling bottomDialog makes any later refreshDialog skip the dialog, and shutdownNow discards
     * queued reapply tasks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Dialog dialog = bottomDialog;
        if (dialog != null) {
            dialog.dismiss();
            bottomDialog = null;
        }
        unregisterHeadsetReceiver();
        executor.shutdownNow();
    }

    /**
     * wasStopped starts false, so the first resume after creation does nothing here; initViews has
     * already chosen the route.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 只有当页面之前被停止后重新可见时才执行
        if (wasStopped) {
            LogUtils.debug(TAG, "重新可见");
            wasStopped = false;

            boolean isBluetoothOn = AudioRouteUtil.isBluetoothRouteOn(activity);
            boolean isWireHeadsetConnected = AudioRouteUtil.isWiredHeadsetConnected(activity);

            // EARPIECE and SPEAKER only reapply the route and do not call setOutput, so a null
            // currentOutput stays null. For example, BLUETOOCH with Bluetooth off but a wired
            // headset plugged in records HEADSET without any route call.
            switch (currentOutput == null ? defaultOutput : currentOutput) {
                case EARPIECE:
                    LogUtils.debug(TAG, "使用听筒");
                    AudioRouteUtil.useWiredHeadset(activity);
                    break;
                case SPEAKER:
                    LogUtils.debug(TAG, "使用扬声器");
                    AudioRouteUtil.useSpeaker(activity);
                    break;
                case BLUETOOCH:
                    if (isBluetoothOn) {
                        LogUtils.debug(TAG, "使用蓝牙耳机");
                        AudioRouteUtil.useBluetoothHeadset(activity);
                        setOutput(AudioOutputType.BLUETOOCH);
                    } else if (isWireHeadsetConnected) {
                        LogUtils.debug(TAG, "使用有线耳机");
                        setOutput(AudioOutputType.HEADSET);
                    } else {
                        LogUtils.debug(TAG, "使用默认音频输出： " + defaultOutput);
                        applyDefaultOutput();
                    }

                    break;
                case HEADSET:
                    if (isWireHeadsetConnected) {
                        LogUtils.debug(TAG, "使用有线耳机");
                        setOutput(AudioOutputType.HEADSET);
                    } else if (isBluetoothOn) {
                        LogUtils.debug(TAG, "使用蓝牙耳机");
                        AudioRouteUtil.useBluetoothHeadset(activity);
                        setOutput(AudioOutputType.BLUETOOCH);
                    } else {
                        LogUtils.debug(TAG, "使用默认音频输出： " + defaultOutput);
                        applyDefaultOutput();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 标记页面被停止
        wasStopped = true;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_audio_switch;
    }

    /**
     * BaseFragment.onCreateView calls this before initViews, so defaultOutput is final before the
     * starting route is chosen.
     */
    @Override
    public void initData() {
        AudioRouteUtil.getAudioMode(activity);
        AudioRouteUtil.requestFocusIfMusicActive(activity, null);
        if (getArguments() != null) {
            // Example: the fallback 2 selects SPEAKER, 3 selects EARPIECE, and 0 selects
            // BLUETOOCH, which makes applyDefaultOutput a no-op; an index outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            int defaultSource = getArguments().getInt("default_audio_source", 2);
            defaultOutput = AudioOutputType.values()[defaultSource];
        }
    }

    /**
     * The starting route prefers wired over Bluetooth over the default. The wired branch only
     * records HEADSET and makes no route call; the receiver is registered after the choice is
     * made.
     */
    @Override
    public void initViews() {
        audioIcon = rootView.findViewById(ViewIds.iv_audio_switch);
        audioIcon.setOnClickListener(this::onIconClick);

        boolean isBluetoothOn = AudioRouteUtil.isBluetoothRouteOn(activity);

        boolean isWireHeadsetConnected = AudioRouteUtil.isWiredHeadsetConnected(activity);
        if (isWireHeadsetConnected) {
            LogUtils.debug(TAG, "使用有线耳机");
            setOutput(AudioOutputType.HEADSET);
        } else if (isBluetoothOn) {
            LogUtils.debug(TAG, "使用蓝牙耳机");
            AudioRouteUtil.useBluetoothHeadset(activity);
            setOutput(AudioOutputType.BLUETOOCH);
        } else {
            LogUtils.debug(TAG, "使用默认音频输出： " + defaultOutput);
            applyDefaultOutput();
        }
        // 注册耳机的监听
        registerHeadsetReceiver();


    }


}
