/* Stand-in for WebRTC's video view (not served by any registry): a plain SurfaceView that draws no frames: a stream attached to it (Stream.a) fills it with one solid dark colour, and detaching (Stream.c), clearImage() or release() clears it; as with the real view, from any thread (the change is drawn on the main thread). */
package org.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void release() {
        clearImage();
    }

    public void clearImage() {
        onMainThread(() -> setBackground(null));
    }

    /** Now on the main thread, else posted to it. */
    public static void onMainThread(Runnable change) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            change.run();
        } else {
            new Handler(Looper.getMainLooper()).post(change);
        }
    }

    public void setMirror(boolean mirror) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
