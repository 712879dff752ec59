package com.alvoria.phone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The like button: each like pops the button and sends a copy of its heart floating up out of it,
 * fading as it rises, drawn over the parent view.
 */
public class LikeView extends AppCompatImageView {

    private static final long FLOAT_DURATION_MS = 1200L;

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Plays the like animation once; taps in quick succession each send their own heart. */
    public void addLike() {
        animate().cancel();
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
        floatHeart();
    }

    private void floatHeart() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getConstantState() == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        final ViewGroup parent = (ViewGroup) getParent();
        final Drawable heart = drawable.getConstantState().newDrawable(getResources()).mutate();
        final int size = Math.max(getWidth() / 2, 1);
        final int left = getLeft() + (getWidth() - size) / 2;
        final int top = getTop();
        // Each heart drifts a little to one side, so several hearts do not cover each other.
        final float drift = (float) ((Math.random() - 0.5) * getWidth());
        heart.setBounds(left, top, left + size, top + size);
        parent.getOverlay().add(heart);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FLOAT_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            int dx = (int) (drift * fraction);
            int dy = (int) (top * fraction);
            heart.setBounds(left + dx, top - dy, left + dx + size, top - dy + size);
            heart.setAlpha((int) (255 * (1f - fraction)));
            parent.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.getOverlay().remove(heart);
            }
        });
        animator.start();
    }
}
