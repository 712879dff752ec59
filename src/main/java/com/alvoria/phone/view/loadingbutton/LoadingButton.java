package com.alvoria.phone.view.loadingbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that can show a spinning arc before its label while something it waits for is under
 * way. start() shows the arc and complete(boolean) hides it; neither changes whether the button is
 * enabled.
 */
public class LoadingButton extends AppCompatButton {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean loading;

    public LoadingButton(Context context) {
        super(context);
        init();
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Shows the spinning arc. */
    public void start() {
        loading = true;
        invalidate();
    }

    /** Hides the arc, whatever the outcome the caller reports. */
    public void complete(boolean success) {
        loading = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) {
            return;
        }
        float size = getTextSize();
        float textWidth = getPaint().measureText(getText().toString());
        float right = (getWidth() - textWidth) / 2f - size / 2f;
        float top = (getHeight() - size) / 2f;
        arcBounds.set(right - size, top, right, top + size);
        arcPaint.setColor(getCurrentTextColor());
        arcPaint.setStrokeWidth(size / 8f);
        // One turn per second.
        float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
        canvas.drawArc(arcBounds, angle, 270, false, arcPaint);
        postInvalidateOnAnimation();
    }
}
