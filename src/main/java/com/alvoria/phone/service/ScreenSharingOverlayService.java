/*
 * Runs a small floating window over other apps while a meeting or screen share is in the
 * background, showing a label and an elapsed-time counter. Sticky MeetingBackgroundModel events
 * update the window while the meeting or sharing state is on; any other state stops the service.
 * Touches drag the window and snap it to the nearer side on release. A quick tap without dragging
 * reopens the matching meeting screen.
 */
package com.alvoria.phone.service;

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

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.SFUMeetingActivity;
import com.alvoria.phone.activity.SipConferenceActivity;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.mideto.base.log.LogUtil;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.cicem.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenSharingOverlayService extends Service {

    private View overlayView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private TextView label;
    private ProgressBar progressBar;
    private Chronometer chronometer;

    private Point screenSize;
    private int statusBarHeight;

    private float downX;
    private float downY;
    private float touchSlop;

    private long downTime;
    private boolean isLongPress;
    private boolean isDragged;
    private MeetingBackgroundModel backgroundModel;

    /**
     * Handles the whole gesture itself and returns true for every action, so the view receives the
     * rest of each touch sequence.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtil.debug("test", "mIsLongTouch: " + isLongPress);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    isDragged = false;

                    overlayView.setBackgroundResource(R.drawable.chat_overlay_bg_full);

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves still within touchSlop of the press point are ignored and do not count
                    // as a drag, so a slightly shaky tap can still open the meeting.
                    if (isTapEvent(event)) {
                        return true;
                    }
                    isDragged = true;
                    // Centers the window under the finger: with rawX 500 and width 200, x becomes
                    // 400; with rawY 800, height 100 and a 60 px status bar, y becomes 690.
                    layoutParams.x = (int) (event.getRawX() - overlayView.getWidth() / 2);
                    layoutParams.y = (int) (event.getRawY() - overlayView.getHeight() / 2 - statusBarHeight);
                    windowManager.updateViewLayout(overlayView, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Every release, tap or drag, snaps the window to one side: on a 1080 px wide
                    // screen an x of 600 goes to the right edge and an x of 300 goes to 0.
                    if (layoutParams.x >= screenSize.x / 2) {
                        layoutParams.x = screenSize.x;
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        overlayView.setBackgroundResource(R.drawable.chat_overlay_bg_right);
                    } else {
                        layoutParams.x = 0;
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        overlayView.setBackgroundResource(R.drawable.chat_overlay_bg_left);
                    }

                    // Measured from ACTION_DOWN. Only a press shorter than 100 ms that did not
                    // drag the window opens the meeting screen.
                    long time = System.currentTimeMillis() - downTime;
                    if (time < 100 && !isDragged) {
                        launchMeetingActivity();
                    }

                    break;
            }
            return true;
        }
    };

    /**
     * Does nothing until a model has arrived; otherwise it starts the screen matching the model's
     * chat type, with FLAG_ACTIVITY_NEW_TASK because a Service context has no task of its own.
     * Only the MCU case also broadcasts StopScreenSharing.
     */
    private void launchMeetingActivity() {
        if (null != backgroundModel) {
            switch (backgroundModel.getVideoChatType()) {
                case ULINK_MCU_CONF:
                    Intent intent = new Intent(this, ConferenceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    Intent intentService = new Intent();
                    intentService.setAction("StopScreenSharing");
                    sendBroadcast(intentService);
                    break;
                case SIP_CONF:
                    Intent sipConferenceActivity = new Intent(this, SipConferenceActivity.class);
                    sipConferenceActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sipConferenceActivity);
                    break;
                case ULINK_SFU_CONF:
                    Intent sfuMeetingActivity = new Intent(this, SFUMeetingActivity.class);
                    sfuMeetingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sfuMeetingActivity);
                    break;
            }
        }

    }

    private void initOverlayView() {
        // Looks up the platform status bar dimension; if it is not found, statusBarHeight stays 0
        // and drag positions are not shifted.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }

        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        screenSize = new Point();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The real size includes system bar areas; onConfigurationChanged reads it again so the
        // snap midpoint follows rotation.
        windowManager.getDefaultDisplay().getRealSize(screenSize);

        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for windows over other apps;
        // older releases fall back to the system error type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        // FLAG_NOT_TOUCH_MODAL lets touches outside the small window reach whatever is beneath it,
        // and the non-focusable flags keep key and input method focus away from the overlay.
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Top-left gravity makes layoutParams.x and y plain offsets from the screen's top-left
        // corner, which the drag and snap math assume.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        layoutParams.windowAnimations = android.R.style.Animation_Toast;

        overlayView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_float_screen_sharing, null);
        label = overlayView.findViewById(R.id.tv_label);
        progressBar = overlayView.findViewById(R.id.pb_meeting_background_progress);
        chronometer = overlayView.findViewById(R.id.chro_chat_time);

        overlayView.setOnTouchListener(touchListener);

        // Adding an overlay window needs the draw-over-other-apps permission; without it the
        // window manager throws here.
        windowManager.addView(overlayView, layoutParams);

    }

    /**
     * True while the finger stays within touchSlop of the ACTION_DOWN point on both axes.
     */
    private boolean isTapEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        return Math.abs(eventX - downX) < touchSlop && Math.abs(eventY - downY) < touchSlop;
    }

    private void showLabel(String text) {
        if (null != label) {
            label.setVisibility(View.VISIBLE);
            label.setText(text);
        }

        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * A time of 0 stops the counter and resets it to read zero. Any other value is taken as a
     * start point on the elapsedRealtime clock, so the counter shows the time passed since then.
     */
    private void updateChronometer(long time) {
        if (null != chronometer) {
            if (time == 0) {
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.setVisibility(View.VISIBLE);
            } else {
                chronometer.setVisibility(View.VISIBLE);
                chronometer.setBase(time);
                chronometer.start();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refreshes the stored size so snapping after a rotation uses the new width.
        windowManager.getDefaultDisplay().getRealSize(screenSize);

        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("land", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("packageName", getPackageName());
        sendBroadcast(intent);
        LogUtil.debug("test", "onConfigurationChanged");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOverlayView();
        // Registered only after the window exists, because the sticky subscriber receives the
        // latest model right away on registration and updates those views.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the sticky model keeps a later start of this service from replaying the old
        // status.
        EventBus.getDefault().removeStickyEvent(MeetingBackgroundModel.class);
        EventBus.getDefault().unregister(this);
        if (null != windowManager && null != overlayView) {
            windowManager.removeView(overlayView);
        }

        super.onDestroy();
    }

    /**
     * Sticky, so a model posted before the service started is still delivered; MAIN keeps view
     * updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMeetingBackgroundStatusChanged(MeetingBackgroundModel model) {

        LogUtil.debug("onMeetingBackgroundStatusChanged", JsonUtils.toJson(model));

        // Kept so a later tap knows which meeting screen to open.
        backgroundModel = model;

        if (model.isMeetingBackground()) {
            showLabel(model.getLabel());
            updateChronometer(model.getTime());
        } else if (model.isSharingBackground()) {
            showLabel(model.getLabel());
            updateChronometer(model.getTime());
        } else {
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }
}
