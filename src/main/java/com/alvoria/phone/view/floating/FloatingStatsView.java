package com.alvoria.phone.view.floating;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import org.webrtc.SurfaceViewRendererWithWaterMark;

/**
 * A small label floating in the top left corner of the video area that shows the size, in
 * pixels, at which the main renderer draws. It follows the renderer's layout changes until it is
 * dismissed.
 */
public class FloatingStatsView {

    private final ViewGroup root;
    private final SurfaceViewRendererWithWaterMark renderer;
    private final TextView label;
    private final View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom,
                                                                oldLeft, oldTop, oldRight, oldBottom) -> update();

    private FloatingStatsView(Activity activity, ViewGroup root, SurfaceViewRendererWithWaterMark renderer) {
        this.root = root;
        this.renderer = renderer;
        label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setBackgroundColor(0x66000000);
        int padding = (int) (4 * activity.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(View.GONE);
        label.setClickable(false);
    }

    /**
     * Adds the label to root, over the renderer. It stays hidden until setShown(true).
     */
    public static FloatingStatsView create(Activity activity, ViewGroup root, SurfaceViewRendererWithWaterMark renderer) {
        FloatingStatsView view = new FloatingStatsView(activity, root, renderer);
        root.addView(view.label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        renderer.addOnLayoutChangeListener(view.layoutListener);
        view.update();
        return view;
    }

    public void setShown(boolean shown) {
        label.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the label for good.
     */
    public void dismiss() {
        renderer.removeOnLayoutChangeListener(layoutListener);
        root.removeView(label);
    }

    private void update() {
        label.setText(String.format(Locale.ENGLISH, "%dx%d", renderer.getWidth(), renderer.getHeight()));
    }
}
