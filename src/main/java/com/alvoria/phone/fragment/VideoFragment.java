/*
 * Shows a large and a small WebRTC video surface for a conference screen, chooses which stream
 * each one draws, and overlays a watermark and per-direction statistics. Streams arrive through
 * bindStream, which remembers the last local, remote and screen stream by type, tags the renderer
 * with its stream and posts the visible attach to the main thread. switchSmallAndFull and the
 * screen-sharing methods reuse those remembered streams to swap the two surfaces. The
 * render_stream tag on each renderer is the shared state that detach, restore and the screen check
 * all read. setEglBase, setListener and setBannerHeight need to run before initData, which
 * initialises both renderers, wires touch and click handling and places the small window.
 */
package com.alvoria.phone.fragment;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.SipConferenceActivity;
import com.alvoria.phone.model.WaterMarkConfig;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.DensityUtils;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.UserUtils;
import com.alvoria.phone.view.floating.FloatingStatsView;
import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.ImmersionBar;

import app.bridge.SipConferenceConnection;

import java.math.BigInteger;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.SurfaceViewRendererWithWaterMark;

import owt.base.Stream;
import owt.base.w;
import owt.conference.h1;
import owt.conference.i1;

public class VideoFragment extends BaseFragment {

    private static final String TAG = "VideoFragment";

    /**
     * Large surface; its render_stream tag decides whether the watermark logic treats it as
     * showing a shared screen.
     */
    @BindView(R.id.full_renderer)
     SurfaceViewRendererWithWaterMark fullRenderer;
    /**
     * Small surface; initData puts it in the media-overlay Z order so it draws above the full
     * renderer.
     */
    @BindView(R.id.small_renderer)
     SurfaceViewRenderer smallRenderer;
    /**
     * The wrapper, not the renderer, is what gets dragged and animated, so all position maths uses
     * the wrapper's size.
     */
    @BindView(R.id.fl_small_renderer_wrapper)
     FrameLayout smallRendererWrapper;
    @BindView(R.id.sv_stats)
     ScrollView svStats;
    @BindView(R.id.btn_stats_close)
     Button btnStatsClose;
    @BindView(R.id.ll_content_recv_stats)
     LinearLayout llContentRecvStats;
    @BindView(R.id.ll_recv_stats)
     LinearLayout llRecvStats;
    @BindView(R.id.ll_sent_stats)
     LinearLayout llSentStats;

    @BindView(R.id.tv_stats_content_bitrate)
    TextView tvStatsContentBitrate;
    @BindView(R.id.tv_stats_content_delay)
    TextView tvStatsContentDelay;
    @BindView(R.id.tv_stats_content_encoder)
    TextView tvStatsContentEncoder;
    @BindView(R.id.tv_stats_content_fps)
    TextView tvStatsContentFps;
    @BindView(R.id.tv_stats_content_jitter)
    TextView tvStatsContentJitter;
    @BindView(R.id.tv_stats_content_loserate)
    TextView getTvStatsContentLoserate;
    @BindView(R.id.tv_stats_content_res)
    TextView tvStatsContentRes;
    @BindView(R.id.tv_stats_inbound_bitrate)
    TextView tvStatsInboundBitrate;
    @BindView(R.id.tv_stats_inbound_delay)
    TextView tvStatsInboundDelay;
    @BindView(R.id.tv_stats_inbound_encoder)
    TextView tvStatsInboundEncoder;
    @BindView(R.id.tv_stats_inbound_fps)
    TextView tvStatsInboundFps;
    @BindView(R.id.tv_stats_inbound_jitter)
    TextView tvStatsInboundJitter;
    @BindView(R.id.tv_stats_inbound_loserate)
    TextView tvStatsInboundLoserate;
    @BindView(R.id.tv_stats_inbound_res)
    TextView tvStatsInboundRes;
    @BindView(R.id.tv_stats_outbound_bitrate)
    TextView tvStatsOutboundBitrate;
    @BindView(R.id.tv_stats_outbound_delay)
    TextView tvStatsOutboundDelay;
    @BindView(R.id.tv_stats_outbound_encoder)
    TextView tvStatsOutboundEncoder;
    @BindView(R.id.tv_stats_outbound_fps)
    TextView tvStatsOutboundFps;
    @BindView(R.id.tv_stats_outbound_jitter)
    TextView tvStatsOutboundJitter;
    @BindView(R.id.tv_stats_outbound_loserate)
    TextView tvStatsOutboundLoseRate;
    @BindView(R.id.tv_stats_outbound_res)
    TextView tvStatsOutboundRes;

