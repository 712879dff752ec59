/*
 * Detects the soft keyboard by watching the activity window's visible height on every global
 * layout pass. The first pass records a baseline height and width. A later drop of more than 200
 * px at the same width reports the keyboard shown, and a rise of more than 200 px reports it
 * hidden. The layout listener is removed when the activity reaches ON_DESTROY.
 */
package com.alvoria.phone.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;

public class SoftKeyBoardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private WeakReference<AppCompatActivity> activityRef;
    private KeyboardListener listener;
    private final View decorView;
    private int visibleHeight;
    private int visibleWidth;

    /**
     * Returns 0 once the weakly held activity has been collected.
     */
    private int getNavigationBarHeight(Activity activity) {
        if (null == activity) {
            return 0;
        }

        return ImmersionBar.getNavigationBarHeight(activity);
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleBounds = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleBounds);

        int visibleHeight = visibleBounds.height();
        int visibleWidth = visibleBounds.width();

        // A stored height of zero means there is no baseline yet, so this pass only records it.
        if (this.visibleHeight == 0) {
            this.visibleHeight = visibleHeight;
            this.visibleWidth = visibleWidth;
            return;
        }

        if (this.visibleHeight == visibleHeight) {
            return;

        }

        // 可视化窗口缩短
        if (this.visibleHeight - visibleHeight > 200 && visibleWidth == this.visibleWidth) {
            if (null != listener) {
                // Example: a baseline of 1800 and a current height of 1000 give 800, and less a
                // 120 px navigation bar that reports 680. The width check keeps a rotation from
                // being read as a keyboard.
                listener.onKeyboardShown(this.visibleHeight - visibleHeight - getNavigationBarHeight(activityRef.get()));
            }
            // The smaller height becomes the new baseline, so the later rise past 200 px is what
            // signals hidden; changes of 200 px or less never move the baseline.
            this.visibleHeight = visibleHeight;
            return;
        }

        // 可视窗口拉伸
        if (visibleHeight - this.visibleHeight > 200) {
            if (null != listener) {
                listener.onKeyboardHidden();
            }
            this.visibleHeight = visibleHeight;
        }
    }

    public SoftKeyBoardListener(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        Window window = activity.getWindow();
        decorView = window.getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy(LifecycleOwner owner) {
                activity.getLifecycle().removeObserver(this);
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(SoftKeyBoardListener.this);
            }
        });
    }

    public static void register(final AppCompatActivity activity, KeyboardListener listener) {
        // Nothing here keeps a reference; the instance stays alive through the view tree observer
        // and lifecycle registrations made in the constructor.
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setListener(listener);
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }


    public interface KeyboardListener {
        void onKeyboardHidden();

        void onKeyboardShown(int keyboardHeight);
    }
}
