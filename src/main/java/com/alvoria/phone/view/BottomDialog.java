/*
 * A bottom-anchored dialog built from any layout, where every TextView in it becomes a clickable
 * item that reports its string tag to one listener. The root is sized to the screen width minus
 * 16dp with an 8dp bottom margin. fitWindows reapplies that sizing later and scrolls a ScrollView
 * root to its end. Items can be hidden or retitled by id after creation.
 */
package com.alvoria.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvoria.phone.utils.AppStateUtils;
import com.alvoria.phone.utils.DensityUtils;
import com.mideto.base.log.LogUtil;
import com.mideto.ulink.cicem.R;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 装饰BottomDialog
 * <p>
 * TextView：添加点击事件
 * <p>
 * android:tag 指定返回的数据
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    public BottomDialog(Context context, int layout) {
        super(context, R.style.CustomDialog);
        initLayout(layout);
    }

    private ItemClickListener listener;
    private View view;

    private void initLayout(int layout) {
        view = LayoutInflater.from(getContext())
                .inflate(layout, null);
        view.setClipToOutline(true);
        setContentView(view);

        // 添加item点击事件
        Deque<View> views = new ArrayDeque<>();
        views.addLast(view);
        while (!views.isEmpty()) {
            View subView = views.getLast();
            views.pollLast();
            // A ViewGroup is only descended into; only non-group TextViews, including subclasses
            // such as Button, get the click listener.
            if (subView instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) subView;

                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    views.addLast(group.getChildAt(i));
                }
            } else if (subView instanceof TextView) {
                subView.setOnClickListener(this);
                LogUtil.info("visitView", subView.toString());
            }
        }

        // The cast relies on setContentView having attached the root to a parent whose params
        // carry margins. If dp2px gives 48px for 16dp, a 1080px screen yields a width of 1032px.
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels
                - DensityUtils.dp2px(getContext(), 16);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.bottomMargin = DensityUtils.dp2px(getContext(), 8);
        view.setLayoutParams(lp);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.BottomDialogAnimation);

            // When the app's screenshot setting is off, FLAG_SECURE blocks screenshots and screen
            // recording of this window.
            if (!AppStateUtils.isScreenShotEnabled(getContext())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    private void scrollViewBottom() {
        if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            // Scrolls after one second, letting the new layout params take effect first.
            scrollView.postDelayed(() -> {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }, 1000L);
        }
    }

    @SuppressWarnings("unused")
    public void changeItemText(int id, int resId) {
        // Ids that are not found or are not TextViews are ignored.
        View item = view.findViewById(id);
        if (item instanceof TextView) {
            ((TextView) item).setText(resId);
        }
    }

    @SuppressWarnings("unused")
    public void changeItemText(int id, String text) {
        View item = view.findViewById(id);
        if (item instanceof TextView) {
            ((TextView) item).setText(text);
        }
    }

    /**
     * Repeats the constructor's width and margin using the current display width, then scrolls a
     * ScrollView root to its end.
     */
    public void fitWindows() {
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels
                - DensityUtils.dp2px(getContext(), 16);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.bottomMargin = DensityUtils.dp2px(getContext(), 8);
        view.setLayoutParams(lp);
        scrollViewBottom();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Views without a String tag report an empty id, so such items cannot be told apart by
            // id.
            listener.onItemClick(v, v.getTag() instanceof String
                    ? ((String) v.getTag())
                    : "");
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null silences clicks.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View item, String id);
    }

    public void showItem(int id, boolean show) {
        // Unknown ids are ignored; GONE removes the item from layout, so it takes no space.
        View item = view.findViewById(id);
        if (item != null) {
            item.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
