/*
 * Draws a drawable through a matrix made of two parts. baseMatrix fits the image to the view, and
 * userMatrix holds the user's zoom, pan and rotation in view pixels. Each change ends in
 * applyMatrix, which combines base then user into drawMatrix and sets it as the image matrix.
 * onTouchEvent feeds each event to the rotation handling, then the pinch detector, then the tap
 * and scroll detector, and snaps back to the fitted image when a gesture ends unzoomed and
 * unrotated. A new image clears the user's changes; a new view size refits only the base.
 */
package com.alvoria.phone.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image into the view and, once enabled, lets the user zoom it with
 * two fingers or a double tap, drag it while zoomed in and, with rotation enabled, turn it with two
 * fingers.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    /**
     * The double-tap zoom, applied around the tap point.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();

    private boolean zoomEnabled;
    private boolean rotateEnabled;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Angle in degrees between the first two pointers at the last rotation step.
     */
    private float lastRotation;
    /**
     * Set once the image has been turned, which stops the snap back at the end of a gesture. Only
     * a double-tap reset or a new image clears it.
     */
    private boolean rotating;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The MATRIX scale type makes the view draw through setImageMatrix, which all of this
        // class's fitting and zooming rely on.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getUserScale();
                float factor = detector.getScaleFactor();
                // Stays between the fitted size and MAX_SCALE times it.
                float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
                // Example: at scale 3.5 a pinch factor of 1.5 gives target 4, so the applied
                // factor is 4 / 3.5, about 1.14. At scale 1, any shrink gives a factor of 1.
                factor = target / scale;
                // Scaling about the fingers' focus point keeps that point of the image under the
                // fingers.
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging pans only a zoomed image, and not during a pinch.
                if (getUserScale() > 1f && !scaleDetector.isInProgress()) {
                    userMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getUserScale();
                // A zoomed image goes back to the fitted view, losing its pan and rotation;
                // otherwise the image zooms in around the tap.
                if (scale > 1f) {
                    userMatrix.reset();
                    rotating = false;
                } else {
                    userMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }
        });
    }

    /** Turns on zooming and dragging. */
    public void enable() {
        zoomEnabled = true;
    }

    /** Turns on two-finger rotation; it works together with zooming. */
    public void enableRotate() {
        rotateEnabled = true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may set an image before this class's fields exist.
        if (userMatrix == null) {
            return;
        }
        // A new image drops the previous zoom, pan and rotation, then refits.
        userMatrix.reset();
        rotating = false;
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Refits only when the frame changed; the user's zoom is kept.
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until enable() is called, or while there is no image, touches behave as in a plain image
        // view.
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Runs before the detectors, so on a two-finger move the turn is applied before the pinch
        // scale.
        if (rotateEnabled) {
            handleRotation(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A gesture that ends at or below the fitted size without rotation returns to the
            // exact fitted position, dropping any offset left by a pinch back down to size 1.
            if (getUserScale() <= 1f && !rotating) {
                userMatrix.reset();
                applyMatrix();
            }
        }
        // Lets the parent intercept only while the image is at its fitted size.
        getParent().requestDisallowInterceptTouchEvent(getUserScale() > 1f || event.getPointerCount() > 1);
        return true;
    }

    private void handleRotation(MotionEvent event) {
        // Rotation needs two pointers and only uses the first two.
        if (event.getPointerCount() < 2) {
            return;
        }
        float rotation = angle(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting angle, so the first move turns by the change in angle
                // rather than by the fingers' absolute angle.
                lastRotation = rotation;
                break;
            case MotionEvent.ACTION_MOVE:
                float focusX = (event.getX(0) + event.getX(1)) / 2f;
                float focusY = (event.getY(0) + event.getY(1)) / 2f;
                userMatrix.postRotate(rotation - lastRotation, focusX, focusY);
                lastRotation = rotation;
                rotating = true;
                applyMatrix();
                break;
            default:
                break;
        }
    }

    private static float angle(MotionEvent event) {
        // Example: with pointer 1 straight below pointer 0, dx is 0 and dy is positive, which
        // gives 90 degrees.
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /** Scale of the user's zoom relative to the fitted image, rotation left out. */
    private float getUserScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        // This is the length of the transformed x axis, so rotation does not change it. For
        // example, scale 2 turned 90 degrees has MSCALE_X 0 and MSKEW_Y 2, which gives 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Fits the image into the view, centred, keeping its aspect ratio. */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // With no image, no view size yet or an image without intrinsic size, the base stays the
        // identity and the image draws unscaled.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            // Example: a 1000×500 image in a 400×400 space scales by 0.4 to 400×200 and moves down
            // 100 to be centred.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies userMatrix after the base, so zoom pivots and pans are in view
        // pixels.
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }
}
