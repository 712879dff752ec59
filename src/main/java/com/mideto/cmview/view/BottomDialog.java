/*
 * A dialog pinned to the bottom of the screen. It shows an inflated layout sized to the display
 * width minus a side margin. Every TextView in the layout, including Buttons and other TextView
 * subclasses, gets this dialog as its click listener, and each click is passed on to an
 * OnItemClickListener with the view's String tag. showItem and the changeItemText overloads look
 * items up by id inside the inflated root. fitWindows redoes the sizing after a configuration
 * change.
 */
package com.mideto.cmview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mideto.base.log.LogUtils;

import lib.common.res.StyleIds;
import com.alvoria.phone.utils.DensityUtils;

import java.util.ArrayDeque;

public class BottomDialog extends Dialog implements View.OnClickListener {


    /**
     * 构造器
     *
     */
    public BottomDialog(Context context, int layoutId) {
        super(context, StyleIds.CustomDialog);//设置主题样式
        initLayout(layoutId);
    }

    /**
     * 初始化布局
     */
    private void initLayout(int resId) {
        // Inflated without a parent; setContentView then gives the root its layout parameters,
        // which the next lines read and adjust.
        view = LayoutInflater.from(getContext()).inflate(resId, null);

        view.setClipToOutline(true);

        setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: if dpToPx(16) returns 48 on a 1080-pixel-wide display, the width becomes 1032
        // pixels.
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 16.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 8.0F);
        view.setLayoutParams(layoutParams);


        // The deque is used as a stack, and children are pushed last-to-first, so views are
        // visited depth-first in layout order.
        ArrayDeque<View> viewArrayDeque = new ArrayDeque<>();
        viewArrayDeque.addLast(view);
        while (!viewArrayDeque.isEmpty()) {
            View view = viewArrayDeque.getLast();
            viewArrayDeque.pollLast();
            if (view instanceof ViewGroup) {
                int childCount = ((ViewGroup) view).getChildCount();
                for (int i = childCount - 1; i >= 0; i--) {
                    View childAt = ((ViewGroup) view).getChildAt(i);
                    viewArrayDeque.addLast(childAt);
                }
            } else if (view instanceof TextView) {
                view.setOnClickListener(this);
                LogUtils.verbose("visitView", view.toString());

            }
        }
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(StyleIds.BottomDialogAnimation);

        }
    }

    /**
     * Scrolls only when the root itself is a ScrollView, one second after the call.
     */
    private void scrollViewBottom() {
        // 延迟1秒后滚动到底部
        if (view instanceof ScrollView) {
            view.postDelayed(() -> {
                ((ScrollView) view).fullScroll(View.FOCUS_DOWN);
            }, 1000);
        }
    }

    private View view;


    /**
     * The int is treated as a string resource id; a missing id or a view that is not a TextView is
     * ignored.
     */
    public void changeItemText(int viewId, int textId) {
        View textView = view.findViewById(viewId);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(textId);
        }
    }

    /**
     * Uses the same sizing as initLayout but reads the current display width.
     */
    public void fitWindows() {

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 16.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.bottomMargin = DensityUtils.dpToPx(getContext(), 8.0F);
        view.setLayoutParams(layoutParams);

        scrollViewBottom();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (listener != null) {
            String label;
            if (v.getTag() instanceof String) {
                label = (String) v.getTag();
            } else {
                // An absent or non-String tag becomes an empty label.
                label = "";
            }
            listener.onItemClick(v, label);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String label);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * GONE also removes the item's space, so the remaining items close up.
     */
    public void showItem(int viewId, boolean visible) {
        View item = view.findViewById(viewId);
        if (item != null) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void changeItemText(int viewId, String text) {
        View textView = view.findViewById(viewId);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
    }
}
