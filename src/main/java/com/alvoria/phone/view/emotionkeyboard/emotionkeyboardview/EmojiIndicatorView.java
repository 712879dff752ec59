package com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.alvoria.phone.utils.DensityUtils;

/**
 * A row of dots under the emotion pages, one per page; the dot of the page shown is dark.
 */
public class EmojiIndicatorView extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#FF8A8A8A");
    private static final int COLOR_NORMAL = Color.parseColor("#FFD8D8D8");

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Puts count dots in place of the old ones, the first one selected. */
    public void initIndicator(int count) {
        removeAllViews();
        int size = DensityUtils.dp2px(getContext(), 6);
        int margin = DensityUtils.dp2px(getContext(), 4);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            dot.setLayoutParams(params);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == 0 ? COLOR_SELECTED : COLOR_NORMAL);
            dot.setBackground(shape);
            addView(dot);
        }
    }

    /** Moves the selection from the dot of startPosition to the dot of nextPosition. */
    public void playByStartPointToNext(int startPosition, int nextPosition) {
        setDotColor(startPosition, COLOR_NORMAL);
        setDotColor(nextPosition, COLOR_SELECTED);
    }

    private void setDotColor(int position, int color) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View dot = getChildAt(position);
        if (dot.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) dot.getBackground()).setColor(color);
        }
    }
}
