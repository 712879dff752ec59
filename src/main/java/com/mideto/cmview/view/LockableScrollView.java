/*
 * A ScrollView whose scrolling can be switched off; it starts locked, and setScrollingEnabled
 * unlocks it. While locked, it neither intercepts touches from its children nor accepts the first
 * event of a gesture.
 */
package com.mideto.cmview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
    
    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean mScrollable = false;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!mScrollable)
            return false;
        else
            return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 注意Scrollview只会接受处理Action_Down,如果一开始接受处理,则接下来处理其它消息。
        // 如果Action_Down都沒有处理,则不会响应之后的消息。
        switch ( e.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for ACTION_DOWN while locked means the view gets none of that
                // gesture's later events, so the default branch only sees gestures that began
                // unlocked.
                return mScrollable ? super.onTouchEvent(e):mScrollable;
            default:
                return super.onTouchEvent(e);
        }
    }

    /**
     * Takes effect from the next gesture's ACTION_DOWN; a gesture already accepted still reaches
     * super.onTouchEvent.
     */
    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }
}
