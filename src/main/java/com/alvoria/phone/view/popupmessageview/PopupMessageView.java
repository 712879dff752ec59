package com.alvoria.phone.view.popupmessageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A column of short notices that drops down below an anchor view (the meeting header). Each notice
 * stays for a few seconds; the column disappears when the last one is gone, and comes back with
 * the next notice. Notices that would make the column taller than the maximum height push the
 * oldest ones out.
 */
public class PopupMessageView extends LinearLayout {

    /**
     * How long one notice stays, in milliseconds.
     */
    private static final long MESSAGE_DURATION = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow popupWindow;
    private View anchor;
    private int offsetX;
    private int offsetY;
    private int maxHeight;

    public PopupMessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Places the column below the anchor, shifted by offsetX and offsetY pixels. width is a pixel
     * size or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT; maxHeight caps the column in
     * pixels.
     */
    public PopupMessageView attachTo(View anchor, int offsetX, int offsetY, int width, int maxHeight) {
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.maxHeight = maxHeight;
        popupWindow = new PopupWindow(this, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        return this;
    }

    /**
     * Adds the notice at the bottom of the column and shows the column if it was hidden.
     */
    public void addMessage(PopupMessage message) {
        handler.post(() -> showMessage(message));
    }

    private void showMessage(PopupMessage message) {
        TextView item = createItem(message);
        addView(item);
        trimToMaxHeight();
        if (popupWindow != null && !popupWindow.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        }
        handler.postDelayed(() -> removeMessage(item), MESSAGE_DURATION);
    }

    private void removeMessage(View item) {
        removeView(item);
        if (getChildCount() == 0 && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Drops the oldest notices while the column is taller than maxHeight.
     */
    private void trimToMaxHeight() {
        if (maxHeight <= 0) {
            return;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, heightSpec);
        while (getChildCount() > 1 && getMeasuredHeight() > maxHeight) {
            removeViewAt(0);
            measure(widthSpec, heightSpec);
        }
    }

    private TextView createItem(PopupMessage message) {
        float density = getResources().getDisplayMetrics().density;
        TextView item = new TextView(getContext());
        item.setText(message.getContent());
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (8 * density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        // Waiting-room notices stand out, since the host may have to let the person in.
        item.setBackgroundColor(message.getType() == PopupMessageType.WAITING_ROOM ? 0xCCE6A23C : 0xCC333333);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) (4 * density);
        item.setLayoutParams(params);
        return item;
    }
}