    @BindView(R.id.layout_audio_mode)
    ConstraintLayout layoutAudioMode;
    @BindView(R.id.tv_user_head)
    TextView tvUserHead;
    @BindView(R.id.tv_user_displayname)
    TextView tvUserDisplayname;

    /**
     * May stay null; every call site checks it before use.
     */
    private VideoFragmentListener listener;
    /**
     * Supplies the GL context for both renderers; if it is still null when initData runs, neither
     * renderer is initialised. onDestroy releases its surface.
     */
    private EglBase eglBase;
    private FloatingStatsView statsOverlay;
    /**
     * Set on the first ACTION_MOVE; nothing in this class sets it back to false.
     */
    private boolean dragged = false;
    /**
     * Together with needMainWatermark, picks which of the three cases applyWaterMark uses; with
     * both false the watermark state is left unchanged.
     */
    private boolean needSlideWatermark;
    private boolean needMainWatermark;
    /**
     * Pixel offset from the top; the small window is placed this far plus a 16 dp margin down from
     * the top edge.
     */
    private float bannerHeight;
    /**
     * Difference between the view position and the finger's raw position at ACTION_DOWN, so during
     * a drag the grab point stays under the finger.
     */
    private float touchOffsetY;
    private float touchOffsetX;
    private boolean switched;//是否切换过
    /**
     * Volatile because it is written by the screen-sharing calls and read when switching, which
     * can happen on different threads.
     */
    private volatile boolean screenSharing;
    /**
     * Updated by bindStream on every attach of a stream of type w, so switchSmallAndFull always
     * reuses the latest one.
     */
    private Stream localStream;
    private Stream remoteStream;
    private Stream remoteScreenStream;
    /**
     * Reused buffer that getSize fills before each drag and each small-window layout pass; it is
     * the bound for clamping.
     */
    private final Point screenSize = new Point();

    public interface VideoFragmentListener {
        void onFullRendererClick();

        void bindRenderers(SurfaceViewRenderer small, SurfaceViewRenderer full);

