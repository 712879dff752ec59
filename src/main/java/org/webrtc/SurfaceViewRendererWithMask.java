/*
 * Wraps a WebRTC SurfaceViewRenderer in a FrameLayout together with a UserMask overlay that shows
 * a user's name and initials over the video area. attachStream binds a Stream to the renderer,
 * detachStream unbinds it, and reattachStream binds it again, with activeStream kept in between.
 * showUserMask adds or removes the overlay and sizes it for either a small window or a full-screen
 * view. shrink animates position and scale and adapts the overlay to match. The remaining setters
 * and init pass straight through to the inner renderer.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alvoria.phone.utils.DensityUtils;

import owt.base.Stream;

public class SurfaceViewRendererWithMask extends FrameLayout {

    private static final String TAG = SurfaceViewRendererWithMask.class.getSimpleName();

    /**
     * Stream currently bound to the renderer; detachStream leaves it set so reattachStream can
     * bind it again.
     */
    private Stream activeStream;

    /**
     * Created once in initView but added as a child only while showUserMask(true) is in effect.
     */
    private UserMask mask;

    private SurfaceViewRenderer renderer;

    private boolean showUserMask;

    /**
     * Raw screen coordinates of the previous pointer event; handleMove measures each move from
     * here.
     */
    private float startX;
    private float startY;
    /**
     * Wall-clock time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private long lastDownTime;

    private RendererClickListener listener;

    public SurfaceViewRendererWithMask(Context context) {
        super(context);
        initView();
    }

    public SurfaceViewRendererWithMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SurfaceViewRendererWithMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Moves the view by the pointer's raw delta since the last event and clamps it to limits
     * derived from the screen size and the scaled view size. It reports a tap to the listener when
     * the finger lifts within 200 ms of touching down.
     */
    private boolean handleMove(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float distanceX = event.getRawX() - startX;
                float distanceY = event.getRawY() - startY;
                float newX = getX() + distanceX;
                float newY = getY() + distanceY;
                int width = (int) (getWidth() * getScaleX());
                int height = (int) (getHeight() * getScaleY());
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int sWidth = dm.widthPixels;
                int sHeight = dm.heightPixels;
                // Limits are shifted by half the gap between scaled width and screen width. With a
                // 1080 px screen and a 360 px scaled width, minWidth = -360 and maxWidth = 720, so
                // newX is clamped to the range -360..360.
                float maxWidth = sWidth + ((width - sWidth)/2f);
                float minWidth = (width - sWidth)/2f;
                if (newX < minWidth) {
                    newX = minWidth;
                } else if (newX + width > maxWidth) {
                    newX = maxWidth - width;
                }
                // Same clamp vertically, using the screen height and the scaled height.
                float maxHeight = sHeight + ((height - sHeight)/2f);
                float minHeight = (height - sHeight)/2f;
                if (newY < minHeight) {
                    newY = minHeight;
                } else if (newY + height > maxHeight) {
                    newY = maxHeight - height;
                }
                setX(newX);
                setY(newY);
                // Resetting the reference point makes the next move add only its own delta, not
                // the whole distance from touch-down.
                startX = event.getRawX();
                startY = event.getRawY();
                return true;
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                startX = event.getRawX();
                startY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap shorter than 200 ms notifies the listener, and the event is still returned
                // as unhandled.
                if (System.currentTimeMillis() - lastDownTime < 200) {
                    if (listener != null) {
                        listener.onClick(this);
                    }
                }
                break;
        }
        return false;
    }

    private void initView() {
        // Only the renderer is added here; showUserMask attaches the mask on demand.
        renderer = new SurfaceViewRenderer(getContext());
        mask = new UserMask(getContext());
        addView(renderer);
    }

    /**
     * Unbinds the renderer from the previous stream, clearing its last image so it does not stay
     * on screen, then binds the new stream. Each step runs only when k() returns true on that
     * stream, and passing null just unbinds.
     */
    public void attachStream(Stream stream){
        if (activeStream != null && activeStream.k()){
            renderer.clearImage();
            activeStream.c(renderer);
        }
        activeStream = stream;
        if (activeStream != null && activeStream.k()){
            activeStream.a(renderer);
        }
    }

    /**
     * Unlike attachStream(null), this keeps activeStream so the same stream can be reattached
     * later.
     */
    public void detachStream(){
        if (activeStream != null && activeStream.k()){
            renderer.clearImage();
            activeStream.c(renderer);
        }
    }

    public Stream getActiveStream() {
        return activeStream;
    }

    /**
     * Forwards EGL setup to the inner renderer, which needs it before it can draw frames.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        renderer.init(sharedContext, rendererEvents);
    }

    public boolean isShowUserMask() {
        return showUserMask;
    }

    /**
     * True once shrink() has scaled the view below its normal size.
     */
    public boolean isShrink() {
        return getScaleX() < 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void reattachStream() {
        if (activeStream != null && activeStream.k()){
            activeStream.a(renderer);
        }
    }

    /**
     * Releases only the renderer's resources and leaves the stream binding as it is.
     */
    public void release() {
        renderer.release();
    }

    public void setEnableHardwareScaler(boolean enabled) {
        renderer.setEnableHardwareScaler(enabled);
    }

    public void setMirror(boolean mirror) {
        renderer.setMirror(mirror);
    }

    public void setOnRendererClickListener(RendererClickListener listener){
        this.listener = listener;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        renderer.setScalingType(scalingType);
    }

    public void setUserName(String name){
        mask.setUserName(name);
    }

    public void setZOrderMediaOverlay(boolean b) {
        renderer.setZOrderMediaOverlay(b);
    }

    /**
     * Removing the mask first means repeated calls never add it twice, which also avoids the
     * exception addView throws for a child that already has a parent. This view's own width
     * decides the layout. A width other than MATCH_PARENT gets a mask filling the view with a 40
     * dp head and small text. Otherwise the mask spans the default display's height with a 100 dp
     * head. getLayoutParams() must be non-null, so the view needs params or a parent first.
     */
    public void showUserMask(boolean b){
        this.showUserMask = b;
        boolean notMatchParent = getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT;
        if (b){
            removeView(mask);
            if (notMatchParent)
            {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
               addView(mask, layoutParams);
               // The head is resized by editing its existing layout params and setting them back
               // so the new size is applied.
               ViewGroup.LayoutParams relLayoutParams = mask.getTvUserHead().getLayoutParams();
               relLayoutParams.width = DensityUtils.dp2px(getContext(), 40.0F);
               relLayoutParams.height = DensityUtils.dp2px(getContext(), 40.0F);
               mask.getTvUserHead().setLayoutParams(relLayoutParams);
               mask.getTvUserHead().setTextSize(10);
               mask.getTvUserName().setTextSize(8);
            }else
            {
                WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowManager.getDefaultDisplay().getHeight());
                addView(mask, layoutParams);
                ViewGroup.LayoutParams relLayoutParams = mask.getTvUserHead().getLayoutParams();
                relLayoutParams.width = DensityUtils.dp2px(getContext(), 100.0F);
                relLayoutParams.height = DensityUtils.dp2px(getContext(), 100.0F);
                mask.getTvUserHead().setLayoutParams(relLayoutParams);
                mask.getTvUserHead().setTextSize(25);
                mask.getTvUserName().setTextSize(20);
            }
        }else
            removeView(mask);
    }

    /**
     * Animates position and uniform scale over 300 ms. While the mask is shown, a scale below 1
     * hides the name and enlarges the head by 1.8, so at scale 0.3 the head appears at 0.54 of its
     * normal size. Any other scale restores both.
     */
    public void shrink(int x, int y, float scale){
        animate().x(x).y(y).scaleX(scale).scaleY(scale).setDuration(300).start();
        if (showUserMask)
        {
            if (scale < 1)
        {
            mask.getTvUserName().setVisibility(GONE);
            mask.getTvUserHead().animate().scaleX(1.8f).scaleY(1.8f).setDuration(300).start();
        }else
        {
            mask.getTvUserName().setVisibility(VISIBLE);
            mask.getTvUserHead().animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
        }
    }

    /**
     * Callback for a short tap; it receives the view that was tapped.
     */
    public interface RendererClickListener{
        void onClick(SurfaceViewRendererWithMask renderer);
    }
}
