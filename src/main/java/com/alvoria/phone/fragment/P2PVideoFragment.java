/*
 * Shows a peer-to-peer call across three WebRTC renderers: a small floating view, a main view and
 * a screen view. initData sets their scaling, mirroring and z-order, then hands all three to the
 * RendererListener. Streams are bound through attachStream and detachStream, which keep the bound
 * Stream in the view tag keyed R.id.render_stream. The swap methods read those tags back, so they
 * only move streams bound this way. A plain "small" tag marks a renderer as a floating thumbnail,
 * which can be dragged inside the measured screen size and tapped to swap. Orientation changes
 * resize and reposition all three views.
 */
package com.alvoria.phone.fragment;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alvoria.phone.utils.DensityUtils;
import com.mideto.base.log.LogUtil;
import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.ImmersionBar;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import owt.base.Stream;

public class P2PVideoFragment extends BaseFragment {

    private static final String TAG = P2PVideoFragment.class.getSimpleName();
    /**
     * 通话过程小画面显示View
     */
    @BindView(R.id.small_renderer)
    SurfaceViewRenderer smallRenderer;
    /**
     * 通话过程主流显示View
     */
    @BindView(R.id.full_renderer)
    SurfaceViewRenderer fullRenderer;
    /**
     * 通话过程全屏辅流显示View
     */
    @BindView(R.id.screen_renderer)
    SurfaceViewRenderer screenRenderer;

    private Stream localStream;
    /**
     * swapFullRenderer moves these two between fullRenderer and screenRenderer.
     */
    private Stream remoteStream;
    private Stream screenStream;

    /**
     * Set only in onConfigurationChanged; it picks a 160x90 dp thumbnail in landscape and 90x160
     * dp in portrait.
     */
    private boolean isLandscape;

    /**
     * Shared by both touch listeners and both move methods. moveFullRenderer and the centering
     * runnable use whatever size was last stored here.
     */
    private final Point screenSize = new Point();
    /**
     * Gap between the view's top-left corner and the finger, taken on ACTION_DOWN, so the view
     * follows the finger without jumping to it.
     */
    private float smallTouchOffsetX, smallTouchOffsetY, fullTouchOffsetX, fullTouchOffsetY;

    //是否交换本地视频与远端视频
    private boolean switchSmallAndFull;
    //是否交换主流至全屏
    private boolean isSwapped;

