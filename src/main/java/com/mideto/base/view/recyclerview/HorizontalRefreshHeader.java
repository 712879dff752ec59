/*
 * Provides a side-pulled refresh header whose content area grows in width as the user drags. The
 * view is inflated and measured once, and its natural width becomes both the release threshold and
 * the width held while refreshing. onMove adds drag distance to the content width and flips the
 * arrow when that width passes the threshold. startRefreshing swaps the arrow for a running frame
 * animation, and stopRefreshing puts the arrow back and animates the width to zero. Every width
 * change goes through setContentSize, which clamps it at zero.
 */
package com.mideto.base.view.recyclerview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideto.base.R;

public class HorizontalRefreshHeader implements RefreshHeader {
    private final String TAG = HorizontalRefreshHeader.class.getSimpleName();

    private final View headerView;

    private final LinearLayout contentLayout;

    private final ImageView arrowView;

    private final ImageView refreshView;

    private final TextView textView;

    /**
     * Set once the content width passes headerWidth during a drag and read through
     * isOverThreshold; cleared when the drag falls back under the threshold or refreshing stops.
     */
    private boolean overThreshold = false;
    /**
     * arrowDown and arrowUp record which way the arrow points, so each rotation runs once per
     * crossing of the threshold rather than on every move.
     */
    private boolean arrowDown = true;
    private boolean arrowUp = false;
    private boolean refreshing = false;

    /**
     * Natural width measured in the constructor; it serves as the release threshold and as the
     * width the header expands to while refreshing.
     */
    private final int headerWidth;

    /**
     * Text shown while refreshing; when it is null or empty, the default refreshing string is
     * used.
     */
    private String customText;

    public HorizontalRefreshHeader(Context context) {
        // Inflating against a throwaway LinearLayout without attaching lets the root receive
        // LinearLayout layout params from its XML attributes.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_refresh_header_horizontal, new LinearLayout(context), false);

        contentLayout = (LinearLayout) headerView.findViewById(R.id.ll_header_content);

        arrowView = (ImageView) headerView.findViewById(R.id.iv_arrow);
        refreshView = (ImageView) headerView.findViewById(R.id.iv_refresh);

        textView = (TextView) headerView.findViewById(R.id.tv_refresh_text);

        headerView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Read before setContentSize(0) below, so it holds the full width and not the collapsed
        // one.
        headerWidth = headerView.getMeasuredWidth();

        // Starts collapsed, so nothing shows until a drag or a refresh widens the content.
        setContentSize(0);
    }

    private int getContentSize() {
        return contentLayout.getLayoutParams().width;
    }

    private void setContentSize(int width) {
        // Negative widths, such as from a drag pulled back past zero, become 0. Reassigning the
        // params makes the layout pick up the new width.
        if (width < 0) width = 0;

        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        lp.width = width;
        contentLayout.setLayoutParams(lp);
    }

    @Override
    public void startRefreshing() {
        refreshing = true;
        // Expands from whatever width the drag left to exactly headerWidth, whether the drag
        // overshot the threshold or fell short of it.
        animateTo(headerWidth);

        arrowView.setVisibility(View.GONE);
        // The refresh image's drawable must be an AnimationDrawable, because the next line casts
        // it and starts its frames.
        refreshView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) refreshView.getDrawable()).start();

        if (TextUtils.isEmpty(customText)) {
            textView.setText(R.string.refreshing);
        } else {
            textView.setText(customText);
        }
    }

    @Override
    public int getHeaderSize() {
        return headerWidth;
    }

    @Override
    public void onMove(float rate) {
        // The float delta is truncated toward zero. For example, width 100 with rate 25.7 becomes
        // 125, which passes a headerWidth of 120 and flips the arrow.
        setContentSize(getContentSize() + (int) rate);

        // The first move past headerWidth flips the arrow from 0 to 180 degrees and shows the
        // release text. overThreshold and the text are reset again when the drag returns under the
        // threshold.
        if (getContentSize() > headerWidth) {
            if (!overThreshold) {
                overThreshold = true;
                if (arrowDown) {
                    arrowUp = true;
                    ObjectAnimator an = ObjectAnimator.ofFloat(arrowView, "rotation", 0f, 180f);
                    textView.setText(R.string.release_refresh);
                    an.setDuration(200);
                    an.start();
                    arrowDown = false;
                }
            }
        } else if (arrowUp) {
            arrowDown = true;
            overThreshold = false;
            textView.setText(R.string.side_pull_to_refresh);
            ObjectAnimator an = ObjectAnimator.ofFloat(arrowView, "rotation", 180f, 0f);
            an.setDuration(200);
            an.start();
            arrowUp = false;
        }
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isOverThreshold() {
        return overThreshold;
    }

    @Override
    public View getView() {
        return headerView;
    }

    @Override
    public void animateTo(int width) {
        // A collapse restores the arrow and the default text before the width starts shrinking.
        if (width == 0) resetState();

        // Animates from the current width to the target over 300 ms, writing each frame's value
        // back through setContentSize.
        ValueAnimator va = ValueAnimator.ofInt(getContentSize(), width);
        va.setDuration(300).start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentSize((Integer) animation.getAnimatedValue());
            }
        });
        va.start();
    }

    @Override
    public void stopRefreshing() {
        refreshing = false;
        // The arrow turns back only if a drag had flipped it. The flags are then cleared so the next
        // drag starts fresh.
        if (overThreshold) {
            ObjectAnimator an = ObjectAnimator.ofFloat(arrowView, "rotation", 180f, 0f);
            an.setDuration(200);
            an.start();
        }
        overThreshold = false;
        arrowDown = true;
        arrowUp = false;

        textView.setText(R.string.side_pull_to_refresh);

        // Collapsing to zero also calls resetState, which hides the spinner and shows the arrow
        // again.
        animateTo(0);
        resetState();
    }

    /**
     * Restores the idle look: spinner hidden, arrow shown, side-pull text. It changes neither the
     * size nor any flag.
     */
    public void resetState() {
        refreshView.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
        textView.setText(R.string.side_pull_to_refresh);
    }
}
