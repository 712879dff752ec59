/*
 * Plays one live broadcast whose id comes from the launching intent. initData fetches the live's
 * details, then, by login state, authorized list, login flag and pre-registration flag, either
 * sends the user to the login, phone-code or pre-registration page, or starts the session.
 * Starting a session (setupLiveSession, setupViews, startWatchTimer) fetches the stream address,
 * which builds the video fragment; it also sends join_live to ECM or defers it until ECM reports
 * code 200, registers the two receivers, adds the interactive fragment and may start a 5-second
 * keep-alive timer. While the page is stopped, a notification with a play/pause button stands in,
 * and its broadcast returns to LiveControllReceiver. onDestroy stops the timer, leaves the live,
 * unregisters the receivers and cancels the notification.
 */
package com.alvoria.phone.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.constraintlayout.widget.ConstraintLayout;

import api.model.Result;

import butterknife.BindView;

import cm.model.UlinkError;

import com.alvoria.phone.fragment.InteractiveFragment;
import com.alvoria.phone.fragment.LivingVideoFragment;
import com.alvoria.phone.fragment.ShareFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.NetworkState;
import com.alvoria.phone.utils.AutoRotateListener;
import com.alvoria.phone.utils.NotificationHelper;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.RelayTaskHandler;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.ulink.cicem.R;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.umeng.socialize.UMShareAPI;

import app.callback.ResultCallback;

import ecm.EcmClient;
import ecm.model.LiveInfo;
import ecm.model.LiveOperator;

import g.f.a.f0;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the video fragment's play-state listener, so each play or pause
 * can refresh the notification while the page is in the background.
 */
