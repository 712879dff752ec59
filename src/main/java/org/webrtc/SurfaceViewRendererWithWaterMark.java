/*
 * Extends the WebRTC SurfaceViewRenderer with a WaterMarkView, a grid of repeated text laid over
 * the video. The overlay is created in the constructor with default style values. showWaterMark
 * then places it in this view's parent, pinned to all four parent edges at screen size. The parent
 * must be a ConstraintLayout for the casts of the overlay's params to hold. Each setter stores a
 * value and forwards it to the overlay, while onFrame and onConfigurationChanged recompute the
 * overlay size from the last frame's size and the current screen size.
 */
package org.webrtc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mideto.base.log.LogUtils;

import java.util.Locale;

public class SurfaceViewRendererWithWaterMark extends SurfaceViewRenderer {
    private static final String TAG = SurfaceViewRendererWithWaterMark.class.getSimpleName();

    private WaterMarkView waterMarkView;
    private WindowManager windowManager;

    /**
     * Null until setWaterMarkContent is called, so the overlay starts without text.
     */
    private String waterMarkContent;
    private float waterMarkTextSize;
    private int waterMarkColor;
    private int rotateAngle;
    private int rows;
    private int columns;

    /**
     * Rotated size and rotation of the last frame; onFrame compares against these to resize the
     * overlay only when they change.
     */
    private int lastWidth;
    private int lastHeight;
    private int lastRotation;

    private int screenWidth;
    private int screenHeight;

    /**
     * When true, updateWaterMarkSize fits the overlay to the video's area instead of the full
     * screen.
     */
    private boolean onlyCoverContent;

    public SurfaceViewRendererWithWaterMark(Context context) {
        super(context);
        initData();
        initWaterView();
    }

    public SurfaceViewRendererWithWaterMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
        initWaterView();
    }

    private int getScreenHeight() {
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        return outPoint.y;
    }

    private int getScreenWidth() {
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        return outPoint.x;
    }

    /**
     * Holds the defaults that initWaterView copies into the overlay, so it has to run before
     * initWaterView.
     */
    private void initData() {
        waterMarkTextSize = 10.0F;
        waterMarkColor = Color.parseColor("#4DCDCDCD");
        rotateAngle = -20;
        rows = 3;
        columns = 4;
    }

    private void initWaterView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        waterMarkView = new WaterMarkView(getContext());
        waterMarkView.setWaterMarkContent(waterMarkContent);
        waterMarkView.setWaterMarkTextSize(waterMarkTextSize);
        waterMarkView.setWaterMarkColor(waterMarkColor);
        waterMarkView.setRotateAngle(rotateAngle);
        waterMarkView.setColumns(columns);
        waterMarkView.setRows(rows);
        waterMarkView.setClickable(false);
    }

    /**
     * Edits the overlay's current layout params in place; these stay null, and nothing changes,
     * until showWaterMark has added the overlay to a parent. The overlay takes the full screen
     * size unless onlyCoverContent is set and the video and screen orientations differ. A
     * landscape video on a portrait screen then keeps the screen width and scales the height:
     * 1280×720 on 1080×2340 gives 1080 × 720 / 1280 = 607 after integer division. A portrait video
     * on a landscape screen keeps the height and scales the width the same way. rotation is only
     * logged.
     */
    private void updateWaterMarkSize(int width, int height, int rotation, int getWidth, int getHeight){
        LogUtils.log(TAG, String.format(Locale.ENGLISH, "updateWaterMarkSize width=%d, height=%d, rotation=%d, " +
                "getWidth=%d, getHeight=%d", width, height, rotation, getWidth, getHeight));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) waterMarkView.getLayoutParams();
        if (layoutParams != null) {

            boolean isVideoLandscape = width > height;
            boolean isScreenLandscape = getWidth > getHeight;
            if (!onlyCoverContent) {
                layoutParams.width = getWidth;
                layoutParams.height = getHeight;
            } else if (isVideoLandscape) {
                if (isScreenLandscape) {
                    layoutParams.width = getWidth;
                    layoutParams.height = getHeight;
                } else {
                    layoutParams.width = getWidth;
                    layoutParams.height = getWidth * height / width;
                }
            } else {
                if (isScreenLandscape) {
                    layoutParams.width = width * getHeight / height;
                    layoutParams.height = getHeight;
                } else {
                    layoutParams.width = getWidth;
                    layoutParams.height = getHeight;
                }
            }

            LogUtils.log(TAG, String.format(Locale.ENGLISH, "updateWaterMarkSize" +
                    " change layout params" +
                    ", landVideo: %b, landScreen: %b, width: %d, height: %d", isVideoLandscape, isScreenLandscape,
                    layoutParams.width, layoutParams.height));
        }
    }

    public int getColumns() {
        return columns;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public int getRows() {
        return rows;
    }

    public int getWaterMarkColor() {
        return waterMarkColor;
    }

    public String getWaterMarkContent() {
        return waterMarkContent;
    }

    public float getWaterMarkTextSize() {
        return waterMarkTextSize;
    }

    /**
     * Screen width and height swap on rotation, so the overlay is resized from the last frame size
     * and the new screen size.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 更新WaterMark大小
        updateWaterMarkSize(lastWidth, lastHeight, lastRotation, getScreenWidth(), getScreenHeight());
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        super.onFrame(videoFrame);

        // Frames arrive at video rate, so the size work and logging run only when the rotated size
        // or rotation differs from the previous frame.
        if (lastWidth != videoFrame.getRotatedWidth() || lastHeight != videoFrame.getRotatedHeight() ||
                lastRotation != videoFrame.getRotation()) {
            lastWidth = videoFrame.getRotatedWidth();
            lastHeight = videoFrame.getRotatedHeight();
            lastRotation = videoFrame.getRotation();

            screenWidth = getScreenWidth();
            screenHeight = getScreenHeight();

            LogUtils.log(TAG, "onFrame Size Changed");
            // 更新WaterMark大小
            updateWaterMarkSize(lastWidth, lastHeight, lastRotation, screenWidth, screenHeight);
        }
    }

    /**
     * Each setter stores the value here and forwards it to the overlay, which rebuilds its grid at
     * its next layout pass.
     */
    public void setColumns(int columns) {
        this.columns = columns;
        waterMarkView.setColumns(columns);
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
        waterMarkView.setRotateAngle(rotateAngle);
    }

    public void setRows(int rows) {
        this.rows = rows;
        waterMarkView.setRows(rows);
    }

    public void setWaterMarkColor(int waterMarkColor) {
        this.waterMarkColor = waterMarkColor;
        waterMarkView.setWaterMarkColor(waterMarkColor);
    }

    public void setWaterMarkContent(String waterMarkContent) {
        this.waterMarkContent = waterMarkContent;
        waterMarkView.setWaterMarkContent(waterMarkContent);
    }

    public void setWaterMarkTextSize(float waterMarkTextSize) {
        this.waterMarkTextSize = waterMarkTextSize;
        waterMarkView.setWaterMarkTextSize(waterMarkTextSize);
    }

    /**
     * The overlay goes into this view's parent, not into the renderer itself, so getParent() must
     * be a ViewGroup. Removing the overlay before adding it lets repeated calls avoid addView's
     * exception for a child that already has a parent.
     */
    public void showWaterMark(boolean on) {
        if (on) {
            ((ViewGroup)getParent()).removeView(waterMarkView);
            ((ViewGroup)getParent()).addView(waterMarkView);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) waterMarkView.getLayoutParams();
            // 0 is ConstraintLayout's PARENT_ID, so the overlay is constrained to all four edges
            // of the parent and centered there at screen size.
            params.startToStart = 0;
            params.endToEnd = 0;
            params.topToTop = 0;
            params.bottomToBottom = 0;
            params.width = getScreenWidth();
            params.height = getScreenHeight();
            waterMarkView.setLayoutParams(params);
        } else {
            ((ViewGroup)getParent()).removeView(waterMarkView);
        }
    }

}
