/*
 * Plays a live stream or its recorded replay in a Tencent TXLivePlayer and drives the overlay UI
 * around it. Fragment arguments supply the live info, the stream URL and whether seeking is
 * allowed. updateLiveUiByStatus maps the live status either to a cover message or to playback, and
 * for an ended live it fetches fresh details from the server to decide on a replay URL. Player
 * events toggle the loading, refresh and cover views and feed the seek bar, while the isSeeking
 * flag keeps those updates from fighting a user's drag. Controls auto-hide through a single Timer
 * that is reset on each show or drag, and the lock icon freezes them; popups change the buffering
 * strategy and playback rate directly on the player.
 */
package com.alvoria.phone.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import ecm.model.LiveInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingVideoFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

   private static final String TAG = LivingVideoFragment.class.getSimpleName();
   /**
    * Created in initData; play, switchRenderMode, onRateSelected and the strategy handlers use it
    * without a null check, so they rely on initData having run first.
    */
   private TXLivePlayer player;
   @BindView(R.id.video_view)
   TXCloudVideoView videoView;

   @BindView(R.id.cover_views)
   Group coverViews;
   @BindView(R.id.iv_cover)
   ImageView ivCover;
   @BindView(R.id.tv_live_status_desc)
   TextView tvLiveStatusDesc;

   @BindView(R.id.tv_strategy)
   TextView tvStrategy;
   @BindView(R.id.tv_resolution)
   TextView tvResolution;
   @BindView(R.id.tv_play_rate)
   TextView tvPlayRate;
   @BindView(R.id.tv_play_url)
   TextView tvPlayUrl;
   @BindView(R.id.tv_render_mode)
   TextView tvRenderMode;
   /**
    * Toggled by switchRenderMode between the fit-to-resolution and fill-screen modes and pushed to
    * the player on each change.
    */
   private int renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
   @BindView(R.id.iv_exit_full_screen)
   ImageView ivExitFullScreen;
   @BindView(R.id.iv_device_orientation)
   ImageView ivDeviceOrientation;
   @BindView(R.id.group_live_controlls)
   Group liveControlls;
   @BindView(R.id.tv_play_time)
   TextView tvPlayTime;
   @BindView(R.id.tv_total_time)
   TextView tvTotalTime;
   @BindView(R.id.pb_living_loading)
   ProgressBar pbLoading;

   @BindView(R.id.fl_refresh)
   FrameLayout flRefresh;

   @BindView(R.id.sb_living_play)
   SeekBar sbPlay;
   @BindView(R.id.group_vod_controlls)
   Group vodControlls;

   @BindView(R.id.group_seek_tip)
   Group seekTips;
   @BindView(R.id.pb_seek_progress)
   ProgressBar pbSeekProgress;
   @BindView(R.id.tv_seek_time)
   TextView tvSeekTime;
   @BindView(R.id.iv_lock)
   ImageView icLock;

   @BindView(R.id.iv_play)
   ImageView ivPlay;
   @BindView(R.id.iv_refresh)
   ImageView ivRefresh;
   @BindView(R.id.sb_parent_layout)
   LinearLayout llParentLayout;

   /**
    * Holds at most one pending auto-hide, because scheduleHideControls cancels the previous timer
    * before creating a new one.
    */
   private Timer hideTimer;
   private LiveInfo liveInfo;

   /**
    * Set only when an .mp4 URL starts playing and not reset here; once true, every show and hide
    * path also toggles the VOD control group.
    */
   private boolean isVodPlay;
   private String livingUrl;
   /**
    * True between onStartTrackingTouch and onStopTrackingTouch; while set, progress events skip
    * the seek bar so the user's drag position is not overwritten.
    */
   private boolean isSeeking;
   /**
    * When false, seek bar touches are consumed with a toast and the surrounding layout swallows
    * all touches, so the position cannot be changed.
    */
   private boolean replayControlEnabled;
   /**
    * Largest playback position in ms seen in progress events; it only grows, so seeking backwards
    * does not lower it.
    */
   private int maxPlayProgress = 0;
   private PlayStateListener playStateListener;

   /**
    * Notified only by togglePlayPause; play() toggles the player without calling it.
    */
   public interface PlayStateListener {
      void onPlayStateChanged(boolean isPlaying);
   }

   public void setPlayStateListener(PlayStateListener listener) {
      this.playStateListener = listener;
   }

   /**
    * If there are no arguments, liveInfo stays null and updateLiveUiByStatus does nothing beyond
    * its ISP check.
    */
   @Override
   public void initViews() {
      if (getArguments() != null) {
         replayControlEnabled = getArguments().getBoolean("replay_controll_enable");
         liveInfo = getArguments().getParcelable("live_info");
         livingUrl = getArguments().getString("living_url", "");
      }
   }

   /**
    * Builds the player, wires its event and network listeners, applies the default buffering
    * config, then derives the first UI state and starts the auto-hide timer. The player must exist
    * before updateLiveUiByStatus runs, since status 1 only plays when player is non-null, and that
    * call relies on the argument fields read in initViews.
    */
   @Override public void initData() {
      player = new TXLivePlayer(activity);
      player.setPlayerView(videoView);

      player.setRenderMode(renderMode);
      player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);

      player.setPlayListener(new ITXLivePlayListener() {

         @Override
         public void onPlayEvent(int playEvent, Bundle bundle) {
            // Events can still arrive after the fragment is detached; this check stops view
            // updates then.
            if (isAdded()) {
               LogUtil.debug("live", "playEvent=" + playEvent);
               // The branches only toggle the refresh overlay, the loading spinner and the cover,
               // comparing event codes as raw numbers.
               if (playEvent == 2001) {
                  flRefresh.setVisibility(View.GONE);
                  pbLoading.setVisibility(View.GONE);
               } else if (playEvent == 2007) {
                  flRefresh.setVisibility(View.GONE);
                  pbLoading.setVisibility(View.VISIBLE);
               } else if (playEvent == 2014) {
                  flRefresh.setVisibility(View.VISIBLE);
               } else if (playEvent == 2103) {
                  flRefresh.setVisibility(View.GONE);
                  pbLoading.setVisibility(View.VISIBLE);
               } else if (playEvent == 2004) {
                  hideCoverView();
                  flRefresh.setVisibility(View.GONE);
                  pbLoading.setVisibility(View.GONE);
               } else if (playEvent == -2301 || playEvent == 3005) {
                  if (liveInfo != null && liveInfo.getStatus() == 1) {
                     showCoverMessage(getStringSafely(R.string.live_aborted));
                     pbLoading.setVisibility(View.GONE);
                     flRefresh.setVisibility(View.VISIBLE);
                  } else {
                     updateLiveUiByStatus();
                  }
               } else if (playEvent == 2005) {
                  // playback progress
                  int curTime = bundle.getInt("EVT_PLAY_PROGRESS_MS");
                  // Recorded even during a drag so getMaxPlayProgress keeps the furthest point
                  // reached.
                  maxPlayProgress = Math.max(curTime, maxPlayProgress);
                  if (!isSeeking) {
                     int videoDuration = bundle.getInt("EVT_PLAY_DURATION_MS");
                     // All three values are ms: the duration sets the bar's range, the playable
                     // length becomes the secondary progress and the current position the main
                     // progress; a 90000 ms duration gives a 0 to 90000 range.
                     sbPlay.setMax(videoDuration);
                     tvTotalTime.setText(DateUtils.formatDate(videoDuration, "mm:ss"));
                     int seekProgress = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
                     sbPlay.setSecondaryProgress(seekProgress);
                     sbPlay.setProgress(curTime);
                     tvPlayTime.setText(DateUtils.formatDate(curTime, "mm:ss"));
                     LogUtil.debug("LiveVideoFragment", "max=" + videoDuration + ", playable=" + seekProgress + ", progress=" + curTime);
                  }
               }
            }

         }

         @Override
         public void onNetStatus(Bundle status) {
            // Values are read on the callback's thread, and only the view update is posted to the
            // UI thread.
            int videoWidth = status.getInt("VIDEO_WIDTH");
            int videoHeight = status.getInt("VIDEO_HEIGHT");
            if (isAdded()) {
               activity.runOnUiThread(() -> {
                  tvResolution.setText(formatResolution(videoWidth + "x" + videoHeight));
                  tvPlayUrl.setText(status.getString("SERVER_IP"));
               });
            }
         }
      });

      // The cache auto-adjusts between 1 and 5 seconds, and reconnects retry up to 99999 times at
      // 3 second intervals; each strategy handler later replaces this whole config.
      TXLivePlayConfig config = new TXLivePlayConfig();
      config.setAutoAdjustCacheTime(true);
      config.setMinAutoAdjustCacheTime(1);
      config.setMaxAutoAdjustCacheTime(5);
      config.setConnectRetryCount(99999);
      config.setConnectRetryInterval(3);
      player.setConfig(config);
      // Consuming every touch on the cover image stops taps from reaching the video view below
      // while a message is shown.
      ivCover.setOnTouchListener((v, event) -> true);

      updateLiveUiByStatus();

      scheduleHideControls();
      adjustViewMargins();
      sbPlay.setOnSeekBarChangeListener(this);
      // Returns true, consuming the event so the bar does not move, only when replay control is
      // disabled.
      sbPlay.setOnTouchListener((v, event) -> {
         return handleSeekTouch(v, event);
      });
      // Forwards touches near the seek bar to it, at the touched horizontal position
      llParentLayout.setOnTouchListener(new View.OnTouchListener() {
         @Override public boolean onTouch(View v, MotionEvent event) {
            // With replay control off, every touch on the layout is consumed so nothing is
            // forwarded to the seek bar.
            if (!replayControlEnabled) {
               return true;
            }
            Rect rect = new Rect();
            sbPlay.getHitRect(rect);
            // Touches more than 500 px above or below the seek bar's hit rect are returned
            // unhandled.
            if (event.getY() < rect.top - 500 || event.getY() > rect.bottom + 500) {//不位于SeekBar高度之内
               return false;
            }
            // The copy is placed at the bar's vertical middle, and x is the touch minus the bar's
            // left edge, clamped to its width: with left 40 and width 600, touch x 20 gives -20
            // and clamps to 0, touch x 700 gives 660 and clamps to 600.
            float y = rect.top + rect.height() / 2;
            float x = event.getX() - rect.left;
            if (x < 0) {
               x = 0;
            } else if (x > rect.width()) {
               x = rect.width();
            }
            MotionEvent me = MotionEvent.obtain(event.getDownTime(),
                  event.getEventTime(), event.getAction(), x, y,
                  event.getMetaState());
            return sbPlay.onTouchEvent(me);
         }
      });

   }

   /**
    * Blocks touches on the seek bar when replay control is disabled.
    */
   private boolean handleSeekTouch(View view, MotionEvent event) {
      // The toast fires only on the down event, so one drag shows it once, while the return value
      // blocks every event of the gesture.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         if (!replayControlEnabled) {
            ToastUtils.showToast(getActivity(), "很抱歉！该视频不允许拖动进度条");
         }
      }
      return !replayControlEnabled;
   }

   /**
    * Only statuses 0, 1, 2 and 10 are handled; 0 and 2 just show a cover message from their string
    * resources, and any other value leaves the UI unchanged.
    */
   public void updateLiveUiByStatus() {
      LogUtil.debug(TAG, "showLiveUIByStatus: " + MmkvUtils.getString("isp_name", ""));
      // This stored ISP check comes before the liveInfo null check, so its message shows even
      // without live info and stops all status handling.
      if ("isp_live".equals(MmkvUtils.getString("isp_name", ""))) {
         showCoverMessage("内网策略限制，请关闭WIFI，切换到4G/5G接入观看直播。");
         return;
      }

      if (liveInfo == null) return;
      LogUtil.debug(TAG, "更新直播信息：" + JsonUtils.toJson(liveInfo));
      switch (liveInfo.getStatus()) {
         case 0:
            showCoverMessage(getStringSafely(R.string.live_will_start));
            break;
         case 1:
            hideCoverView();

            if (player != null) {
               if (liveInfo.getHasStream() == 1) {
                  // A paused stream is only made visible again, and a stream already playing is
                  // not restarted, so repeated calls do not interrupt playback.
                  if (isPaused()) {
                     videoView.setVisibility(View.VISIBLE);//继续播放
                  } else {//断开重播
                     if (!player.isPlaying()) {
                        LogUtil.debug(TAG, "播放：" + livingUrl);
                        playUrl(livingUrl);
                     }
                  }
               } else {
                  // With no stream, playback stops and the aborted message covers the view.
                  LogUtil.debug(TAG, "没有流，停止播放");
                  player.stopPlay(true);
                  showCoverMessage(getStringSafely(R.string.live_aborted));
               }
            }
            break;
         case 2:
            showCoverMessage(getStringSafely(R.string.live_canceled));
            break;
         case 10:
            // Playback stops before the detail request, since the replay decision uses the
            // server's record fields rather than the cached liveInfo.
            if (player != null) {
               player.stopPlay(true);
            }
            requestLiveDetail(liveInfo.getId(), new HttpCallback<Result<LiveInfo>>() {
               @Override
               public void onSuccess(Result<LiveInfo> result) {
                  if (result.getCode() != 0) {
                     LogUtil.error(TAG, result.getMessage());
                     showCoverMessage(getStringSafely(R.string.live_ended));
                     return;
                  }
                  if (result.getData() == null) {
                     showCoverMessage(getStringSafely(R.string.live_ended));
                     return;
                  }

                  // The fetched data replaces liveInfo, so later calls and the cover image use it.
                  liveInfo = result.getData();
                  // The ended message shows first and is then kept, replaced by a more specific
                  // one, or hidden when a replay starts; a path failing the URL pattern keeps it
                  // and adds only a toast.
                  showCoverMessage(getStringSafely(R.string.live_ended));
                  if (TextUtils.isEmpty(liveInfo.getRecordFilePath())) {
                     showCoverMessage(getStringSafely(R.string.live_ended_no_replay));
                  } else {
                     boolean valid = Patterns.WEB_URL.matcher(liveInfo.getRecordFilePath()).matches();
                     if (valid) {
                        // A replay plays only when the path matches the web URL pattern,
                        // IsRecordPlay is 1 and IsRecordReady is 1.
                        if (liveInfo.getIsRecordPlay() == 1) {
                           if (liveInfo.getIsRecordReady() == 1) {
                              hideCoverView();
                              playUrl(liveInfo.getRecordFilePath());
                           } else {
                              showCoverMessage(getStringSafely(R.string.live_ended_recording_file_not_ready));
                           }
                        } else {
                           showCoverMessage(getStringSafely(R.string.live_ended_no_replay));
                        }
                     } else {
                        ToastUtils.showToast(activity, "回放地址不正确");
                     }

                  }
               }

               @Override
               public void onError(int code, String message) {
                  LogUtil.error(TAG, message);
                  showCoverMessage(getStringSafely(R.string.live_ended));
               }
            });
            break;
      }
   }

   /**
    * Returns early when the bound views are absent; otherwise positions the text, shows the cover
    * group and loads the cover image.
    */
   private void showCoverMessage(String msg) {
      if (coverViews == null) return;
      // The constraint values 0 and -1 are ConstraintLayout's parent id and unset: with the
      // default cover the text is centred on all four sides, otherwise it is pinned only to the
      // parent's top-start corner.
      if (liveInfo != null && liveInfo.getIsDefaultCover() == 1) {
         ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvLiveStatusDesc.getLayoutParams();
         layoutParams.startToStart = 0;
         layoutParams.topToTop = 0;
         layoutParams.endToEnd = 0;
         layoutParams.bottomToBottom = 0;
         tvLiveStatusDesc.setLayoutParams(layoutParams);
      }else {
         ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvLiveStatusDesc.getLayoutParams();
         layoutParams.startToStart = 0;
         layoutParams.topToTop = 0;
         layoutParams.endToEnd = -1;
         layoutParams.bottomToBottom = -1;
         tvLiveStatusDesc.setLayoutParams(layoutParams);
      }

      coverViews.setVisibility(View.VISIBLE);

      tvLiveStatusDesc.setText(msg);
      RequestOptions rqo = new RequestOptions().placeholder(R.mipmap.default_live_video_bg)
            .error(R.mipmap.default_live_video_bg);
      RequestManager glideRequest = Glide.with(ivCover.getContext())
            .applyDefaultRequestOptions(rqo);
      // A failed image load re-centres the text as for the default cover, posting the change
      // through runOnMainThread; returning false from both callbacks lets Glide show the error
      // drawable or the loaded image itself.
      RequestListener coverListener = new RequestListener() {
               private void updateLayoutParams(ConstraintLayout.LayoutParams layoutParams){
                  tvLiveStatusDesc.setLayoutParams(layoutParams);
               }
               @Override
               public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                  ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvLiveStatusDesc.getLayoutParams();
                  layoutParams.startToStart = 0;
                  layoutParams.topToTop = 0;
                  layoutParams.endToEnd = 0;
                  layoutParams.bottomToBottom = 0;
                  runOnMainThread(()->updateLayoutParams(layoutParams));
                  return false;
               }

               @Override
               public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                  return false;
               }


            };
      // With no liveInfo the default background resource is loaded instead of a cover URL.
      glideRequest.load(liveInfo == null ? R.mipmap.default_live_video_bg : liveInfo.getCoverUrl())
            .listener(coverListener)
            .into(ivCover);
   }

   /**
    * Both orientations map to one label: "1280x720" and "720x1280" give "720P"; any other size,
    * such as "854x480", is returned unchanged.
    */
   private String formatResolution(String resolution) {
      switch (resolution) {
         case "1920x1080":
         case "1080x1920":
            return "1080P";
         case "1280x720":
         case "720x1280":
            return "720P";
         default:
            return resolution;
      }
   }

   private void hideCoverView() {
      if (coverViews != null) {
         coverViews.setVisibility(View.GONE);
      }
   }

   /**
    * Pause state lives in the play button's selected flag, which play() and togglePlayPause set to
    * true on pause.
    */
   private boolean isPaused() {
      return ivPlay.isSelected();
   }

   private void showRatePopup() {
      // Every direct child of this layout becomes a rate option with the same click listener;
      // measure(0, 0) gives the popup a height before it is shown.
      ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_rate, null, false);
      PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      root.measure(0, 0);
      View.OnClickListener listener = v -> onRateSelected(popupWindow, v);
      int childCount = root.getChildCount();
      for (int i = 0; i < childCount; i++) {
         View view = root.getChildAt(i);
         view.setOnClickListener(listener);
      }

      popupWindow.setAnimationStyle(R.anim.anim_pop);  //设置弹出动画
      //这些为了点击非PopupWindow区域，PopupWindow会自动消失
      popupWindow.setTouchable(true);
      popupWindow.setTouchInterceptor((v, event) -> false);
      popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
      int verticalOffset = 0;
      // In landscape the popup is shifted up by its own height plus the anchor's, opening above
      // the button; a 200 px popup over a 40 px button gives a y offset of -240, while portrait
      // drops it below.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         verticalOffset = root.getMeasuredHeight() + tvPlayRate.getMeasuredHeight();
      }
      popupWindow.showAsDropDown(tvPlayRate, 0, -verticalOffset);
   }

   private void showStrategyPopup() {
      // Uses the same measure-then-offset placement as the rate popup; the three option listeners
      // are attached after it is shown and each dismisses it.
      View root = LayoutInflater.from(activity).inflate(R.layout.layout_strategy, null, false);
      root.measure(0, 0);
      TextView tvFast = root.findViewById(R.id.tv_speed);
      TextView tvSmooth = root.findViewById(R.id.tv_smooth);
      TextView tvAuto = root.findViewById(R.id.tv_auto);

      PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      popupWindow.setAnimationStyle(R.anim.anim_pop);  //设置弹出动画
      //这些为了点击非PopupWindow区域，PopupWindow会自动消失
      popupWindow.setTouchable(true);
      popupWindow.setTouchInterceptor((v, event) -> false);
      popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
      int verticalOffset = 0;
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         verticalOffset = root.getMeasuredHeight() + tvStrategy.getMeasuredHeight();
      }
      popupWindow.showAsDropDown(tvStrategy, 0, -verticalOffset);
      tvFast.setOnClickListener(v -> onFastStrategySelected(popupWindow, v));
      tvSmooth.setOnClickListener(v -> onSmoothStrategySelected(popupWindow, v));
      tvAuto.setOnClickListener(v -> onAutoStrategySelected(popupWindow, v));

   }

   /**
    * While locked, a tap only shows or hides the lock icon; otherwise it toggles the control
    * groups, starting the auto-hide when showing and cancelling it when hiding, with the exit icon
    * shown only in landscape.
    */
   @OnClick(R.id.video_view)
   public void videoViewClick() {
      if (icLock.isSelected()) {
         icLock.setVisibility(icLock.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      } else {
         if (liveControlls.getVisibility() == View.VISIBLE) {
            cancelHideTimer();
            icLock.setVisibility(View.GONE);
            liveControlls.setVisibility(View.GONE);
            ivExitFullScreen.setVisibility(View.GONE);
            if (isVodPlay) {
               vodControlls.setVisibility(View.GONE);
            }
         } else {
            scheduleHideControls();
            icLock.setVisibility(View.VISIBLE);
            liveControlls.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
               ivExitFullScreen.setVisibility(View.VISIBLE);
            }
            if (isVodPlay) {
               vodControlls.setVisibility(View.VISIBLE);
            }
         }
      }
   }

   /**
    * The task runs after 10000 ms on the Timer's own thread, so the hide is posted to the UI
    * thread and skipped once the fragment is detached.
    */
   private void scheduleHideControls() {
      cancelHideTimer();
      hideTimer = new Timer();
      hideTimer.schedule(new TimerTask() {
         @Override public void run() {
            if (isAdded()) {
               activity.runOnUiThread(LivingVideoFragment.this::hideControls);
            }
         }
      }, 10000);

   }

   /**
    * Also hides the lock icon, so after the timeout a tap on the video view is needed to bring the
    * controls back.
    */
   private void hideControls() {
      ivExitFullScreen.setVisibility(View.GONE);
      liveControlls.setVisibility(View.GONE);
      icLock.setVisibility(View.GONE);
      if (isVodPlay) {
         vodControlls.setVisibility(View.GONE);
      }
   }

   /**
    * Enlarges the touch areas of the small controls through the hosting activity and does nothing
    * under any other host.
    */
   private void adjustViewMargins() {
      if (activity instanceof LivingAcitivity) {
         LivingAcitivity act = (LivingAcitivity) activity;
         act.addTouchDelegateArea(ivExitFullScreen, 50, 10, 50, 30);
         act.addTouchDelegateArea(tvStrategy, 10, 10, 10, 30);
         act.addTouchDelegateArea(tvPlayRate, 10, 10, 10, 30);
         act.addTouchDelegateArea(tvRenderMode, 10, 10, 10, 30);
         act.addTouchDelegateArea(ivDeviceOrientation, 10, 10, 10, 30);
         act.addTouchDelegateArea(icLock, 10, 30, 10, 30);
      }
   }

   /**
    * 获取请求直播详情
    */
   private void requestLiveDetail(String liveId, HttpCallback<Result<LiveInfo>> callback) {
      // The request body is the JSON object {"id": liveId}; the response is parsed into
      // Result<LiveInfo> and handed to the caller's callback.
      JSONObject map = new JSONObject();
      try {
         map.put("id", liveId);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      HttpClient.getInstance()
            .url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveDetail")
            .tag("queryLiveInfoAndJoin")
            .params(map.toString())
            .json(true)
            .resultType(new TypeToken<Result<LiveInfo>>() {}.getType())
            .parser(new ResultParser<>())
            .build()
            .enqueue(callback);
   }

   private void playUrl(String url) {
      if (url.startsWith("rtmp")) {
         player.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
      } else if (url.startsWith("http")) {
         if (url.endsWith(".flv")) {
            player.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
         } else if (url.endsWith(".m3u8")) {
            player.startPlay(url, TXLivePlayer.PLAY_TYPE_VOD_HLS);
         } else if (url.endsWith(".mp4")) {
            // Only MP4 switches the fragment into VOD mode and reveals the VOD controls.
            isVodPlay = true;
            vodControlls.setVisibility(View.VISIBLE);
            player.startPlay(url, TXLivePlayer.PLAY_TYPE_VOD_MP4);
         } else {
            ToastUtils.showToast(activity, getStringSafely(R.string.unsupport_live_type) + url);
         }
      } else {
         ToastUtils.showToast(activity, getStringSafely(R.string.unsupport_live_type) + url);
      }
   }

   @Override public int getLayoutId() {
      return R.layout.fragment_living_video;
   }

   @Override
   public void onDestroy() {
      // The timer is cancelled first so no hide runs against destroyed views; then the player
      // stops and the video view is released before the base class.
      cancelHideTimer();
      if (player != null) {
         player.stopPlay(true);
      }
      if (videoView != null) videoView.onDestroy();
      super.onDestroy();
   }

   private void cancelHideTimer() {
      if (hideTimer != null) {
         hideTimer.cancel();
         hideTimer = null;
      }
   }

   /**
    * Toggles like togglePlayPause but also asks the host, cast to LivingAcitivity, for its
    * screen-off notification, and does not notify playStateListener.
    */
   @OnClick(R.id.iv_play)
   public void play() {
      if (player.isPlaying()) {
         LogUtil.debug(TAG, "暂停播放");
         player.pause();
         ivPlay.setSelected(true);
      } else {
         LogUtil.debug(TAG, "开始播放");
         player.resume();
         ivPlay.setSelected(false);
      }
      ((LivingAcitivity) activity).showScreenOffNotification();
   }

   /**
    * For callers outside the fragment; the selected flag marks pause, and the listener gets the
    * player's state as read after the toggle.
    */
   public void togglePlayPause() {
      if (player != null) {
         if (player.isPlaying()) {
            player.pause();
            ivPlay.setSelected(true);
         } else {
            player.resume();
            ivPlay.setSelected(false);
         }
         if (playStateListener != null) {
            playStateListener.onPlayStateChanged(player.isPlaying());
         }
      }
   }

   @OnClick(R.id.iv_refresh)
   public void refresh() {
      // Pausing and resuming retries the stream; the refresh overlay is hidden at once and a later
      // player event can show it again.
      if (player != null) {
         player.pause();
         player.resume();
         flRefresh.setVisibility(View.GONE);
      }
   }

   @OnClick({ R.id.iv_device_orientation })
   public void changeDeviceOrientation() {
      // Requests the opposite of the current orientation.
      if (activity instanceof LivingAcitivity) {
         LivingAcitivity act = (LivingAcitivity) activity;
         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         } else {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         }
      }
   }

   @OnClick({ R.id.iv_exit_full_screen })
   public void exit() {
      // Only leaves landscape; in portrait the click changes nothing.
      if (activity instanceof LivingAcitivity) {
         LivingAcitivity act = (LivingAcitivity) activity;
         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }
      }
   }

   @OnClick({ R.id.iv_full_screen })
   public void fullScreen() {
      if (activity instanceof LivingAcitivity) {
         LivingAcitivity act = (LivingAcitivity) activity;
         // Besides turning landscape, asks the activity to hide its interactive area.
         act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         // 进入全屏时隐藏互动区域
         act.hideInteractiveContainer();
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Keeps the exit icon consistent with orientation: portrait always hides it, landscape shows
      // it only while the controls are visible.
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
         ivExitFullScreen.setVisibility(View.GONE);
      } else {
         if (liveControlls.getVisibility() == View.VISIBLE) {
            ivExitFullScreen.setVisibility(View.VISIBLE);
         }
      }

   }

   @OnClick({ R.id.tv_strategy })
   public void strategyClick() {

      showStrategyPopup();

   }

   private void onFastStrategySelected(PopupWindow popupWindow, View view) {
      popupWindow.dismiss();
      // A new config replaces the whole current one, so the reconnect settings are set again; here
      // the cache is fixed at 1 s for low delay.
      TXLivePlayConfig config = new TXLivePlayConfig();
      config.setAutoAdjustCacheTime(true);
      config.setMinAutoAdjustCacheTime(1f);
      config.setMaxAutoAdjustCacheTime(1f);
      config.setConnectRetryCount(99999);
      config.setConnectRetryInterval(3);
      player.setConfig(config);
      tvStrategy.setText("极速");
   }

   private void onSmoothStrategySelected(PopupWindow popupWindow, View view) {
      popupWindow.dismiss();
      // Smooth turns auto-adjust off with a fixed 5 second cache, keeping the same reconnect
      // settings.
      TXLivePlayConfig config = new TXLivePlayConfig();
      config.setAutoAdjustCacheTime(false);
      config.setMinAutoAdjustCacheTime(5f);
      config.setMaxAutoAdjustCacheTime(5f);
      config.setConnectRetryCount(99999);
      config.setConnectRetryInterval(3);
      player.setConfig(config);
      tvStrategy.setText("流畅");
   }

   private void onAutoStrategySelected(PopupWindow popupWindow, View view) {
      popupWindow.dismiss();
      // Restores the same 1 to 5 second range that initData applies.
      TXLivePlayConfig config = new TXLivePlayConfig();
      config.setAutoAdjustCacheTime(true);
      config.setMinAutoAdjustCacheTime(1f);
      config.setMaxAutoAdjustCacheTime(5f);
      config.setConnectRetryCount(99999);
      config.setConnectRetryInterval(3);
      player.setConfig(config);
      tvStrategy.setText("自动");
   }

   @OnClick(R.id.tv_play_rate)
   public void switchPlayRate() {

      showRatePopup();
   }

   @OnClick(R.id.tv_render_mode)
   public void switchRenderMode() {
      // Flips between the two modes and their labels, applying the new mode to the player
      // immediately.
      if (renderMode == TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION) {
         renderMode = TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
         tvRenderMode.setText(R.string.render_fill);
      } else {
         renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
         tvRenderMode.setText(R.string.render_adjust);
      }
      player.setRenderMode(renderMode);
   }

   private void onRateSelected(PopupWindow popupWindow, View view) {
      // Any child id not listed keeps rate 1; the label prints the float, so 1 shows as "1.0X" and
      // 2 as "2.0X".
      float rate = 1;
      switch (view.getId()) {
         case R.id.tv_rate_0_5:
            rate = 0.5f;
            break;
         case R.id.tv_rate_1_25:
            rate = 1.25f;
            break;
         case R.id.tv_rate_1_5:
            rate = 1.5f;
            break;
         case R.id.tv_rate_2_0:
            rate = 2f;
            break;
      }
      player.setRate(rate);
      popupWindow.dismiss();
      tvPlayRate.setText(rate + "X");
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags update the seek tip, mirroring the position and duration into its text and
      // progress bar.
      if (fromUser) {
         seekTips.setVisibility(View.VISIBLE);
         int maxProgress = seekBar.getMax();
         tvSeekTime.setText(DateUtils.formatDate(progress, "mm:ss") + "/" + DateUtils.formatDate(maxProgress, "mm:ss"));
         pbSeekProgress.setMax(maxProgress);
         pbSeekProgress.setProgress(progress);
      }
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
      isSeeking = true;
      // Cancelling the hide keeps the controls on screen for the whole drag.
      cancelHideTimer();
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      seekTips.setVisibility(View.GONE);
      isSeeking = false;
      scheduleHideControls();
      if (player != null) {
         // Seek bar values are ms and seek takes seconds, so integer division drops the remainder:
         // 65432 ms seeks to 65 s. A fresh auto-hide starts after the drag.
         player.seek(seekBar.getProgress() / 1000);
      }

      LogUtil.debug("LiveVideoFragment", "onStopTrackingTouch=" + seekBar.getProgress());
   }

   public boolean isPlaying() {
      // Returns false while the player is not yet created.
      return player != null && player.isPlaying();
   }

   public int getMaxPlayProgress() {
      return maxPlayProgress;
   }

   @OnClick({ R.id.iv_lock })
   public void lockScreen() {
      // Locking hides the controls but leaves the lock icon visible so it can be tapped again;
      // unlocking restores them, with the exit icon only in landscape. The selected flag is the
      // lock state that videoViewClick reads.
      if (icLock.isSelected()) {
         icLock.setVisibility(View.VISIBLE);
         liveControlls.setVisibility(View.VISIBLE);
         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivExitFullScreen.setVisibility(View.VISIBLE);
         }
         if (isVodPlay) {
            vodControlls.setVisibility(View.VISIBLE);
         }
         icLock.setSelected(false);
      } else {
         liveControlls.setVisibility(View.GONE);
         ivExitFullScreen.setVisibility(View.GONE);
         if (isVodPlay) {
            vodControlls.setVisibility(View.GONE);
         }
         icLock.setSelected(true);
      }
   }

   public void updateLiveInfo(LiveInfo mLiveInfo) {
      // Replaces the live info and redraws, so a status change from the host can start, stop or
      // replay playback.
      liveInfo = mLiveInfo;
      updateLiveUiByStatus();
   }
}
