/*
 * A container that places children left to right and moves to a new row when the next child, with
 * its margins, would pass the measured width. onMeasure computes each child's rectangle into a
 * list along with the content size. onLayout only applies those rectangles, so it depends on a
 * measure pass having run for the current children. Margins come from LinearLayout.LayoutParams,
 * which every child is given through the overridden param factories.
 */
package com.alvoria.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * One {left, top, right, bottom} rectangle per child, in child order, relative to this view;
     * rebuilt on each measure.
     */
    private List<int[]> children = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LinearLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LinearLayout.LayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Indexed by child position, so the list must match the child count of the last
            // measure.
            int[] childBound = children.get(i);
            child.layout(childBound[0],
                    childBound[1],
                    childBound[2],
                    childBound[3]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the provisional measured width that the wrap test below reads;
        // under an UNSPECIFIED width this is the minimum width, which can put each child on its
        // own row.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        children.clear();

        int childCount = getChildCount();
        int contentHeight = 0;
        int currentR = 0;
        int currentB = 0;
        int maxR = 0;
        int currentT = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) child.getLayoutParams();

            int childHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            boolean mustNewLine = false;

            if (i == 0) {
                contentHeight = childHeight;
            }
            // 处理换行
            if ((lp.leftMargin + currentR + child.getMeasuredWidth() + lp.rightMargin) >
                    getMeasuredWidth()) {
                contentHeight = currentB + childHeight;
                currentT = currentB;
                currentR = 0;
                mustNewLine = true;
            }

            // currentB holds the lowest bottom, margins included, of all rows so far, and
            // contentHeight follows it; with no children both stay 0.
            currentB = Math.max(currentT + childHeight, currentB);
            contentHeight = currentB;
            children.add(new int[]{
                    currentR + lp.leftMargin,
                    lp.topMargin + currentT,
                    lp.leftMargin + currentR + child.getMeasuredWidth(),
                    lp.topMargin + currentT + child.getMeasuredHeight()
            });
            // Advances past the child and both horizontal margins; maxR keeps the widest row for
            // the width when it is not exact.
            currentR += (lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin);

            if (currentR > maxR) {
                maxR = currentR;
            }
        }

        int measureWidth, measureHeight;
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        // Exact specs win; AT_MOST and UNSPECIFIED both report the content extent.
        if (modeH == MeasureSpec.EXACTLY) {
            measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            measureHeight = contentHeight;
        }

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        if (modeW == MeasureSpec.EXACTLY) {
            measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            measureWidth = maxR;
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }
}
