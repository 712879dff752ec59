/*
 * A LinearLayout that clips its children's drawing to a rounded rectangle over its full bounds.
 * The radius comes from the corner attribute or setRadius and is applied on every dispatchDraw.
 */
package com.mideto.cmview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mideto.cmview.R;

public class RoundCornerLinearLayout extends LinearLayout {
    /**
     * Stays 0, meaning square corners, when the view is built in code until setRadius is called.
     */
    private float mRadius = 0;

    public RoundCornerLinearLayout(Context context) {
        super(context);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerLinearLayout);
        // The fallback of 5 is in pixels, not dp.
        mRadius = ta.getDimension(R.styleable.RoundCornerLinearLayout_corner, 5);
        ta.recycle();
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerLinearLayout);
        mRadius = ta.getDimension(R.styleable.RoundCornerLinearLayout_corner, 5);
        ta.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        RectF rectF = new RectF();
        rectF.set(0, 0, getWidth(), getHeight());
        // 绘制圆角
        path.addRoundRect(rectF, mRadius, mRadius, Path.Direction.CW);
        // This clips only children, because the background is drawn before dispatchDraw.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }
}