        void onScreenSharingChanged(boolean needRefreshParticipantList, boolean shouldRevertLayout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void initViews() {
        // A missing key defaults to true; with no arguments bundle at all, both flags keep their
        // false default.
        if (getArguments() != null) {
            needSlideWatermark = getArguments().getBoolean("need_slide_watermark", true);
            needMainWatermark = getArguments().getBoolean("need_main_watermark", true);
        }
        // A stored config whose isShow() is true clears both flags, so applyWaterMark will then
        // leave the watermark unchanged.
        WaterMarkConfig config = MmkvUtils.getParcelable("watermark_config", WaterMarkConfig.class);
        if(config!=null && (config.isShow())){
            needSlideWatermark = false;
            needMainWatermark = false;
        }
        // False because nothing is attached yet, so the full renderer is not assumed to be a
        // shared screen.
        refreshWaterMark(false);
    }

    /**
     * Display name followed by today's date in yyyy-MM-dd form, separated by one space.
     */
    private String buildWaterMarkText() {
        return String.format("%s %s", UserUtils.getDisplayName(),
                DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
    }

    /**
     * Time of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    private long lastTouchTime;
    /**
     * Returns true for every event so the wrapper keeps receiving the whole gesture, including
     * MOVE and UP.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchTime = System.currentTimeMillis();
                    // Screen size is read at every touch start so the clamp bounds follow
                    // rotation.
                    activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
                    touchOffsetX = v.getX() - event.getRawX();
                    touchOffsetY = v.getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap only counts when the wrapper's first child is visible.
                    if (smallRendererWrapper.getChildCount() > 0 && smallRendererWrapper.getChildAt(0).getVisibility() == View.VISIBLE) {
                        // Under 200 ms between down and up counts as a tap, even if the finger
                        // moved a little in between.
                        if (System.currentTimeMillis() - lastTouchTime < 200) {
                            // The swap path depends on the hosting activity; any other activity
                            // ignores the tap.
                            if (activity instanceof ConferenceActivity) {
                                switchSmallAndFull();
                            } else if (activity instanceof SipConferenceActivity) {
                                SipConferenceConnection.getInstance().switchVideoViews();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragged = true;
                    float x = event.getRawX() + touchOffsetX;
                    float y = event.getRawY() + touchOffsetY;
                    // Clamps the window inside the screen, e.g. on a 1080 px wide screen with a
                    // 270 px wide view, a computed x of 900 gives 900 + 270 = 1170 > 1080, so x
                    // becomes 810.
                    if (v.getWidth() + x > screenSize.x) {
                        x = screenSize.x - v.getWidth();
                    } else if (x < 0) {
                        x = 0;
                    }
                    if (v.getHeight() + y > screenSize.y) {
                        y = screenSize.y - v.getHeight();
                    } else if (y < 0) {
                        y = 0;
                    }
                    // Zero duration makes the view follow the finger without lag.
                    v.animate().x(x).y(y).setDuration(0).start();
                    break;
            }
            return true;
        }
    };

    /**
     * Same as bindStream with the renderer left visible.
     */
    public void attachStream(Stream stream, SurfaceViewRenderer renderer) {
        bindStream(stream, renderer, false);
    }

    /**
     * Does nothing for a null renderer; a null stream still detaches whatever the renderer was
     * showing.
     */
    public void bindStream(Stream stream, SurfaceViewRenderer renderer, boolean isAudioOnly) {
        if (renderer == null) {
            return;
        }
        // Stops the previous stream from drawing into this renderer before a new one is attached.
        detachRenderer(renderer);
        if (stream instanceof w) {
            // The mirror preference applies only to w streams; i1 streams always render
            // unmirrored.
            boolean needMirror = MmkvUtils.getBoolean("preview_mirror", false);
            LogUtil.debug(TAG, "设置localStream，mirror：" + needMirror);
            localStream = stream;
            renderer.setMirror(needMirror);
        } else if (stream instanceof i1) {
            // Which field an i1 stream lands in depends only on isScreenStream, not on the
            // renderer it goes to.
            if (isScreenStream((i1) stream)) {
                LogUtil.debug(TAG, "设置remoteScreenStream");
                remoteScreenStream = stream;
            } else {
                LogUtil.debug(TAG, "设置remoteStream");
                remoteStream = stream;
            }
            renderer.setMirror(false);
        }
        // A stream of another type is not recorded in any field but is still attached.
        attachVideoInternal(stream, renderer, isAudioOnly);
    }

    public void attachVideoInternal(final Stream stream, final SurfaceViewRenderer renderer, boolean isAudioOnly) {
        // Returns early when k() is false, leaving the renderer detached with its image cleared.
        if (stream == null || !stream.k() || renderer == null) {
            return;
        }
        LogUtil.debug(TAG, "attachVideoInternal");
        // The tag is set at once, before the posted work runs, so isFullRendererScreenStream
        // called right after sees the new stream.
        renderer.setTag(R.id.render_stream, stream);
        runOnMainThread(() -> {
            renderer.clearImage();
            // Audio-only mode hides the surface but still calls a(renderer) below.
            renderer.setVisibility(isAudioOnly ? View.GONE : View.VISIBLE);
            stream.a(renderer);
        });
    }

    public void detachRenderer(SurfaceViewRenderer renderer) {
        // The tag is left in place after detaching, so restoreRenderer can later use the same
        // stream again.
        if (renderer == null || !(renderer.getTag(R.id.render_stream) instanceof Stream)) {
            return;
        }
        Stream stream = (Stream) renderer.getTag(R.id.render_stream);
        // c(renderer) and clearImage are skipped when k() returns false.
        if (stream.k()) {
            stream.c(renderer);
            renderer.clearImage();
        }
    }

    private boolean isFullRendererScreenStream() {
        // Reads the tag rather than the stream fields, so it reflects what is really on the large
        // surface.
        Object fullRendererTag = fullRenderer.getTag(R.id.render_stream);
        if (fullRendererTag instanceof i1) {
            return isScreenStream((i1) fullRendererTag);
        }
        return false;
    }

    private boolean isScreenStream(i1 remoteStream) {
        // A stream counts as a screen if either check matches; isScreenCastStream is evaluated
        // first.
        return isScreenCastStream(remoteStream) || isSlideOrSipScreen(remoteStream);
    }

    private boolean isSlideOrSipScreen(i1 remoteStream) {
        if (remoteStream != null) {
            String externalSource = remoteStream.l();
            // Checked before the h1 test, so any i1 whose l() contains "slide" matches even when
            // it is also an h1.
            if (externalSource.contains("slide")) {
                LogUtil.debug(TAG, "是slide");
                return true;
            } else if (remoteStream instanceof h1) {
                h1 sipStream = (h1) remoteStream;
                LogUtil.debug(TAG, "是sipscreen: " + "sipscreen".equals(sipStream.l));
                // For h1 streams the field l must equal "sipscreen" exactly.
                return "sipscreen".equals(sipStream.l);
            }
        }
        return false;
    }

    private boolean isScreenCastStream(i1 remoteStream) {
        if (remoteStream != null) {
            // Checks the source info first, then falls back to a "type" entry of "screen-cast" in
            // the map returned by h().
            if (remoteStream.i().a == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST) {
                LogUtil.debug(TAG, "是SCREEN_CAST");
                return true;
            } else {
                if (remoteStream.h() != null
                        && "screen-cast".equals(remoteStream.h().get("type"))) {
                    LogUtil.debug(TAG, "是screen-cast");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 恢复renderer要显示的视频流
     */
    public void restoreRenderer(SurfaceViewRenderer renderer) {
        if (renderer == null || !(renderer.getTag(R.id.render_stream) instanceof Stream)) {
            return;
        }
        Stream stream = (Stream) renderer.getTag(R.id.render_stream);
        if (stream.k()) {
            stream.a(renderer);
        }
    }

    /**
     * Only ever hides the group chosen by the two flags; showStats is what makes a group visible
     * again.
     */
    public void setStatsVisibility(boolean isSentStats, boolean isContentRecvStats) {
        runOnMainThread(() -> {
            hideStatsPanel(isSentStats, isContentRecvStats);
        });
    }

    public void setEglBase(EglBase eglBase) {
        this.eglBase = eglBase;
    }

    public boolean isDragged() {
        return dragged;
    }

    public boolean isSwitched() {
        return switched;//是否切换过
    }

    /**
     * 更新小窗
     */
    public void updateSmallRendererLayout() {
        // Returns when the fragment is not added, since activity and resources are needed for the
        // measurements below.
        if (!this.isAdded()) {
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        int margin = DensityUtils.dpToPx(activity, 16f);
        int orientation = getResources().getConfiguration().orientation;
        final ViewGroup.LayoutParams params = smallRendererWrapper.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = DensityUtils.dpToPx(activity, 90f);
            params.height = DensityUtils.dpToPx(activity, 160f);
            // The animation is posted to the main thread and reads screenSize and bannerHeight
            // when it runs.
            runOnMainThread(() -> animateSmallRendererRight(params, margin));
        } else {
            params.width = DensityUtils.dpToPx(activity, 160f);
            params.height = DensityUtils.dpToPx(activity, 90f);
            runOnMainThread(() -> animateSmallRendererBottom(margin, params));
        }
    }

    /**
     * Moves only vertically; the current x is kept.
     */
    public void moveSmallRendererY(int y) {
        if (smallRendererWrapper != null) {
            smallRendererWrapper.animate().y(y).setDuration(300).start();
        }
    }

    private void animateSmallRendererRight(ViewGroup.LayoutParams params, int margin) {
        smallRendererWrapper.animate()
                .x(screenSize.x - params.width - margin).y(bannerHeight + margin).setDuration(300).start();
    }

    private void animateSmallRendererBottom(int margin, ViewGroup.LayoutParams params) {
        smallRendererWrapper.animate()
                .x(margin).y(screenSize.y - params.height - margin).setDuration(300).start();
    }

    @OnClick(R.id.btn_stats_close)
    public void onCloseStatsClick() {
        // Only a ConferenceActivity host reacts; other hosts ignore the button.
        if (activity instanceof ConferenceActivity) {
            ((ConferenceActivity) activity).setupStatsCollector();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewGroup.LayoutParams layoutParams = fullRenderer.getLayoutParams();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
        }
        dismissStatsOverlay();
        updateSmallRendererLayout();
    }

    @Override
    public void onDestroy() {
        // Renderers are not released here; only the shared EGL surface is.
        super.onDestroy();
        if (eglBase != null) {
            eglBase.releaseSurface();
        }
    }

    /**
     * Puts the local screen stream in the small window and the remote screen stream in the large
     * one.
     */
    public void startScreenSharing(i1 localScreenStream, i1 remoteScreenStream) {
        // Set before attaching so that a later switchSmallAndFull uses the screen-sharing pairs.
        screenSharing = true;
        attachStream(localScreenStream, smallRenderer);
        // Both calls go through bindStream, so when both streams are screen streams this second
        // call decides what remoteScreenStream holds.
        attachStream(remoteScreenStream, fullRenderer);
        updateSmallRendererLayout();
        if (listener != null) {
            listener.onScreenSharingChanged(true, false);
        }
        // True because the large surface is expected to show the shared screen.
        refreshWaterMark(true);
    }

    /**
     * Restores the normal pairing: local stream small, remote stream large.
     */
    public void stopScreenSharing(w localStream, i1 remoteStream, boolean hideSmallVideo) {
        screenSharing = false;
        // hideSmallVideo is passed as the audio-only flag, so true hides the small surface while
        // still attaching it.
        bindStream(localStream, smallRenderer, hideSmallVideo);
        attachStream(remoteStream, fullRenderer);
        updateSmallRendererLayout();
        if (listener != null) {
            listener.onScreenSharingChanged(false, true);
        }
        // False because the large surface now shows the remote camera.
        refreshWaterMark(false);
    }

    public void setBannerHeight(float bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public void setListener(VideoFragmentListener listener) {
        this.listener = listener;
    }

    public void setLocalStream(Stream localStream) {
        this.localStream = localStream;
    }

    /**
     * Toggles the scroll view and its close button together.
     */
    public void setStatsPanelVisible(boolean visible) {
        svStats.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnStatsClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 大小窗口切换显示
     */
    public void switchSmallAndFull() {
        LogUtil.debug(TAG, "screenSharing:" + screenSharing + ", switchSmallAndFull=" + switched);
        // Null streams are only logged; attaching a null detaches the renderer and leaves it
        // empty.
        if (localStream == null) {
            LogUtil.error(TAG, "localStream is null");
        }
        if (remoteStream == null) {
            LogUtil.error(TAG, "remoteStream is null");
        }
        if (remoteScreenStream == null) {
            LogUtil.error(TAG, "remoteScreenStream is null");
        }
        if (switched) {
            attachStream(screenSharing ? remoteStream : localStream, smallRenderer);
            attachStream(screenSharing ? remoteScreenStream : remoteStream, fullRenderer);
        } else {
            attachStream(screenSharing ? remoteScreenStream : remoteStream, smallRenderer);
            attachStream(screenSharing ? remoteStream : localStream, fullRenderer);
        }
        switched = !switched;
        // Reads the tags just set by attachStream, so the result matches the new layout.
        boolean isFullScreenSharing = isFullRendererScreenStream();
        LogUtil.debug(TAG, "共享画面全屏显示：" + isFullScreenSharing);
        refreshWaterMark(isFullScreenSharing);
        // Outside screen sharing the listener is not told about a swap.
        if (listener != null && screenSharing) {
            listener.onScreenSharingChanged(isFullScreenSharing, !isFullScreenSharing);
        }
    }

    @Override
    public void initData() {
        if (eglBase != null) {
            fullRenderer.init(eglBase.getEglBaseContext(), null);
            fullRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            fullRenderer.setEnableHardwareScaler(true);
            fullRenderer.setOnClickListener(this::onRendererClick);
            // Sets the watermark text once here; setWaterMarkName replaces it later.
            fullRenderer.setWaterMarkContent(buildWaterMarkText());
            smallRenderer.init(eglBase.getEglBaseContext(), null);
            smallRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            smallRenderer.setEnableHardwareScaler(true);
            // Without the overlay Z order the small surface could be drawn underneath the full
            // one.
            smallRenderer.setZOrderMediaOverlay(true);
            // The listener goes on the wrapper, so dragging moves the whole small window.
            smallRendererWrapper.setOnTouchListener(touchListener);
            smallRenderer.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {

                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                    // Any change of the small surface's size or format re-runs the layout so the
                    // window stays in its corner.
                    updateSmallRendererLayout();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                }
            });
        }
        if (listener != null) {
            // Called even when eglBase was null, in which case the listener receives uninitialised
            // renderers.
            listener.bindRenderers(smallRenderer, fullRenderer);
        }
        ViewGroup rootView = this.rootView.findViewById(R.id.parent);
        // The floating stats view is anchored to the full renderer inside the view with id parent.
        statsOverlay = FloatingStatsView.create(activity, rootView, fullRenderer);
        statsOverlay.setShown(true);

        // Keep the stats panel clear of the status bar and the close button clear of the navigation bar
        int topPadding = ImmersionBar.getStatusBarHeight(this);
        int buttomPadding = ImmersionBar.getNavigationBarHeight(this);
        LinearLayout.LayoutParams statsLayoutParams = (LinearLayout.LayoutParams) llSentStats.getLayoutParams();
        statsLayoutParams.topMargin = topPadding;
        llSentStats.setLayoutParams(statsLayoutParams);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnStatsClose.getLayoutParams();
        layoutParams.bottomMargin = buttomPadding;
        btnStatsClose.setLayoutParams(layoutParams);

        LogUtil.debug("test", "bannerHeight: " + bannerHeight);
        // Initial vertical place: banner height plus the same 16 dp margin used by
        // updateSmallRendererLayout.
        moveSmallRendererY((int) (bannerHeight + DensityUtils.dpToPx(activity, 16f)));
    }

    /**
     * Cumulative counters from the previous report, one set per direction, so each delta is taken
     * against the same stream's last sample. They start at zero, so the first report's delta is
     * the whole total so far.
     */
    private BigInteger lastSentBytes = BigInteger.valueOf(0);
    private BigInteger lastReceivedBytes = BigInteger.valueOf(0);
    private BigInteger lastContentReceivedBytes = BigInteger.valueOf(0);
    private long lastSentFrames = 0;
    private long lastReceivedFrames = 0;
    private long lastContentReceivedFrames = 0;

    /**
     * Scans the report once: rtp entries for the chosen direction give the codec id and byte
     * delta, video track entries give resolution and frame delta, then the codec entry gives the
     * MIME type. If several entries match, the last one read wins.
     */
    public void updateStats(RTCStatsReport report, boolean isSentStats, boolean isContentRecvStats) {
        String codecId = null;
        String mimeType = "";
        long frameWidth = 0;
        long frameHeight = 0;
        long framesPerSecond = 0;
        long bytesPerSecond = 0;
        for (RTCStats stats : report.getStatsMap().values()) {
            // The direction is chosen by isSentStats alone; isContentRecvStats only selects which
            // receive counter is used.
            if (stats.getType().equals(isSentStats ? "outbound-rtp" : "inbound-rtp")) {
                Map<String, Object> statMembers = stats.getMembers();
                if (statMembers.get("mediaType").equals("video")) {
                    codecId = (String) statMembers.get("codecId");
                    if (isSentStats) {
                        BigInteger sentBytes = (BigInteger) statMembers.get("bytesSent");
                        bytesPerSecond = sentBytes.longValue() - lastSentBytes.longValue();
                        lastSentBytes = sentBytes;
                    } else if (!isContentRecvStats) {
                        BigInteger receivedBytes = (BigInteger) statMembers.get("bytesReceived");
                        bytesPerSecond = receivedBytes.longValue() - lastReceivedBytes.longValue();
                        lastReceivedBytes = receivedBytes;
                    } else {
                        BigInteger receivedBytes = (BigInteger) statMembers.get("bytesReceived");
                        bytesPerSecond = receivedBytes.longValue() - lastContentReceivedBytes.longValue();
                        lastContentReceivedBytes = receivedBytes;
                    }
                }
            }
            // Track entries are not filtered by direction, so resolution comes from any video
            // track in the report.
            if ("track".equals(stats.getType())) {
                Map<String, Object> statMembers = stats.getMembers();
                if ("video".equals(statMembers.get("kind"))) {
                    frameWidth = (Long) statMembers.get("frameWidth");
                    frameHeight = (Long) statMembers.get("frameHeight");
                    // A missing frame counter leaves framesPerSecond at zero and the stored
                    // counter unchanged.
                    if (isSentStats && statMembers.get("framesSent") != null) {
                        Long framesSent = (Long) statMembers.get("framesSent");
                        framesPerSecond = framesSent - lastSentFrames;
                        lastSentFrames = framesSent;
                    } else if (!isSentStats && !isContentRecvStats && statMembers.get("framesReceived") != null) {
                        Long framesReceived = (Long) statMembers.get("framesReceived");
                        framesPerSecond = framesReceived - lastReceivedFrames;
                        lastReceivedFrames = framesReceived;
                    } else if (!isSentStats && isContentRecvStats && statMembers.get("framesReceived") != null) {
                        Long framesReceived = (Long) statMembers.get("framesReceived");
                        framesPerSecond = framesReceived - lastContentReceivedFrames;
                        lastContentReceivedFrames = framesReceived;
                    }
                }
            }
        }
        // mimeType stays empty when no video rtp entry was found.
        if (codecId != null) {
            RTCStats rtcStats = report.getStatsMap().get(codecId);
            mimeType = (String) rtcStats.getMembers().get("mimeType");
        }

        // The divisor treats the byte delta as covering five seconds, e.g. 625000 bytes becomes
        // 625000 * 8 / 5000 = 1000 kbps.
        final String bitrate = bytesPerSecond * 8 / 5000 + "kbps";
        final String mimeTypeCopy = mimeType;
        final String res = frameWidth + "x" + frameHeight;
        // Same five-second window, e.g. a delta of 150 frames shows as 30.
        final String fps = framesPerSecond / 5 + "";
        runOnMainThread(() -> showStats(isSentStats, bitrate, mimeTypeCopy, res, fps, isContentRecvStats));
    }

    /**
     * Posts to the main thread because the renderer's watermark is a view change.
     */
    private void refreshWaterMark(boolean shouldShowSlideMark) {
        runOnMainThread(() -> {
            applyWaterMark(shouldShowSlideMark);
        });
    }

    /**
     * Both flags show the watermark always; main only shows it when the large surface is not a
     * screen; slide only shows it when it is; neither leaves it as it was.
     */
    private void applyWaterMark(boolean shouldShowSlideMark) {
        if (needMainWatermark && needSlideWatermark) {
            fullRenderer.showWaterMark(true);
        } else if (needMainWatermark) {
            fullRenderer.showWaterMark(!shouldShowSlideMark);
        } else if (needSlideWatermark) {
            fullRenderer.showWaterMark(shouldShowSlideMark);
        }
    }

    /**
     * Runs on the main thread; also makes the chosen group visible, undoing an earlier
     * hideStatsPanel.
     */
    private void showStats(boolean isSentStats, String bitrate, String encoder, String res, String fps, boolean isContentRecvStats) {
        if (isSentStats) {
            llSentStats.setVisibility(View.VISIBLE);
            tvStatsOutboundBitrate.setText(bitrate);
            tvStatsOutboundEncoder.setText(encoder);
            tvStatsOutboundRes.setText(res);
            tvStatsOutboundFps.setText(fps);
        } else {
            if (!isContentRecvStats) {
                llRecvStats.setVisibility(View.VISIBLE);
                tvStatsInboundBitrate.setText(bitrate);
                tvStatsInboundEncoder.setText(encoder);
                tvStatsInboundRes.setText(res);
                tvStatsInboundFps.setText(fps);
            } else {
                llContentRecvStats.setVisibility(View.VISIBLE);
                tvStatsContentBitrate.setText(bitrate);
                tvStatsContentEncoder.setText(encoder);
                tvStatsContentRes.setText(res);
                tvStatsContentFps.setText(fps);
            }
        }
    }

    private void hideStatsPanel(boolean isSentStats, boolean isContentRecvStats) {
        if (isSentStats) {
            llSentStats.setVisibility(View.GONE);
        } else {
            if (!isContentRecvStats) {
                llRecvStats.setVisibility(View.GONE);
            } else {
                llContentRecvStats.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null until initData has created the overlay.
     */
    private void dismissStatsOverlay() {
        if (statsOverlay != null) {
            statsOverlay.dismiss();
        }
    }

    /**
     * Click on the full renderer is forwarded; without a listener it does nothing.
     */
    private void onRendererClick(View view) {
        if (this.listener != null) {
            this.listener.onFullRendererClick();
        }
    }

    public void setWaterMarkName(String name) {
        //修改水印名字后时间一起更新
        fullRenderer.setWaterMarkContent(String.format("%s %s", name,
                DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")));
        // Rechecks the large surface so the watermark rule matches what is currently on screen.
        refreshWaterMark(isFullRendererScreenStream());
    }
}
