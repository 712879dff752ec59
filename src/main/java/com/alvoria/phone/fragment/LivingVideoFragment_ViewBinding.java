/*
 * Connects a LivingVideoFragment to the views of its inflated layout with the ButterKnife library.
 * The constructor looks up each view by id under source and stores it in a fragment field. For ten
 * of those views it also installs a click listener that calls a fragment method. unbind undoes all
 * of it, clearing the fragment's view fields and detaching every listener. The binding's own View
 * fields hold the clickable views between those two calls, so the constructor must run before
 * unbind, and unbind works only once.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Implements Unbinder so all of these bindings can be released through a single unbind call.
 */
public class LivingVideoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets this to null, and that is how a second unbind call is
   * detected.
   */
  private LivingVideoFragment target;

  /**
   * Each of these fields keeps one clickable view so unbind can remove the listener set on it; the
   * view bound to fullScreen has no fragment field, so fullScreenView is its only reference.
   */
  private View videoViewClickView;

  private View playView;

  private View strategyView;

  private View playRateView;

  private View lockView;

  private View renderModeView;

  private View orientationView;

  private View refreshView;

  private View exitFullScreenView;

  private View fullScreenView;

  /**
   * Every lookup is required: if an id is absent under source or the view has the wrong type,
   * ButterKnife throws, and the description string names the field or method affected. A layout
   * change that drops one of these ids therefore fails here rather than later as a null field.
   */
  public LivingVideoFragment_ViewBinding(final LivingVideoFragment target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is fetched once as a plain View, then cast
    // for the field and kept untyped for listener removal.
    view = Utils.findRequiredView(source, R.id.video_view, "field 'videoView' and method 'videoViewClick'");
    target.videoView = Utils.castView(view, R.id.video_view, "field 'videoView'", TXCloudVideoView.class);
    videoViewClickView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick; each handler
    // ignores the clicked view and just calls the fragment method on the captured target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'play'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play();
      }
    });
    // Display-only views use findRequiredViewAsType, which combines lookup and cast, and no extra
    // reference is kept because there is no listener to remove.
    target.tvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'tvPlayTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tvTotalTime'", TextView.class);
    target.tvResolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'tvResolution'", TextView.class);
    // Group is a ConstraintLayout helper; the fragment receives the group object, whose visibility
    // setting applies to the views it references.
    target.liveControlls = Utils.findRequiredViewAsType(source, R.id.group_live_controlls, "field 'liveControlls'", Group.class);
    target.vodControlls = Utils.findRequiredViewAsType(source, R.id.group_vod_controlls, "field 'vodControlls'", Group.class);
    view = Utils.findRequiredView(source, R.id.tv_strategy, "field 'tvStrategy' and method 'strategyClick'");
    target.tvStrategy = Utils.castView(view, R.id.tv_strategy, "field 'tvStrategy'", TextView.class);
    strategyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.strategyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_play_rate, "field 'tvPlayRate' and method 'switchPlayRate'");
    target.tvPlayRate = Utils.castView(view, R.id.tv_play_rate, "field 'tvPlayRate'", TextView.class);
    playRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchPlayRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_lock, "field 'icLock' and method 'lockScreen'");
    target.icLock = Utils.castView(view, R.id.iv_lock, "field 'icLock'", ImageView.class);
    lockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lockScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_render_mode, "field 'tvRenderMode' and method 'switchRenderMode'");
    target.tvRenderMode = Utils.castView(view, R.id.tv_render_mode, "field 'tvRenderMode'", TextView.class);
    renderModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchRenderMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_device_orientation, "field 'ivDeviceOrientation' and method 'changeDeviceOrientation'");
    target.ivDeviceOrientation = Utils.castView(view, R.id.iv_device_orientation, "field 'ivDeviceOrientation'", ImageView.class);
    orientationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceOrientation();
      }
    });
    target.tvPlayUrl = Utils.findRequiredViewAsType(source, R.id.tv_play_url, "field 'tvPlayUrl'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_living_loading, "field 'pbLoading'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_refresh, "field 'ivRefresh' and method 'refresh'");
    target.ivRefresh = Utils.castView(view, R.id.iv_refresh, "field 'ivRefresh'", ImageView.class);
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    target.flRefresh = Utils.findRequiredViewAsType(source, R.id.fl_refresh, "field 'flRefresh'", FrameLayout.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvLiveStatusDesc = Utils.findRequiredViewAsType(source, R.id.tv_live_status_desc, "field 'tvLiveStatusDesc'", TextView.class);
    target.coverViews = Utils.findRequiredViewAsType(source, R.id.cover_views, "field 'coverViews'", Group.class);
    view = Utils.findRequiredView(source, R.id.iv_exit_full_screen, "field 'ivExitFullScreen' and method 'exit'");
    target.ivExitFullScreen = Utils.castView(view, R.id.iv_exit_full_screen, "field 'ivExitFullScreen'", ImageView.class);
    exitFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
    target.sbPlay = Utils.findRequiredViewAsType(source, R.id.sb_living_play, "field 'sbPlay'", SeekBar.class);
    target.seekTips = Utils.findRequiredViewAsType(source, R.id.group_seek_tip, "field 'seekTips'", Group.class);
    target.tvSeekTime = Utils.findRequiredViewAsType(source, R.id.tv_seek_time, "field 'tvSeekTime'", TextView.class);
    target.pbSeekProgress = Utils.findRequiredViewAsType(source, R.id.pb_seek_progress, "field 'pbSeekProgress'", ProgressBar.class);
    target.llParentLayout = Utils.findRequiredViewAsType(source, R.id.sb_parent_layout, "field 'llParentLayout'", LinearLayout.class);
    // Only the method is bound for iv_full_screen, so the fragment has no field for this view.
    view = Utils.findRequiredView(source, R.id.iv_full_screen, "method 'fullScreen'");
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullScreen();
      }
    });
  }

  /**
   * Clears the target reference first, then the fragment's view fields, then the listeners, so
   * neither side keeps the other or the old view tree reachable.
   */
  @Override
  public void unbind() {
    LivingVideoFragment target = this.target;
    // A second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields stops the fragment from holding the destroyed views; fragment code that
    // touches them afterwards sees null.
    target.videoView = null;
    target.ivPlay = null;
    target.tvPlayTime = null;
    target.tvTotalTime = null;
    target.tvResolution = null;
    target.liveControlls = null;
    target.vodControlls = null;
    target.tvStrategy = null;
    target.tvPlayRate = null;
    target.icLock = null;
    target.tvRenderMode = null;
    target.ivDeviceOrientation = null;
    target.tvPlayUrl = null;
    target.pbLoading = null;
    target.ivRefresh = null;
    target.flRefresh = null;
    target.ivCover = null;
    target.tvLiveStatusDesc = null;
    target.coverViews = null;
    target.ivExitFullScreen = null;
    target.sbPlay = null;
    target.seekTips = null;
    target.tvSeekTime = null;
    target.pbSeekProgress = null;
    target.llParentLayout = null;

    // Each listener is an anonymous class that captures target, so removing it breaks the path
    // from the view back to the fragment; the stored view is then dropped too.
    videoViewClickView.setOnClickListener(null);
    videoViewClickView = null;
    playView.setOnClickListener(null);
    playView = null;
    strategyView.setOnClickListener(null);
    strategyView = null;
    playRateView.setOnClickListener(null);
    playRateView = null;
    lockView.setOnClickListener(null);
    lockView = null;
    renderModeView.setOnClickListener(null);
    renderModeView = null;
    orientationView.setOnClickListener(null);
    orientationView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
  }
}
