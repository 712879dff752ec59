/*
 * Draws a list of strings as a vertical wheel whose position is one pixel offset, and turns touch
 * gestures into changes of that offset. A GestureDetector moves the offset while dragging or
 * starts an OverScroller fling. computeScroll steps the scroller each frame, and a state field
 * chains the fling, the settle scroll and the final report so every gesture ends with the offset
 * on a whole row. Row height comes from the font metrics times the spacing multiplier, so the
 * offset, its bounds and the drawing all follow it.
 */
package com.alvoria.phone.view.picker.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * One scrolling column of a picker. The item under the two divider lines is the selected one; a
 * drag or fling always comes to rest on an item, which is then reported to the listener.
 */
public class WheelView extends View {

    /**
     * Gets the resting index after each gesture, a plain tap included; setCurrentItem and setItems
     * do not call it.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * DRAGGING runs from touch-down, FLINGING while a fling runs, SETTLING during the short scroll
     * to the nearest row, then IDLE once that row is reported.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_FLINGING = 2;
    private static final int STATE_SETTLING = 3;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private List<String> items = new ArrayList<>();
    private int visibleCount = 5;
    private float lineSpacingMultiplier = 2f;
    private boolean alphaGradient;
    private int centerTextColor = Color.parseColor("#222222");
    private int outerTextColor = Color.parseColor("#A8A8A8");

    /** Scroll position in pixels: item i sits at the centre when offset == i * itemHeight. */
    private float offset;
    /**
     * Holds the index last set or reported; during a drag it keeps the previous value until the
     * settle ends.
     */
    private int selectedIndex;
    private int state = STATE_IDLE;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        dividerPaint.setColor(Color.parseColor("#D5D5D5"));
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Hands the current offset to the finger; a fling or settle cut short here is
                // never reported.
                scroller.forceFinished(true);
                state = STATE_DRAGGING;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old minus the new finger position, so moving the finger up
                // raises the offset and brings later items to the centre.
                offset = clamp(offset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector handles ACTION_UP before onTouchEvent checks the state, so
                // switching to FLINGING here keeps that check from settling; the velocity is
                // negated to match the offset's direction.
                state = STATE_FLINGING;
                scroller.fling(0, Math.round(offset), 0, Math.round(-velocityY), 0, 0, 0, Math.round(maxOffset()));
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        scroller.forceFinished(true);
        state = STATE_IDLE;
        this.items = items != null ? items : new ArrayList<>();
        // Keeps the selection when it still fits: selected 7 with three new items gives 2, and an
        // empty list gives 0.
        setCurrentItem(Math.min(selectedIndex, Math.max(0, this.items.size() - 1)));
        requestLayout();
    }

    /** Moves to the item without animation and without notifying the listener. */
    public void setCurrentItem(int index) {
        selectedIndex = Math.max(0, Math.min(index, Math.max(0, items.size() - 1)));
        offset = selectedIndex * getItemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    /** An even count shows one more row, so the selected row stays in the middle. */
    public void setVisibleCount(int count) {
        // 4 becomes 5 and 0 becomes 1; any count below 1 ends at 1.
        visibleCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = Math.max(1f, multiplier);
        // The row height just changed, so the offset is rebuilt to keep the same item centred.
        offset = selectedIndex * getItemHeight();
        requestLayout();
    }

    /** Rows fade out the further they are from the selected row. */
    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float getItemHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // With ascent -17 and descent 4 at multiplier 2, a row is 42 pixels.
        return (fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    private float maxOffset() {
        return Math.max(0, items.size() - 1) * getItemHeight();
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(value, maxOffset()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, textPaint.measureText(item));
        }
        int width = resolveSize(Math.round(textWidth) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Math.round(getItemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Half the rows plus one, so rows cut by the top and bottom edges are drawn too; 5 visible
        // rows give 3.
        float halfRows = visibleCount / 2f + 0.5f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // drawText takes a baseline, and this shift puts the middle of the glyphs on the row's
        // centre line.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        // With offset 100, row height 42 and halfRows 3, first is -1 and last is 6; the loop then
        // clips both to the list.
        int first = (int) Math.floor(offset / itemHeight - halfRows);
        int last = (int) Math.ceil(offset / itemHeight + halfRows);
        for (int i = Math.max(0, first); i <= Math.min(items.size() - 1, last); i++) {
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // setColor also sets alpha, so without the gradient every row is opaque; only the row
            // within half a row of the centre gets the centre colour.
            textPaint.setColor(distance < 0.5f ? centerTextColor : outerTextColor);
            if (alphaGradient) {
                // A row 1.5 rows away with halfRows 3 gets 128.
                textPaint.setAlpha(Math.round(255 * Math.max(0f, 1f - distance / halfRows)));
            }
            canvas.drawText(items.get(i), centerX, y + baselineShift, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over this gesture's vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A fling's settle starts from computeScroll once the fling stops.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && state == STATE_DRAGGING) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; postInvalidateOnAnimation asks for the next frame, so the scroller
        // keeps advancing until it finishes.
        if (scroller.computeScrollOffset()) {
            offset = clamp(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (state == STATE_FLINGING) {
            settle();
        } else if (state == STATE_SETTLING) {
            state = STATE_IDLE;
            // The settle has ended on a row, so the rounded index is the one reported.
            select(Math.round(offset / getItemHeight()));
        }
    }

    /** Scrolls to the nearest item; computeScroll reports it once the scroll ends. */
    private void settle() {
        // Offset 100 with row height 42 gives index 2 and target 84, a 200 ms scroll of -16
        // pixels.
        int index = Math.round(offset / getItemHeight());
        float target = clamp(index * getItemHeight());
        state = STATE_SETTLING;
        scroller.startScroll(0, Math.round(offset), 0, Math.round(target - offset), 200);
        postInvalidateOnAnimation();
    }

    private void select(int index) {
        // Snaps the offset to the index exactly, dropping any rounding left by the scroller's
        // whole-pixel positions.
        selectedIndex = Math.max(0, Math.min(index, Math.max(0, items.size() - 1)));
        offset = selectedIndex * getItemHeight();
        invalidate();
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }
    }
}
