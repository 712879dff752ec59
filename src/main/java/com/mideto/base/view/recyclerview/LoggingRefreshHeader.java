/*
 * Provides a pull-down refresh header whose content grows in height as the user drags, and it logs
 * its measured height when built. Its natural height, measured once in the constructor, is both
 * the release threshold and the height held while refreshing. onMove adds drag distance to the
 * content height and flips the arrow on crossing the threshold. startRefreshing shows a running
 * frame animation in place of the arrow, and stopRefreshing turns the arrow back if it was flipped
 * and animates the height to zero. Heights always pass through setContentSize, which clamps them
 * at zero.
 */
package com.mideto.base.view.recyclerview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideto.base.R;

public class LoggingRefreshHeader implements RefreshHeader {

    private final String TAG = LoggingRefreshHeader.class.getSimpleName();

    private final View headerView;

    private final LinearLayout contentLayout;

    private final ImageView arrowView;

    private final ImageView refreshView;

    private final TextView textView;

    /**
     * True once the content height has passed headerHeight in the current drag; isOverThreshold
     * reports it.
     */
    private boolean overThreshold = false;
    private boolean arrowDown = true;
    /**
     * arrowUp starts true, so the first move that stays at or under headerHeight runs onMove's
     * lower branch. That branch rotates the arrow from 180 to 0, sets the pull-down text and
     * clears arrowUp.
     */
    private boolean arrowUp = true;
    private boolean refreshing = false;

    /**
     * Natural height measured in the constructor; it is both the release threshold and the height
     * kept while refreshing.
     */
    private final int headerHeight;

    /**
     * Refreshing text; when it is null or empty, the default refreshing string is shown instead.
     */
    private String customText;

    public LoggingRefreshHeader(Context context) {
        // Inflating with a LinearLayout root but attachToRoot false gives the view LinearLayout
        // layout params without adding it anywhere.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_refresh_header, new LinearLayout(context), false);

        contentLayout = (LinearLayout) headerView.findViewById(R.id.ll_header_content);

        arrowView = (ImageView) headerView.findViewById(R.id.iv_arrow);
        refreshView = (ImageView) headerView.findViewById(R.id.iv_refresh);

        textView = (TextView) headerView.findViewById(R.id.tv_refresh_text);

        headerView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Taken before setContentSize(0) below collapses the content, so it is the full height.
        headerHeight = headerView.getMeasuredHeight();
        // Logs the value at error level under the class's simple name.
        Log.e(TAG, "mMeasuredHeight:" + headerHeight);

        setContentSize(0);
    }


    private int getContentSize() {
        return contentLayout.getLayoutParams().height;
    }

    private void setContentSize(int height) {
        // Clamps a drag pulled back below zero to 0, then reassigns the params so the layout
        // applies the height.
        if (height < 0) height = 0;

        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        lp.height = height;
        contentLayout.setLayoutParams(lp);
    }

    @Override
    public void startRefreshing() {
        refreshing = true;
        // Grows or shrinks from the drag's final height to exactly headerHeight.
        animateTo(headerHeight);

        arrowView.setVisibility(View.GONE);
        // The next line requires this image's drawable to be an AnimationDrawable, since it casts
        // the drawable and starts it.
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
        return headerHeight;
    }

    @Override
    public void onMove(float rate) {
        // The drag delta is cut to an int. For example, height 80 plus rate 30.9 gives 110, which
        // passes a headerHeight of 100.
        setContentSize(getContentSize() + (int) rate);

        // The first move past headerHeight flips the arrow and shows the release text.
        // overThreshold and the text are reset again when the drag returns under the threshold.
        if (getContentSize() > headerHeight) {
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
            textView.setText(R.string.pull_down_to_refresh);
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
    public void animateTo(int height) {
        // Zero means collapse, so the idle arrow and text are put back before shrinking begins.
        if (height == 0) resetState();

        // Runs for 300 ms from the current height to the target, and each frame sets the height
        // through setContentSize.
        ValueAnimator va = ValueAnimator.ofInt(getContentSize(), height);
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
        // Runs the reverse rotation only when the header had passed the threshold; arrowDown and
        // arrowUp are left unchanged here.
        if (overThreshold) {
            ObjectAnimator an = ObjectAnimator.ofFloat(arrowView, "rotation", 180f, 0f);
            an.setDuration(200);
            an.start();
        }
        overThreshold = false;

        textView.setText(R.string.pull_down_to_refresh);

        // animateTo(0) itself calls resetState before the height starts to shrink.
        animateTo(0);
        resetState();
    }

    /**
     * Shows the arrow, hides the spinner and sets the pull-down text, without touching the size or
     * the flags.
     */
    public void resetState() {
        refreshView.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
        textView.setText(R.string.pull_down_to_refresh);
    }
}
