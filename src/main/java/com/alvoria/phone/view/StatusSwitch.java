/*
 * Draws a status mark on a canvas, inside the largest square that fits the padded area. In
 * Loading, a grey 270° arc is turned by an endless one-second animator, but only while the view is
 * attached. In the done states, a coloured circle and its tick or cross are drawn up to the share
 * held in progress. setStatus sets progress to the final state at once, and startAnima or
 * failAnima replay the mark from zero. A single animator field is shared, so starting any
 * animation cancels the one before it.
 */
package com.alvoria.phone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round status mark for one check: a turning arc while the check runs, then a green tick
 * (LoadSuccess) or a red cross (LoadFail). setStatus chooses the mark; startAnima and failAnima
 * draw it in.
 */
public class StatusSwitch extends View {

    public enum Status {
        Loading, LoadSuccess, LoadFail
    }

    private static final int COLOR_LOADING = Color.parseColor("#C0C4CC");
    private static final int COLOR_SUCCESS = Color.parseColor("#19BE6B");
    private static final int COLOR_FAIL = Color.parseColor("#ED4014");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();
    /**
     * markPath holds the whole tick or cross; drawPath holds the part drawn so far. Both are reset
     * on each draw.
     */
    private final Path markPath = new Path();
    private final Path drawPath = new Path();

    private Status status = Status.Loading;
    /** Loading: start angle of the turning arc. Done: share of the mark drawn, 0 to 1. */
    private float progress;
    /**
     * At most one animator at a time; stopAnimator cancels it and drops it.
     */
    private ValueAnimator animator;

    public StatusSwitch(Context context) {
        this(context, null);
    }

    public StatusSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        stopAnimator();
        // A done state jumps straight to the complete mark; to draw it in, call startAnima or
        // failAnima after setStatus.
        progress = status == Status.Loading ? 0f : 1f;
        // While detached, the spinner is started later by onAttachedToWindow.
        if (status == Status.Loading && isAttachedToWindow()) {
            startLoading();
        }
        invalidate();
    }

    /** Draws the tick in. */
    public void startAnima() {
        // Both methods run the same 0-to-1 animation; which mark appears depends only on the
        // status already set.
        animateMark();
    }

    /** Draws the cross in. */
    public void failAnima() {
        animateMark();
    }

    private void animateMark() {
        stopAnimator();
        animator = ValueAnimator.ofFloat(0f, 1f);
        // 400 ms with the default interpolator.
        animator.setDuration(400);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void startLoading() {
        stopAnimator();
        // progress here is the arc's start angle in degrees: one full turn per second, repeated
        // until cancelled.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancelled the spinner, so it is restarted on reattach.
        if (status == Status.Loading) {
            startLoading();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator from running on and invalidating a view that is no longer
        // shown.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller side of the padded area, so the mark stays round.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // A twelfth of the size, at least 2px; e.g. size 48 gives a 4px stroke.
        float stroke = Math.max(2f, size / 12f);
        paint.setStrokeWidth(stroke);
        // Centres the square, e.g. width 100, height 60 and no padding give size 60, left 20 and
        // top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Inset by half the stroke so the whole stroke stays inside the square.
        circleRect.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);

        if (status == Status.Loading) {
            paint.setColor(COLOR_LOADING);
            // The 270° sweep leaves a 90° gap, which is what makes the turning visible.
            canvas.drawArc(circleRect, progress, 270f, false, paint);
            return;
        }

        paint.setColor(status == Status.LoadSuccess ? COLOR_SUCCESS : COLOR_FAIL);
        // Starts at the top (-90°) and grows clockwise together with the mark, e.g. progress 0.5
        // draws a half circle.
        canvas.drawArc(circleRect, -90f, 360f * progress, false, paint);

        markPath.reset();
        if (status == Status.LoadSuccess) {
            // Points are fractions of size, so the mark scales with the view.
            markPath.moveTo(left + size * 0.28f, top + size * 0.52f);
            markPath.lineTo(left + size * 0.45f, top + size * 0.68f);
            markPath.lineTo(left + size * 0.74f, top + size * 0.36f);
        } else {
            // The cross is two separate contours, one for each stroke.
            markPath.moveTo(left + size * 0.34f, top + size * 0.34f);
            markPath.lineTo(left + size * 0.66f, top + size * 0.66f);
            markPath.moveTo(left + size * 0.66f, top + size * 0.34f);
            markPath.lineTo(left + size * 0.34f, top + size * 0.66f);
        }
        drawPath.reset();
        PathMeasure measure = new PathMeasure(markPath, false);
        // PathMeasure measures one contour at a time, so this first pass adds up the lengths of
        // all contours.
        float total = 0f;
        do {
            total += measure.getLength();
        } while (measure.nextContour());
        // The second pass spends the drawn length contour by contour. For the cross at progress
        // 0.75, the first stroke is drawn whole and the second one half.
        float remaining = total * progress;
        measure.setPath(markPath, false);
        do {
            float length = measure.getLength();
            if (remaining <= 0f) {
                break;
            }
            // startWithMoveTo true keeps each contour's piece as a separate stroke in drawPath.
            measure.getSegment(0f, Math.min(length, remaining), drawPath, true);
            remaining -= length;
        } while (measure.nextContour());
        canvas.drawPath(drawPath, paint);
    }
}
