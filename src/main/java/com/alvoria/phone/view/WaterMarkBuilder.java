/*
 * Collects watermark settings through chained setters; show then adds a full-size WaterMarkView,
 * laid out as 6 rows by 2 columns, on top of the activity's content frame. Settings never set keep
 * Java's defaults: null text, 0 degrees, colour 0 and size 0.
 */
package com.alvoria.phone.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.webrtc.WaterMarkView;

/**
 * Lays a watermark (the given text repeated in a grid, turned by the given degree) over an
 * activity's content. It does not take touches. Showing again replaces the earlier watermark.
 */
public class WaterMarkBuilder {
    /**
     * Tag that marks the watermark view, so show can find the earlier one and remove it.
     */
    private static final String TAG = "WaterMarkBuilder";
    private static final int ROWS = 6;
    private static final int COLUMNS = 2;

    private String text;
    private int degree;
    private int textColor;
    private int font;

    public static WaterMarkBuilder create() {
        return new WaterMarkBuilder();
    }

    public WaterMarkBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public WaterMarkBuilder setDegree(int degree) {
        this.degree = degree;
        return this;
    }

    public WaterMarkBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** The text size, in sp. */
    public WaterMarkBuilder setFont(int font) {
        this.font = font;
        return this;
    }

    /**
     * Added as the content frame's last child, the watermark is drawn above the views already
     * there; views added later would cover it.
     */
    public void show(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View old = content.findViewWithTag(TAG);
        if (old != null) {
            content.removeView(old);
        }
        WaterMarkView view = new WaterMarkView(activity);
        view.setTag(TAG);
        view.setRows(ROWS);
        view.setColumns(COLUMNS);
        view.setWaterMarkContent(text);
        view.setRotateAngle(degree);
        view.setWaterMarkColor(textColor);
        view.setWaterMarkTextSize(font);
        // Not clickable or focusable, so touches and focus go to the views underneath.
        view.setClickable(false);
        view.setFocusable(false);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
