/*
 * Keeps a floating overlay window on screen during screen sharing. onCreate posts a foreground
 * notification, adds a draggable window with a remote-video renderer, a status label and a call
 * timer, then subscribes to EventBus. onStartCommand starts the share from a media projection
 * intent and stops the service if the share fails. Sticky CallInfo events refresh the window:
 * video calls get status, timer and a remote stream, audio calls get status and timer, and any
 * other state stops the service. Dragging moves the window, release snaps it to the nearer side,
 * and a short press opens the P2P call screen.
 */
package com.mideto.cmview.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.CallManager;
import app.callback.ResultCallback;
import app.res.id.DrawableIds;
import app.res.id.LayoutRes;
import app.res.id.ViewIds;

import cm.model.UlinkError;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.cmview.core.CallInfo;

import app.conference.VideoSourceProvider;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRendererWithMask;

import owt.base.Stream;
import owt.base.d0;

/**
 * 屏幕共享窗口
 */

public class ScreenSharingOverlayService extends Service {

    /**
     * Latest CallInfo delivered through EventBus; it stays null until the first event, and
     * openMeetingActivity does nothing while it is null.
     */
    private CallInfo meetingStatus;

    /**
     * Only P2P calls lead anywhere. NEW_TASK is needed to start an activity from a Service
     * context, and SINGLE_TOP reuses the call screen when it is already on top.
     */
    private void openMeetingActivity() {
        if (meetingStatus != null) {
            switch (meetingStatus.getChatType()) {
                case P2P:
                    Intent chatIntent = new Intent(this, P2PCallActivity.class);
                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chatIntent);
                    break;
                default:
                    break;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private void addOverlayView() {
        // The status bar height is looked up by its system resource name. If the lookup fails it
        // stays 0, and drag positions then get no vertical correction.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Touch slop is the system's distance a finger may move before it counts as a drag; isTap
        // compares against it.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        screenSize = new Point();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // getRealSize includes the system bars, and its width is the midpoint reference for
        // snapping on release.
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        // From O on, app overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    , PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                    , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    , PixelFormat.TRANSLUCENT);
        }
        // NOT_TOUCH_MODAL lets touches outside the small window reach the apps below.
        // NOT_FOCUSABLE keeps key input and the keyboard with those apps.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // START|TOP gravity makes x and y offsets from the top-left corner, which the drag and
        // snap arithmetic relies on.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;

        // With a null parent the XML root's layout params are dropped, so the WRAP_CONTENT sizes
        // set above decide the window size.
        overlayView = LayoutInflater.from(
                getApplicationContext()).inflate(LayoutRes.layout_float_screen_sharing, null);
        statusLabel = overlayView.findViewById(ViewIds.tv_label);
        progressBar = overlayView.findViewById(ViewIds.pb_meeting_background_progress);
        elapsedTimer = overlayView.findViewById(ViewIds.chro_chat_time);
        remoteRenderer = overlayView.findViewById(ViewIds.svr_remote);
        // The renderer shares the EGL context from VideoSourceProvider and must be initialized
        // before attachRemoteStream hands it a stream.
        remoteRenderer.init(VideoSourceProvider.getInstance().getEglBaseContext(), null);
        remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        remoteRenderer.setEnableHardwareScaler(true);


        overlayView.setOnTouchListener(touchListener);
        // The window is added here and removed in onDestroy.
        windowManager.addView(overlayView, layoutParams);
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View overlayView;
    private Point screenSize;
    private int statusBarHeight;
    private float touchDownX;
    private float touchDownY;
    private float touchSlop;
    private long touchDownTime;
    private SurfaceViewRendererWithMask remoteRenderer;
    private TextView statusLabel;
    private ProgressBar progressBar;
    private Chronometer elapsedTimer;

    /**
     * Treats a press under 100 ms as a tap and any movement beyond touch slop as a drag. Every
     * event is consumed.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // getX/getY are relative to the overlay; they are kept only so isTap can
                    // measure movement from the press point.
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    touchDownTime = System.currentTimeMillis();
                    overlayView.setBackgroundResource(DrawableIds.chat_overlay_bg_full);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Snapping compares x with half the screen width: on a 1080-pixel-wide screen,
                    // x = 600 moves to 1080 with the right-edge background, and x = 300 moves to 0
                    // with the left one.
                    if (layoutParams.x >= screenSize.x / 2) {
                        layoutParams.x = screenSize.x;
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        overlayView.setBackgroundResource(DrawableIds.chat_overlay_bg_right);
                    } else {
                        layoutParams.x = 0;
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        overlayView.setBackgroundResource(DrawableIds.chat_overlay_bg_left);
                    }
                    // Whether the press was a tap is decided only by its duration, so even a fast
                    // drag under 100 ms opens the call screen after snapping.
                    long cost = System.currentTimeMillis() - touchDownTime;
                    if (cost < 100) {
                        openMeetingActivity();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves still within touch slop of the press point are ignored, so finger
                    // jitter does not move the window.
                    if (isTap(event)) { // turn off dragging if movement is "tap"(system defined)
                        return true;
                    } else { // otherwise this is dragging, move the view around
                        // The window is centred on the finger: rawX 500 with width 200 gives x =
                        // 400, and rawY 800 with height 300 and a 60-pixel status bar gives y =
                        // 590.
                        layoutParams.x = (int) (event.getRawX() - (overlayView.getWidth() / 2));
                        layoutParams.y = (int) (event.getRawY() - (overlayView.getHeight() / 2) - statusBarHeight);
                        windowManager.updateViewLayout(overlayView, layoutParams);
                    }
                    break;
                default:
                    return true;
            }
            return true;
        }
    };

    private boolean isTap(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Both axes must stay under the slop; moving past it on either one starts a drag.
        if (Math.abs(x - touchDownX) < touchSlop && Math.abs(y - touchDownY) < touchSlop) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters. The notification comes first, then the window. Registering last means
        // the sticky CallInfo, delivered during register, finds the views already in place.
        startForegroundNotification();
        addOverlayView();
        EventBus.getDefault().register(this);
    }

    /**
     * The same id is used for startForeground and for cancel in onDestroy.
     */
    private static final int NOTIFICATION_ID = 999;

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the app uid as text, as in NotificationHelper, here created with
            // low importance and the name "ULink Service".
            String channelId = String.valueOf(getApplicationInfo().uid);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId,
                    "ULink Service",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            //获取一个Notification构造器
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(DrawableIds.ic_mobile_screen_sharing)
                    .setContentTitle("屏幕共享");
            Notification notification = builder.build();
            // This notification keeps the service in the foreground; before O no foreground
            // notification is posted.
            startForeground(NOTIFICATION_ID, notification);
            LogUtils.log("sharelog", "发送startForeground通知");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size is reread after rotation so snapping uses the new width.
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        // Other components hear of the orientation change through the "onConfigurationChanged"
        // action. The "land" extra is true in landscape, and the package name tells which app sent
        // it.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("land", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("packageName", getPackageName());
        sendBroadcast(intent);
        LogUtils.log("test", "onConfigurationChanged");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent; then no share is started.
        Intent mediaProjectionIntent = intent != null ? intent.getParcelableExtra("ProjectionIntent") : null;
        if (mediaProjectionIntent != null) {
            CallManager.getInstance().getSession().startScreenShare(mediaProjectionIntent, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {

                }

                @Override
                public void onFailure(UlinkError error) {
                    // Nothing is shared, so the overlay that stands for the share goes.
                    LogUtils.error("sharelog", "屏幕共享失败：" + error.errorMessage);
                    stopSelf();
                }
            });
        }

        // The superclass result is returned, so the service uses the default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The sticky CallInfo is removed so that a later instance of this service does not receive
        // a stale state when it registers.
        EventBus.getDefault().removeStickyEvent(CallInfo.class);
        EventBus.getDefault().unregister(this);
        if (windowManager != null && overlayView != null) {
            windowManager.removeView(overlayView);
        }
        // The renderer is released after the window is removed, freeing the resources taken by
        // init.
        remoteRenderer.release();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMeetingBackgroundStatusChanged(CallInfo meetingStatus) {
        LogUtils.log("onMeetingBackgroundStatusChanged", JsonUtils.toJson(meetingStatus));
        this.meetingStatus = meetingStatus;
        if (meetingStatus.isVideo()) {
            showStatus(meetingStatus.getCallId());
            updateTimer(meetingStatus.getCallTime());
            // Video calls also get the streams from CallManager so the overlay can show one of
            // them.
            attachRemoteStream(CallManager.getInstance().getStreams());
        } else if (meetingStatus.isAudio()) {
            showStatus(meetingStatus.getCallId());
            updateTimer(meetingStatus.getCallTime());
        } else {
            // A CallInfo that is neither video nor audio ends the overlay by stopping the service.
            stopSelf();
        }
    }


    /**
     * Shows only the first stream of the list, or hides the renderer when the list is null or
     * empty.
     */
    private void attachRemoteStream(List<Stream> streams) {
        if (streams == null || streams.isEmpty()) {
            remoteRenderer.post(new Runnable() {
                @Override
                public void run() {
                    remoteRenderer.setVisibility(View.GONE);
                }
            });
        } else {
            LogUtils.log("sharelog", "远端视频数：" + streams.size());
            Stream stream = streams.get(0);
            if (stream instanceof d0) {
                ((d0) stream).p(new d0.a() {
                    @Override
                    public void a() {
                        List<Stream> streams = CallManager.getInstance().getStreams();
                        if (streams != null) {
                            streams.remove(stream);
                            attachRemoteStream(streams);
                        }
                    }

                    @Override
                    public void d() {
                    }
                });
            }
            // The visibility change goes through post onto the renderer's UI queue, while
            // attachStream below runs at once.
            remoteRenderer.post(new Runnable() {
                @Override
                public void run() {
                    remoteRenderer.setVisibility(View.VISIBLE);
                }
            });
            remoteRenderer.attachStream(stream);
        }
    }

    /**
     * The label shows whatever text it is given (callers pass the call id), and the progress bar
     * is hidden once any status arrives.
     */
    private void showStatus(String status) {
        if (statusLabel != null) {
            statusLabel.setVisibility(View.VISIBLE);
            statusLabel.setText(status);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A start time of 0 stops the timer and resets it to 00:00. Otherwise the Chronometer counts
     * from the given base against SystemClock.elapsedRealtime, so a base of 5000 with
     * elapsedRealtime at 65000 shows 01:00.
     */
    private void updateTimer(long startTime) {
        if (elapsedTimer != null) {
            if (startTime == 0) {
                elapsedTimer.stop();
                elapsedTimer.setBase(SystemClock.elapsedRealtime());
                elapsedTimer.setVisibility(View.VISIBLE);
            } else {
                elapsedTimer.setVisibility(View.VISIBLE);
                elapsedTimer.setBase(startTime);//开始记时时间/毫秒
                elapsedTimer.start();
            }
        }
    }

}