    /**
     * 小画面移动工具
     */
    private final View.OnTouchListener smallTouchListener = new View.OnTouchListener() {
        // Press start time, used on ACTION_UP to tell a tap from a drag.
        private long downTime = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Events from any other view are ignored but still consumed by returning true.
            if (view.getId() != R.id.small_renderer) {
                return true;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();

                    // The display size is read again on each press, so a drag after a rotation is
                    // clamped to the new bounds.
                    activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

                    // For example, a view at x 500 touched at raw x 520 gives an offset of -20, so
                    // moving the finger to 700 places the view at 680.
                    smallTouchOffsetX = view.getX() - motionEvent.getRawX();
                    smallTouchOffsetY = view.getY() - motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = motionEvent.getRawX() + smallTouchOffsetX;
                    float y = motionEvent.getRawY() + smallTouchOffsetY;

                    // Clamps each axis so the whole view stays on screen, e.g. width 270 on a 1080
                    // screen turns x 900 into 810.
                    if ((x + view.getWidth()) > screenSize.x) {
                        x = screenSize.x - view.getWidth();
                    } else if (x < 0) {
                        x = 0;
                    }
                    if ((y + view.getHeight()) > screenSize.y) {
                        y = screenSize.y - view.getHeight();
                    } else if (y < 0) {
                        y = 0;
                    }

                    // A zero duration makes the view jump straight to the position instead of
                    // animating.
                    view.animate().x(x).y(y).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_UP:
                    long curTime = System.currentTimeMillis();
                    // Only elapsed time decides a tap, not distance, so a quick short drag also
                    // counts as a click.
                    if (curTime - downTime < 200) {
                        onSmallRendererClick();
                    }

                    break;
            }
            return true;
        }
    };

    /**
     * 大画面移动工具
     */
    private View.OnTouchListener fullTouchListener = new View.OnTouchListener() {
        // Uses the same drag and 200 ms tap rules as smallTouchListener, with its own offsets. A
        // tap here calls swapFullRenderer.
        private long downTime = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view.getId() != R.id.full_renderer) {
                return true;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();

                    activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

                    fullTouchOffsetX = view.getX() - motionEvent.getRawX();
                    fullTouchOffsetY = view.getY() - motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = motionEvent.getRawX() + fullTouchOffsetX;
                    float y = motionEvent.getRawY() + fullTouchOffsetY;

                    if ((x + view.getWidth()) > screenSize.x) {
                        x = screenSize.x - view.getWidth();
                    } else if (x < 0) {
                        x = 0;
                    }
                    if ((y + view.getHeight()) > screenSize.y) {
                        y = screenSize.y - view.getHeight();
                    } else if (y < 0) {
                        y = 0;
                    }

                    view.animate().x(x).y(y).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_UP:
                    long curTime = System.currentTimeMillis();
                    if (curTime - downTime < 200) {
                        //点击大画面，交换辅流与主流
                        swapFullRenderer();
                    }

                    break;
            }
            return true;
        }
    };

    /**
     * Moves to the top-right corner: dp in from the right edge and dp below ImmersionBar.getStatusBarHeight(this). Uses the
     * last measured screenSize without re-reading it, e.g. 1080 - 270 - 48 = x 762.
     */
    private void moveFullRenderer(ViewGroup.LayoutParams layoutParams, int dp) {
        fullRenderer.animate().x(screenSize.x - layoutParams.width - dp).y(ImmersionBar.getStatusBarHeight(this) + dp).setDuration(300).start();
    }

    /**
     * Unlike moveFullRenderer, it measures the display again before placing the view in the
     * top-right corner.
     */
    private void moveSmallRenderer(ViewGroup.LayoutParams layoutParams, int dp) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);

        smallRenderer.animate().x(screenSize.x - layoutParams.width - dp).y(ImmersionBar.getStatusBarHeight(this) + dp).setDuration(300).start();
    }

    /**
     * 重置小画面布局，并执行移动至右上角
     */
    private void setupSmallRenderer() {
        //重置缩放模式为CENTER_CROP
        smallRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

        // Margin in pixels from the right edge and below the status bar.
        int dp16 = DensityUtils.dpToPx(activity, 16);

        ViewGroup.LayoutParams layoutParams = smallRenderer.getLayoutParams();
        // The thumbnail keeps a 16:9 shape that matches the orientation.
        if (isLandscape) {
            layoutParams.width = DensityUtils.dpToPx(activity, 160);
            layoutParams.height = DensityUtils.dpToPx(activity, 90);
        } else {
            layoutParams.width = DensityUtils.dpToPx(activity, 90);
            layoutParams.height = DensityUtils.dpToPx(activity, 160);
        }

        smallRenderer.setLayoutParams(layoutParams);
        // Posted so the move runs after the new layout params are applied. At density 3 in
        // portrait, the width is 270 and the margin 48, so x = 1080 - 270 - 48 = 762.
        smallRenderer.post(() -> moveSmallRenderer(layoutParams, dp16));

        // The "small" tag allows onSmallRendererClick to act and makes onConfigurationChanged set
        // this view up again.
        smallRenderer.setTag("small");
        smallRenderer.setOnTouchListener(smallTouchListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_p2p;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // Full and small get media-overlay z-order and screenRenderer does not, so their surfaces
        // sit above it.
        fullRenderer.setZOrderMediaOverlay(true);
        smallRenderer.setZOrderMediaOverlay(true);

        // The small view starts mirrored and cropped to fill; full and screen show the whole
        // frame.
        smallRenderer.setMirror(true);
        smallRenderer.setEnableHardwareScaler(true);
        smallRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

        fullRenderer.setEnableHardwareScaler(true);
        fullRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        screenRenderer.setEnableHardwareScaler(true);
        screenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // Only a listener set before this runs gets the renderers; the fourth argument is always
        // null here.
        if (rendererListener != null) {
            rendererListener.onRenderersReady(smallRenderer, fullRenderer, screenRenderer, null);
        }
    }

    /**
     * 显示流
     */
    public void attachStream(Stream stream, SurfaceViewRenderer surfaceViewRenderer) {
        // A null stream or renderer makes this a no-op.
        if (stream == null || surfaceViewRenderer == null) {
            return;
        }
        // The tag is set and stream.a is called only when stream.k() returns true. Otherwise the
        // renderer stays untagged and detachStream will skip it.
        if (stream.k()) {
            surfaceViewRenderer.setTag(R.id.render_stream, stream);
            stream.a(surfaceViewRenderer);
        }
    }

    /**
     * 取消显示流
     */
    public void detachStream(SurfaceViewRenderer surfaceViewRenderer) {
        if (surfaceViewRenderer == null) {
            return;
        }
        // Only a Stream stored by attachStream is handled. The tag is not cleared here, so the
        // next attachStream overwrites it.
        if (surfaceViewRenderer.getTag(R.id.render_stream) instanceof Stream) {
            Stream stream = (Stream) surfaceViewRenderer.getTag(R.id.render_stream);
            if (stream.k()) {
                surfaceViewRenderer.clearImage();
                stream.c(surfaceViewRenderer);
            }
        }
    }

    /**
     * 交换远端画面与辅流画面
     */
    public void swapFullRenderer() {
        // Acts only while the main view is tagged as a thumbnail.
        if (!"small".equals(fullRenderer.getTag())) {
            return;
        }

        // When not swapped, the screen stream goes to the main view and the remote stream to the
        // screen view; the other branch restores them. Each renderer is detached before the next
        // attach, so it never holds two streams.
        if (this.isSwapped) {
            detachStream(fullRenderer);
            attachStream(remoteStream, fullRenderer);

            detachStream(screenRenderer);
            attachStream(screenStream, screenRenderer);
        } else {
            detachStream(fullRenderer);
            attachStream(screenStream, fullRenderer);

            detachStream(screenRenderer);
            attachStream(remoteStream, screenRenderer);
        }

        this.isSwapped = !this.isSwapped;
    }

    /**
     * 在主线程重置小画面
     */
    public void postSetupSmallRenderer() {
        // setupSmallRenderer changes views, so it is routed through runOnMainThread.
        runOnMainThread(this::setupSmallRenderer);
    }

    public void onSmallRendererClick() {
        LogUtil.debug(TAG, "smallRendererClick:" + smallRenderer.getTag() + ", switchSmallAndFull=" + switchSmallAndFull);
        if (!"small".equals(smallRenderer.getTag())) {
            return;
        }

        // Both streams are read first, because attachStream(fullStream, smallRenderer) replaces
        // the small view's tag before smallStream is needed.
        Object smallTagStream = smallRenderer.getTag(R.id.render_stream);
        Object fullTagStream = fullRenderer.getTag(R.id.render_stream);
        Stream smallStream = smallTagStream instanceof Stream ? (Stream) smallTagStream : null;
        Stream fullStream = fullTagStream instanceof Stream ? (Stream) fullTagStream : null;
        // True means the views are already swapped, so this restores a mirrored, cropped small
        // view and an unmirrored, fitted main view. The else branch swaps them, and the mirroring
        // moves with the stream that began in the small view. A null stream leaves its renderer
        // empty after the detach.
        if (switchSmallAndFull) {
            detachStream(smallRenderer);
            smallRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            smallRenderer.setMirror(true);
            attachStream(fullStream, smallRenderer);

            detachStream(fullRenderer);
            fullRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            fullRenderer.setMirror(false);
            attachStream(smallStream, fullRenderer);
        } else {
            detachStream(smallRenderer);
            smallRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            smallRenderer.setMirror(false);
            attachStream(fullStream, smallRenderer);

            detachStream(fullRenderer);
            fullRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            fullRenderer.setMirror(true);
            attachStream(smallStream, fullRenderer);
        }

        this.switchSmallAndFull = !this.switchSmallAndFull;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isLandscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
        // This stored size is what the full-renderer move and centering below read.
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        LogUtil.debug(TAG, "screenSize: " + screenSize.x + "," + screenSize.y + "----view: " + smallRenderer.getX() + ", " + smallRenderer.getY());

        int dp16 = DensityUtils.dpToPx(activity, 16);

        // The small thumbnail is rebuilt at the new orientation's size and corner.
        if ("small".equals(smallRenderer.getTag())) {
            postSetupSmallRenderer();
        }
        // A full renderer used as a thumbnail gets the same sizes as setupSmallRenderer and is
        // moved to the top-right corner.
        if ("small".equals(fullRenderer.getTag())) {
            ViewGroup.LayoutParams layoutParams = fullRenderer.getLayoutParams();
            if (isLandscape) {
                layoutParams.width = DensityUtils.dpToPx(activity, 160);
                layoutParams.height = DensityUtils.dpToPx(activity, 90);
            } else {
                layoutParams.width = DensityUtils.dpToPx(activity, 90);
                layoutParams.height = DensityUtils.dpToPx(activity, 160);
            }
            fullRenderer.setLayoutParams(layoutParams);

            fullRenderer.post(() -> moveFullRenderer(layoutParams, dp16));
        } else {
            // Otherwise the main view fills the height in landscape or the width in portrait,
            // loses its tag, and is centred after layout. For example, on a 1920x1080 screen with
            // width 1440, x = (1920 - 1440) / 2 = 240.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullRenderer.getLayoutParams();
            layoutParams.width = isLandscape ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = isLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT;
            fullRenderer.setLayoutParams(layoutParams);
            fullRenderer.setTag(null);

            fullRenderer.post(new Runnable() {
                @Override
                public void run() {
                    fullRenderer.animate().x((screenSize.x - fullRenderer.getWidth()) / 2f).y((screenSize.y - fullRenderer.getHeight()) / 2f).setDuration(0).start();
                }
            });
        }

        // The screen view uses the same fill rule but is not moved.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screenRenderer.getLayoutParams();
        layoutParams.width = isLandscape ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = isLandscape ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT;
        screenRenderer.setLayoutParams(layoutParams);
    }

    private RendererListener rendererListener;

    public void setRendererListener(RendererListener rendererListener) {
        this.rendererListener = rendererListener;
    }

    /**
     * The call argument is passed as null by initData.
     */
    public interface RendererListener {
        void onRenderersReady(SurfaceViewRenderer small, SurfaceViewRenderer full, SurfaceViewRenderer screen, SurfaceView call);
    }
}
