/*
 * Shows a video call in two renderers: a full-screen one and a small, draggable one on top.
 * setStream sorts streams by type into local, general (remote) and screen-share slots.
 * attachDefaultStreams puts remote full-size and local small; attachRemoteStreams puts the screen
 * share full-size and remote small. swapRenderers exchanges the stream and user-mask state between
 * the renderers; a short tap on the small renderer triggers it. setHidden and setUserMask find
 * whichever renderer holds the relevant stream. The public refresh and show methods defer their
 * work through postToUi.
 */
package com.mideto.cmview.view;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.util.StreamTypeChecker;

import com.mideto.cmview.R;
import com.alvoria.phone.utils.DensityUtils;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRendererWithMask;

import owt.base.Stream;

public class P2PVideoFragment extends BaseFragment {

    private static final String TAG = P2PVideoFragment.class.getSimpleName();
    SurfaceViewRendererWithMask smallRenderer;
    SurfaceViewRendererWithMask fullRenderer;
    /**
     * The offset between the view's origin and the finger is taken on touch-down, so dragging does
     * not snap the view's corner to the finger.
     */
    private float touchOffsetX, touchOffsetY;
    private boolean hidden, landscape;
    private Stream localStream, remoteStream, screenStream;
    private OnRenderersReadyListener readyListener;
    /**
     * Handles dragging and tapping; layoutSmallRenderer attaches it to the small renderer only.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private long lastDownTime = 0;
        int screenWidth = 0;
        int screenHeight = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Touches on any other view are consumed without effect.
            if (view.getId() != R.id.small_renderer) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastDownTime = System.currentTimeMillis();
                    // The screen size is re-read on each touch-down so the bounds follow rotation.
                    screenWidth = DensityUtils.getScreenWidth(activity);
                    screenHeight = DensityUtils.getScreenHeight(activity);
                    touchOffsetX = view.getX() - event.getRawX();
                    touchOffsetY = view.getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX() + touchOffsetX;
                    float y = event.getRawY() + touchOffsetY;
                    // Keeps the view on screen. Example: screen 1080 wide, view 270 wide, raw x
                    // 900 gives 900 + 270 > 1080, so x becomes 810.
                    if (x + view.getWidth() > screenWidth) {
                        x = screenWidth - view.getWidth();
                    } else if (x < 0) {
                        x = 0;
                    }
                    if (y + view.getHeight() > screenHeight) {
                        y = screenHeight - view.getHeight();
                    } else if (y < 0) {
                        y = 0;
                    }
                    // A zero duration makes each move immediate.
                    view.animate().x(x).y(y).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // a short tap swaps the two renderers
                    if (System.currentTimeMillis() - lastDownTime < 200) {
                        swapRenderers();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private void attachDefaultStreams() {
        // The mask flag follows the remote stream as it moves from the small renderer to full
        // screen; the local stream is never masked.
        fullRenderer.showUserMask(smallRenderer.isShowUserMask());
        fullRenderer.attachStream(remoteStream);

        // The small renderer respects the hidden flag only in this default arrangement.
        smallRenderer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        smallRenderer.showUserMask(false);
        smallRenderer.attachStream(localStream);
    }

    private void animateSmallRenderer(ViewGroup.LayoutParams layoutParams, int margin) {
        int screenWidth = DensityUtils.getScreenWidth(activity);
        // Moves to the top-right corner. Example: screen 1080, width 270, margin 48 gives x = 762
        // and y = 48.
        smallRenderer.animate().x(screenWidth - layoutParams.width - margin).y(margin).setDuration(300).start();
    }

    private void layoutSmallRenderer() {
        int margin = DensityUtils.dpToPx(activity, 16);
        ViewGroup.LayoutParams layoutParams = smallRenderer.getLayoutParams();
        // 160x90 dp in landscape, 90x160 dp in portrait.
        if (landscape) {
            layoutParams.width = DensityUtils.dpToPx(activity, 160);
            layoutParams.height = DensityUtils.dpToPx(activity, 90);
        } else {
            layoutParams.width = DensityUtils.dpToPx(activity, 90);
            layoutParams.height = DensityUtils.dpToPx(activity, 160);
        }
        smallRenderer.setLayoutParams(layoutParams);
        // Posted so the animation runs after the new size is applied; the x position uses the
        // params width, not the measured width.
        smallRenderer.post(() -> animateSmallRenderer(layoutParams, margin));
        // Dragging works only after refreshLayout has run at least once.
        smallRenderer.setOnTouchListener(touchListener);
    }

    private void attachRemoteStreams() {
        // Always visible here, since it now shows the remote stream rather than the local one.
        smallRenderer.setVisibility(View.VISIBLE);
        smallRenderer.showUserMask(fullRenderer.isShowUserMask());
        smallRenderer.attachStream(remoteStream);

        fullRenderer.showUserMask(false);
        fullRenderer.attachStream(screenStream);
    }

    public void reattach(SurfaceViewRendererWithMask renderer) {
        renderer.reattachStream();
    }

    public void detach(SurfaceViewRendererWithMask renderer) {
        renderer.detachStream();
    }

    public void refreshStreams() {
        postToUi(() -> this.attachDefaultStreams());
    }

    public void swapRenderers() {
        // All four values are read before either renderer changes, because attachStream replaces
        // the active stream.
        boolean toSmallMask = smallRenderer.isShowUserMask();
        boolean toFullMask = fullRenderer.isShowUserMask();
        Stream toSmallStream = smallRenderer.getActiveStream();
        Stream toFullStream = fullRenderer.getActiveStream();
        smallRenderer.showUserMask(toFullMask);
        smallRenderer.attachStream(toFullStream);
        fullRenderer.showUserMask(toSmallMask);
        fullRenderer.attachStream(toSmallStream);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // When the local stream is full-size, a swap first moves it to the small renderer before
        // hiding. If neither renderer holds it, only the flag is stored for the next
        // attachDefaultStreams.
        if (StreamTypeChecker.isLocalStream(smallRenderer.getActiveStream())) {
            smallRenderer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        } else if (StreamTypeChecker.isLocalStream(fullRenderer.getActiveStream())) {
            swapRenderers();
            smallRenderer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setStream(Stream stream) {
        // A stream of none of the three types is ignored; a later stream of the same type replaces
        // the earlier one.
        if (StreamTypeChecker.isLocalStream(stream)) {
            localStream = stream;
        } else if (StreamTypeChecker.isGeneralStream(stream)) {
            remoteStream = stream;
        } else if (StreamTypeChecker.isScreenShareStream(stream)) {
            screenStream = stream;
        }
    }

    public void setReadyListener(OnRenderersReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void attachLocalStream() {
        smallRenderer.attachStream(localStream);
    }

    public void attachRemoteStream() {
        fullRenderer.attachStream(remoteStream);
    }

    public void setUserMask(boolean show) {
        // The mask goes to whichever renderer shows the general stream; if neither does, nothing
        // changes.
        if (StreamTypeChecker.isGeneralStream(smallRenderer.getActiveStream())) {
            smallRenderer.showUserMask(show);
        } else if (StreamTypeChecker.isGeneralStream(fullRenderer.getActiveStream())) {
            fullRenderer.showUserMask(show);
        }
    }

    public void refreshLayout() {
        postToUi(this::layoutSmallRenderer);
    }

    public void showRemoteStreams() {
        postToUi(this::attachRemoteStreams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // landscape changes only here, so the small renderer keeps its portrait size until a
        // configuration change.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.refreshLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_p2p;
    }

    @Override
    public void initViews() {
        smallRenderer = rootView.findViewById(R.id.small_renderer);
        fullRenderer = rootView.findViewById(R.id.full_renderer);
        fullRenderer.setZOrderMediaOverlay(true);
        smallRenderer.setZOrderMediaOverlay(true);
        // Only the small renderer is mirrored; by default it holds the local stream.
        smallRenderer.setMirror(true);
        smallRenderer.setEnableHardwareScaler(true);
        // FILL crops the small view to its box; the full view uses FIT and letterboxes.
        smallRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        fullRenderer.setEnableHardwareScaler(true);
        fullRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // The listener must be set before initViews runs, or the renderers are never reported.
        if (readyListener != null) {
            readyListener.onRenderersReady(smallRenderer, fullRenderer);
        }
    }

    @Override
    public void initData() {
    }

    public interface OnRenderersReadyListener {
        void onRenderersReady(SurfaceViewRendererWithMask smallRenderer, SurfaceViewRendererWithMask fullRenderer);
    }
}