@TypeAnnotation
public class LivingAcitivity extends BaseHeadActivity implements LivingVideoFragment.PlayStateListener {
    private static final String TAG = LivingAcitivity.class.getSimpleName();
    @BindView(R.id.living_video_container)
    FrameLayout flLivingVideoContainer;
    @BindView(R.id.living_interactive_container)
    FrameLayout livingInteractiveContainer;
    /**
     * Holds the current player fragment. It stays null until the first stream address arrives, and
     * a new instance replaces it each time showVideoFragment runs.
     */
    private LivingVideoFragment videoFragment;
    /**
     * Holds the address built by parseLiveUrl. An empty result finishes the activity before any
     * fragment is built.
     */
    private String livingUrl;
    private InteractiveFragment interactiveFragment;
    /**
     * Holds the portrait height of the video area, which is a 16:9 frame of the screen width. It
     * stays 0 until setupViews or onConfigurationChanged computes it.
     */
    private int videoHeight;
    private AutoRotateListener screenHelper;
    /**
     * Set only by registerReceivers, so onDestroy checks for null before unregistering it.
     */
    private ScreenOffReceiver screenOffReceiver;
    private NotificationHelper mediaControl;
    /**
     * First set from getLiveDetail, then replaced by every matching LIVE_INFO message from ECM.
     * isLiveActive, the keep-alive timer and the notification all read the latest value.
     */
    private LiveInfo liveInfo;
    /**
     * Holds the live id from the "ulink_confid" extra. It keys every ECM message, the stored guest
     * token and the guest user id.
     */
    private String confId;
    /**
     * True between onResume and onStop. While it is false, play-state changes redraw the
     * notification.
     */
    private boolean resumed;
    /**
     * Set when a join could not be sent because ECM was not connected. The next code-200 status
     * clears it and sends the join.
     */
    private boolean joinPending;
    /**
     * Created only when watch time is recorded. stopWatchTimer cancels it and does not clear the
     * field.
     */
    private Timer keepAliveTimer;
    private LiveControllReceiver liveControlReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_living;
    }

    /**
     * Turns on the rotation listener before any live data exists, so orientation changes can reach
     * onConfigurationChanged. It also wraps the root child of the content view in a
     * ParentTouchDelegate.
     */
    @Override
    public void initView() {
        super.initView();
        screenHelper = new AutoRotateListener(this);
        screenHelper.enable();
        setInterceptTouch(true);
        new ParentTouchDelegate((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }

    @Override
    public void initData() {
        //通过webservice获取直播信息
        confId = getIntent().getStringExtra("ulink_confid");
        // The callback runs after the network request. A cancelled loading dialog, a request
        // failure or an empty body all arrive at onFailure, which shows the message and finishes.
        fetchLiveInfo(confId, new ResultCallback<LiveInfo>() {
            @Override
            public void onSuccess(LiveInfo data) {
                liveInfo = data;
                // For a logged-in user, a non-empty authorized list must contain the user's id. An
                // empty list lets everyone in, and the pre-registration and login flags are
                // ignored on this path.
                if (UserUtils.isLogin()) {//注册用户跳过预注册或登录
                    //如果设置了受限授权名单
                    if (!liveInfo.getAuthorizedList().isEmpty()
                            && !liveInfo.getAuthorizedList().contains(UserUtils.getUserId())) {
                        ToastUtils.showToast(LivingAcitivity.this, "暂无权限观看");
                        finish();
                    } else {
                        // Clearing the stored guest name makes getDisplayName use the account
                        // name.
                        MmkvUtils.putString("live_tmp_user_name", "");//清除上次预注册用户名
                        setupLiveSession();
                        setupViews();
                        //启动计时器
                        startWatchTimer();
                    }
                    return;
                }
                boolean needLogin = false, preRegister = false;
                if (liveInfo.getIsPreRegister() == 1) {
                    preRegister = true;
                }
                if (liveInfo.getIsLoginNeed() == 1) {
                    //需要登录
                    needLogin = true;
                }
                // A guest is sent to login when login is required or when any authorized list
                // exists. The relay task stores the type join_live, the live id and the role
                // before the login page opens, and this activity then finishes.
                if (needLogin || !liveInfo.getAuthorizedList().isEmpty()) {
                    //需要登录
                    Intent intent = new Intent();
                    intent.putExtra("relay_task_type", "join_live");
                    intent.putExtra("relay_task_data", confId);
                    intent.putExtra("ulink_live_user", getLiveUser());
                    RelayTaskHandler.setPendingTask(intent);
                    gotoLogin();
                } else {
                    // Guests of a pre-registration live go through the token check. The watch
                    // timer is started once the registration check succeeds.
                    if (preRegister) {
                        //存在预注册设置，查询本地缓存的token
                        checkLiveToken();
                    } else {
                        setupLiveSession();
                        setupViews();
                        //启动计时器
                        startWatchTimer();
                    }
                }
            }

            @Override
            public void onFailure(UlinkError error) {
                ToastUtils.showToast(LivingAcitivity.this, error.errorMessage);
                finish();
            }
        });
    }

    /**
     * 获取直播信息
     */
    private void fetchLiveInfo(String liveId, ResultCallback<LiveInfo> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveDetail")
                .tag("queryLiveInfoAndJoin")
                .jsonBody(object.toString())
                .needToken(true)
                .type(new TypeToken<Result<LiveInfo>>() {
                }.getType())
                .parser(new ResultParser<Result<LiveInfo>>())
                .build().enqueue(new HttpCallback<Result<LiveInfo>>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(new UlinkError(code, "获取直播信息失败：" + msg));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(LivingAcitivity.this, getString(R.string.loading),
                        "queryLiveInfoAndJoin", new LoadingProgressDialog.LoadingTagCallback() {
                            @Override
                            public void onTagCancelled(String key) {
                                // Cancelling the loading dialog is reported as a failure with code
                                // 0, so initData's onFailure shows "已取消" and finishes.
                                callback.onFailure(new UlinkError(0, "已取消"));
                            }
                        });
            }

            @Override
            public void onSuccess(Result<LiveInfo> response) {
                // Only code 0 with data counts as success. Any other code is passed on with the
                // server message after the "获取直播信息失败：" prefix.
                if (response.getCode() == 0) {
                    // A code of 0 with no data is still a failure, so onSuccess in initData
                    // never receives null.
                    if (response.getData() == null) {
                        callback.onFailure(new UlinkError(0, "直播信息为空"));
                    } else {
                        callback.onSuccess(response.getData());
                    }
                } else {
                    callback.onFailure(new UlinkError(response.getCode(), "获取直播信息失败：" + response.getMessage()));
                }
            }
        });
    }

    /**
     * 获取直播地址
     */
    private void fetchLiveUrl() {
        HttpClient.get().url(Config.getEcmUrl() + "/ecm/terminal/live")
                .tag("queryLiveUrl").needToken(true)
                .build().enqueue(new SimpleCallback() {

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(LivingAcitivity.this, "获取直播地址失败：" + msg);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(LivingAcitivity.this, getString(R.string.loading), "queryLiveUrl");
            }

            @Override
            public void onResponse(String response) {
                // confId supplies the live id in the address, so the address always belongs to the
                // live this page opened.
                livingUrl = parseLiveUrl(
                        response,
                        confId);
                if (TextUtils.isEmpty(livingUrl)) {
                    ToastUtils.showToast(LivingAcitivity.this, "获取直播地址为空！");
                    finish();
                } else {
                    showVideoFragment();
                }
            }
        });
    }

    /**
     * 注册广播接收器，用于监听锁屏事件
     */
    private void registerReceivers() {

        // 注册广播接收器以监听锁屏事件
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Screen-off is a system broadcast, so it is registered without the export flag on every
        // API level.
        registerReceiver(screenOffReceiver, filter);

        liveControlReceiver = new LiveControllReceiver();
        // From API 33 a receiver of app broadcasts must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            // The "LivePlay" filter matches the action of the notification's play button. Marking
            // the receiver not exported limits it to broadcasts from this app.
            registerReceiver(liveControlReceiver, new IntentFilter("LivePlay"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(liveControlReceiver, new IntentFilter("LivePlay"));
        }
    }


    /**
     * ECM加域，进入直播
     */
    private void joinLive(String liveId) {
        JSONObject jsonObject = new JSONObject();
        JSONObject nestedJsonObject = new JSONObject();
        try {
            jsonObject.put("operate", "join_live");
            jsonObject.put("live_id", liveId);

            // 设置 "data" 字段

            nestedJsonObject.put("os_type", "ANDROID");
            nestedJsonObject.put("os_version", "V1.3.0_20250321");
            nestedJsonObject.put("display_name", getDisplayName());
            nestedJsonObject.put("real_location", MmkvUtils.getString("user_location", ""));
            // 根据用户类型动态设置 user_type 和 user_id
            nestedJsonObject.put("user_type", UserUtils.isLogin() ? "ulink" : "live");
            nestedJsonObject.put("user_id", UserUtils.isLogin() ? MmkvUtils.getString("sp_userid", "") : MmkvUtils.getString("live_tmp_user_id_" + liveId, ""));
            nestedJsonObject.put("role", getLiveUser());

            // 将 nested JSONObject 添加到最外层 JSON
            jsonObject.put("data", nestedJsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        EcmClient.getInstance().sendMessage("live-operate", jsonObject.toString());
    }

    /**
     * ECM退域，离开直播
     */
    private void leaveLive(String liveId) {
        JSONObject object = new JSONObject();
        try {
            object.put("operate", "out_live");
            object.put("live_id", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EcmClient.getInstance().sendMessage("live-operate", object.toString());
    }

    /**
     * 向ECM发送live_keepalive
     */
    private void sendKeepAlive(String liveId) {
        JSONObject object = new JSONObject();
        try {
            object.put("operate", "live_keepalive");
            object.put("live_id", liveId);
            object.put("recordWatchTime", getWatchTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EcmClient.getInstance().sendMessage("live-operate", object.toString());
    }

    /**
     * 添加互动界面
     */
    private void addInteractiveFragment(LiveInfo info) {
        if (interactiveFragment == null) {
            interactiveFragment = new InteractiveFragment();
            Bundle data = new Bundle();
            data.putParcelable("live_info", info);
            data.putString("ulink_confid", liveInfo.getId());
            data.putString("ulink_live_user", getLiveUser());
            interactiveFragment.setArguments(data);
            switchFragment(interactiveFragment, R.id.living_interactive_container);
        }
    }

    /**
     * 添加直播视频界面
     */
    private void showVideoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("living_url", livingUrl);
        bundle.putParcelable("live_info", liveInfo);
        bundle.putBoolean("replay_controll_enable", liveInfo.getIsRecordControl() == 1);
        // 移除已添加的旧视频界面
        if (videoFragment != null && videoFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(videoFragment).commit();
        }
        videoFragment = new LivingVideoFragment();
        videoFragment.setArguments(bundle);
        videoFragment.setPlayStateListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.living_video_container, videoFragment).commit();
    }

    /**
     * Restores the portrait layout, with the video at videoHeight above the visible interactive
     * area. videoHeight must already be computed, or the video area gets height 0.
     */
    public void showInteractiveContainer() {
        livingInteractiveContainer.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, videoHeight);
        flLivingVideoContainer.setLayoutParams(params);
    }

    /**
     * In landscape the video fills the whole container and the interactive area is removed from
     * the layout.
     */
    public void hideInteractiveContainer() {
        livingInteractiveContainer.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        flLivingVideoContainer.setLayoutParams(params);
    }

    /**
     * Runs from the "举报" text set in setupViews. It starts MyFlutterBoostActivity with an opaque
     * background and the string "page_chatComplaint".
     */
    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        Intent intent = new FlutterBoostActivity.a(MyFlutterBoostActivity.class)
                .a(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                .c(false)
                .e("page_chatComplaint")
                .b(f0.g().d());
        f0.g().d().startActivity(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        // 弹窗提示退出
        showExitDialog();
    }


    /**
     * Opens the share sheet with the live's URL, subject and sponsor as URL, TITLE and DESC. The
     * share button is shown only when R.bool.living_share is true.
     */
    @Override
    protected void onShareButtonClick() {
        super.onShareButtonClick();
        Bundle bundle = new Bundle();
        bundle.putString("URL", liveInfo.getUrl());
        bundle.putString("TITLE", liveInfo.getSubject());
        bundle.putString("DESC", liveInfo.getSponsor());
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setArguments(bundle);
        shareFragment.show(getSupportFragmentManager(), "ShareFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the UMeng share SDK, which needs it to finish share flows that
        // return through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Landscape hides the title bar and the interactive area. Portrait shows them again and
     * computes videoHeight first if no earlier layout set it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.debug(TAG, "onConfigurationChanged:" + newConfig.getLayoutDirection());
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏，隐藏标题栏和互动界面
            hideTitleBar();
            hideInteractiveContainer();
        } else {
            //竖屏
            showTitleBar();
            if (videoHeight == 0) {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Point point = new Point();
                manager.getDefaultDisplay().getSize(point);
                // For example, a width of 1080 gives 1080 * 9 / 16 = 9720 / 16 = 607 after integer
                // division.
                videoHeight = point.x * 9 / 16;
            }
            showInteractiveContainer();
        }
    }

    /**
     * The timer is cancelled before out_live is sent, so no keep-alive can follow the leave
     * message.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopWatchTimer();
        //向ECM退出直播
        if (isLiveActive()) {
            leaveLive(confId);
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
        if (liveControlReceiver != null) {
            unregisterReceiver(liveControlReceiver);
        }
        if (mediaControl != null) {
            // Id 3 is the same id the NotificationHelper was created with, so this removes the
            // background notification.
            mediaControl.cancel(3);
        }
    }

    /**
     * 接收ECM直播信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveLiveInfo(LiveOperator liveOperator) {
        if (liveOperator.getData() instanceof LiveInfo
                && liveOperator.getOperate() == LiveOperator.OperatorType.LIVE_INFO
                && TextUtils.equals(confId, liveOperator.getLive_id())) {
            liveInfo = (LiveInfo) liveOperator.getData();
            if (videoFragment != null) {
                videoFragment.updateLiveInfo(liveInfo);
            }
            //刷新主题
            setHeadTitle(liveInfo.getSubject());
        }
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    /**
     * 返回键
     */
    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示退出确认弹窗
     */
    public void showExitDialog() {
        NormalDialog normalDialog = new NormalDialog(this);
        normalDialog.setTitle(getString(R.string.prompt))
                .setContent(getString(R.string.confirm_exit_live))
                .setYesOnclickListener(getString(R.string.dialog_confirm), (v, dialog) -> {
                    exitActivity(v, dialog);
                }).setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> {
            dialog.dismiss();
        }).show();
    }

    /**
     * 退出页面
     */
    private void exitActivity(View v, Dialog normalDialog) {

        normalDialog.dismiss();
        finish();
    }


    /**
     * Coming back to the foreground removes the background notification, because the page itself
     * now shows the playback state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        //清除前台通知
        if (mediaControl != null) {
            mediaControl.cancel(3);
        }
    }

    /**
     * resumed is cleared before the notification is built, so later play-state changes keep it
     * current. showScreenOffNotification does nothing while liveInfo is still null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        showScreenOffNotification();
    }

    // 类用于处理广播接收器
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug(TAG, "onReceive: " + intent.getAction());
            // The action is checked even though the filter holds only ACTION_SCREEN_OFF.
            // Screen-off shows the notification even while the page is still resumed.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // 屏幕已关闭
                // 执行相应的操作
                showScreenOffNotification();
            }
        }
    }

    /**
     * ECM连接状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEcmStatus(EcmConnectionState ecmConnectionState) {
        // The subscription is sticky, so the last posted state arrives as soon as the activity
        // registers. Any code other than 200 marks the join as pending, and the next 200 clears
        // the flag and sends join_live once if the live is active.
        if (200 == ecmConnectionState.getCode()) {
            LogUtil.info(TAG, "ECM重连成功");
            LogUtil.debug(TAG, "isp = " + MmkvUtils.getString("isp_name", ""));
            if (joinPending) {
                joinPending = false;
                if (isLiveActive()) {
                    joinLive(confId);
                }
            }
        } else {
            // ECM连接失败
            joinPending = true;
        }
    }

    /**
     * 网络状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChanged(NetworkState state) {
        LogUtil.debug(TAG, "networkChanged:" + JsonUtils.toJson(state));
        if (state.getNewNetState() != -1 && !state.getNewISP().equals(state.getOldISP())) {
            LogUtil.debug(TAG, "直播时，ISP发生变化：" + state.getOldISP() + "-->" + state.getNewISP());
            fetchLiveUrl();
        }
    }

    /**
     * 跳转到登录页
     */
    private void gotoLogin() {
        ToastUtils.showToast(this, "仅允许登录用户观看");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到手机验证码页面
     */
    private void gotoPhoneCode() {
        Intent intent = new Intent(this, PhoneCodeActivity.class);
        intent.putExtra("live_info", liveInfo);
        intent.putExtra("ulink_live_user", getLiveUser());
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到预注册页
     */
    private void gotoPreRegister() {
        Intent intent = new Intent(this, PreRegisterActivity.class);
        intent.putExtra("live_info", liveInfo);
        intent.putExtra("ulink_live_user", getLiveUser());
        startActivity(intent);
        finish();
    }

    /**
     * 启动计时器
     */
    private void startWatchTimer() {
        if (liveInfo.getIsRecordControl() == 1) {
            LogUtil.debug(TAG, "进度条可拖动，不需要统计观看时间");
            return;
        }
        // 定义定时器任务
        TimerTask task = new TimerTask() {
            public void run() {
                // 要执行的任务代码
                sendKeepAlive(confId);
            }
        };

        // 创建 Timer 对象
        keepAliveTimer = new Timer();

        // 启动定时器，初始延迟为0，周期为每5秒
        keepAliveTimer.schedule(task, 0, 5000);
    }

    /**
     * 停止计时器
     */
    private void stopWatchTimer() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
    }

    /**
     * 解析直播地址
     */
    private String parseLiveUrl(String response, String liveId) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            // "domain" is read as a string and parsed again, so both a nested array and an array
            // encoded as a string parse. A missing field gives "", which throws here and returns
            // "".
            JSONArray domainArray = new JSONArray(jsonObject.optString("domain"));
            for (int i = 0; i < domainArray.length(); i++) {
                JSONObject domainObject = domainArray.getJSONObject(i);
                String palt = domainObject.optString("palt");
                String type = domainObject.optString("type");
                String domain = domainObject.optString("url");
                String pre = domainObject.optString("pre");
                String suffix = domainObject.optString("suffix");
                if ("android".equalsIgnoreCase(palt)) {
                    switch (type) {
                        case "rtmp":
                            // The first entry whose palt is "android" and whose type is rtmp, m3u8
                            // or flv wins; entries of other types are skipped. With url "D/", pre
                            // "live/", suffix "_hd" and id "42", rtmp gives "D/live/42_hd", m3u8
                            // gives "D/live/42_hd.m3u8" and flv gives "D/live/42_hd.flv".
                            return domain + pre + liveId + suffix;
                        case "m3u8":
                            return domain + pre + liveId + suffix + ".m3u8";
                        case "flv":
                            return domain + pre + liveId + suffix + ".flv";
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.error(TAG, e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * 查询直播有无预注册，如果无则检查是否登录
     */
    private void checkLiveRegister() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", MmkvUtils.getString("live_token_" + confId, ""));
            object.put("destId", confId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/checkLiveRegister")
                .jsonBody(object.toString())
                .needToken(true)
                .responseClass(Result.class)
                .parser(new ResultParser<Result>())
                .build().enqueue(new HttpCallback<Result>() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(LivingAcitivity.this, msg);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(LivingAcitivity.this, getString(R.string.loading));
            }

            @Override
            public void onSuccess(Result response) {
                MmkvUtils.putString("live_tmp_user_name", response.getMessage());
                if (response.getCode() == 1) {
                    //已进行预注册,连接ECM
                    setupLiveSession();
                    setupViews();
                    //启动计时器
                    startWatchTimer();
                } else {
                    //未进行预注册,进行预注册
                    gotoPreRegister();
                }
            }
        });
    }

    /**
     * 查询本地是否存在token
     */
    private void checkLiveToken() {
        String liveToken = MmkvUtils.getString("live_token_" + confId, "");
        if (liveToken.isEmpty()) {
            //无本地存储Token,进行验证码校验
            gotoPhoneCode();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", liveToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/checkLiveToken")
                    .tag("checkLiveToken")
                    .jsonBody(jsonObject.toString())
                    .needToken(true)
                    .build().enqueue(new SimpleCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.showToast(LivingAcitivity.this, "身份验证失败：" + msg);
                    finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    LoadingProgressDialog.stopLoading();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    LoadingProgressDialog.showLoading(LivingAcitivity.this, getString(R.string.loading), "checkLiveToken");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing code reads as -1, which sends the user to the phone-code page
                        // just like any other non-zero code.
                        int code = object.optInt("code", -1);
                        if (code == 0) {
                            // 请求成功
                            JSONObject data = object.optJSONObject("data");
                            if (data != null) {
                                // The server's new token replaces the stored one before
                                // checkLiveRegister reads it, so the registration check always
                                // sends the refreshed token.
                                String newToken = data.optString("token");
                                // 更新本地存储的Token
                                MmkvUtils.putString("live_token_" + confId, newToken);
                                // 查询预注册状态
                                checkLiveRegister();
                            } else {
                                ToastUtils.showToast(LivingAcitivity.this, "身份验证失败");
                                finish();
                            }
                        } else {
                            // 请求失败，进行验证码校验
                            gotoPhoneCode();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(LivingAcitivity.this, "身份验证失败");
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 获取使用者名称
     */
    private String getDisplayName() {
        if (UserUtils.isLogin()) {
            return UserUtils.getUserName();
        } else {
            String account = "";
            if (TextUtils.isEmpty(MmkvUtils.getString("live_tmp_user_name", ""))) {
                account = MmkvUtils.getString("phone_number", "");
                //用手机号后四位替换游客xxxx
                String displyName = "游客" + (account.length() >= 4 ? account.substring(account.length() - 4) : "");
                return displyName;
            }
            return MmkvUtils.getString("live_tmp_user_name", "");
        }
    }

    /**
     * 获取直播用户类型
     */
    private String getLiveUser() {
        return getIntent().getStringExtra("ulink_live_user");
    }

    /**
     * 获取观看时间
     */
    private int getWatchTime() {
        return videoFragment != null ? videoFragment.getMaxPlayProgress()/1000 : 0;
    }

    /**
     * 启动直播会话，通过ECM加域
     */
    private void setupLiveSession() {
        fetchLiveUrl();
        //判断直播已开始才发送进入直播消息
        if (EcmClient.getInstance().isConnected()) {
            LogUtil.debug(TAG, "isp = " + MmkvUtils.getString("isp_name", ""));
            if (isLiveActive()) {
                joinLive(confId);
            }
        } else {
            joinPending = true;
        }
        //动态注册广播接收器
        registerReceivers();
    }

    /**
     * 初始化UI
     */
    private void setupViews() {
        //初始化头部通用标题布局
        initHeader();
        //初始化右侧操作按钮
        if (getResources().getBoolean(R.bool.living_share)) {
            setShareIcon(R.drawable.ic_share);
            showShareButton();
        } else {
            hideShareButton();
        }
        setRightText("举报");
        showRightText();
        //保持唤醒
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化直播视频及互动界面
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏显示标题栏
            showTitleBar();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            manager.getDefaultDisplay().getSize(point);
            videoHeight = point.x * 9 / 16;
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, videoHeight);
            flLivingVideoContainer.setLayoutParams(params);
        } else {
            hideTitleBar();
        }
        //刷新主题
        setHeadTitle(liveInfo.getSubject());
        addInteractiveFragment(liveInfo);
    }

    /**
     * 是否在直播中、待直播
     */
    private boolean isLiveActive() {
        return liveInfo != null && (liveInfo.getStatus() == 0 || liveInfo.getStatus() == 1 || liveInfo.getStatus() == 10);
    }

    /**
     * 判读播放器是否处于播放态
     */
    private boolean isVideoPlaying() {
        return videoFragment != null ? videoFragment.isPlaying() : false;
    }

    /**
     * 播放状态改变
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // 页面不在前台时，刷新通知栏
        if (!resumed) {
            showScreenOffNotification();
        }
    }

    /**
     * 锁屏通知
     */
    public void showScreenOffNotification() {
        // 发送通知到通知栏
        if (liveInfo == null) {
            return;
        }

        int requestCode = 999;
        Intent intent = new Intent(this, LivingAcitivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_MUTABLE);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_living_screen_off);

        // 设置按钮的点击事件
        // 播放按钮的点击事件
        Intent intentPlay = new Intent("LivePlay");
        // Both the package name extra and the explicit package are this app's, which is what
        // LiveControllReceiver checks before acting.
        intentPlay.putExtra("packageName", getPackageName());
        intentPlay.setPackage(getPackageName());
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 1, intentPlay, PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.iv_play, playPendingIntent);

        // 设置文本内容

        remoteViews.setTextViewText(R.id.tv_meeting_title, liveInfo.getSubject());
        remoteViews.setTextViewText(R.id.tv_meeting_time, liveInfo.getSponsor());

        // 根据播放状态设置相应的图标
        if (isVideoPlaying()) { // 根据实际的播放状态设置图标
            remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_live_pause);
        } else {
            remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_live_play);
        }
        if(mediaControl == null){
            mediaControl = new NotificationHelper(this, 3, "MediaControl");
        }
        mediaControl.notifyWithRemoteViews(remoteViews, pendingIntent, R.mipmap.ic_logo, "会议锁屏通知", false, false, false);
    }

    // 类用于处理广播接收器
    public class LiveControllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug(TAG, "LiveControllReceiver");

            if (intent != null) {
                // 接收到广播后的逻辑处理
                String extras = intent.getStringExtra("packageName");
                if (!getPackageName().equals(extras)) {
                    return;
                }
                if (null != intent.getAction()) {
                    switch (intent.getAction()) {
                        case "LivePlay":
                            // 切换播放状态
                            if (videoFragment != null) {
                                videoFragment.togglePlayPause();
                            }
                            break;
                    }
                }
            }
        }
    }
}
