/*
 * A dialog with a title, a content area and yes/no buttons, set up by chained setters before it is
 * shown. The setters only store values in fields. onCreate, which a Dialog runs on its first show,
 * reads those fields once to set visibility, fill in text, build the content and wire the button
 * clicks. Setters called after creation change fields only and do not update the views. Content
 * comes from a layout id, then a supplied view, then plain text, in that order of priority. show()
 * then sets the window animation and, by default, a width of 3/5 of the shorter screen side; it
 * switches to wrap-content when text content would not fit.
 */
package com.mideto.cmview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mideto.base.log.LogUtils;
import com.mideto.cmview.R;
import com.alvoria.phone.utils.DensityUtils;

public class NormalDialog extends Dialog {
    private TextView tvYes, tvNo, tvTitle;
    private FrameLayout flContent;
    private View contentView, divide;
    private OnYesClickListener yesOnclickListener;
    private OnNoClickListener noOnclickListener;
    private OnCreateListener onCreateListener;
    private String titleStr, contentStr, yesStr, noStr;
    /**
     * Zero means no layout id; a non-zero id wins over contentView and contentStr in initData.
     */
    private int contentId;
    /**
     * Defaults to true, so show() caps the window width unless setLimitWidth(false) is called.
     */
    private boolean titleHide, noButtonHide, limitWidth = true;

    /**
     * 带有默认样式的dialog,默认窗口宽度为屏幕较短边的3/5
     */
    public NormalDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The layout is set in the constructor, so findViewById, as used by hideBottomButton,
        // works before the dialog is shown.
        setContentView(R.layout.dialog_normal);
    }

    /**
     * Switches the window to WRAP_CONTENT when the view's measured width is more than the current
     * window width minus 20dp. Example: a 648px window at 3x density leaves 648 - 60 = 588px, so
     * text measured at 600px triggers wrap-content.
     */
    private void autoAdapteTextWidth(View view) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int max = DensityUtils.dpToPx(getContext(), 20);
        if (view.getMeasuredWidth() > window.getAttributes().width - max) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void initData() {
        if (titleStr != null) {
            tvTitle.setText(titleStr);
        }

        // Only one content source is used: the layout id first, then the supplied view, then the
        // string.
        if (contentId != 0) {
            // flContent is passed only so the inflated root's params resolve; with false it is not
            // attached, and it is added on the next lines as MATCH_PARENT by WRAP_CONTENT.
            contentView = LayoutInflater.from(getContext()).inflate(contentId, flContent, false);
            ViewGroup.LayoutParams lp =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flContent.addView(contentView, lp);
        } else if (contentView != null) {
            flContent.addView(contentView);
        } else if (!TextUtils.isEmpty(contentStr)) {
            // Only this text branch clears existing children before adding its own.
            flContent.removeAllViews();
            TextView tv = new TextView(getContext());
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setText(contentStr);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // A measure spec of 0 is UNSPECIFIED, so this records the text's natural single-line
            // width, which autoAdapteTextWidth compares in show().
            tv.measure(0, 0);

            FrameLayout.LayoutParams flp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            flp.setMargins(15, 15, 15, 15);
            flp.gravity = Gravity.CENTER;
            flContent.addView(tv, flp);
        }

        // A null button text keeps whatever text the layout defines.
        if (yesStr != null) {
            tvYes.setText(yesStr);
        }
        if (noStr != null) {
            tvNo.setText(noStr);
        }
    }

    private void initEvent() {
        // The child is looked up at click time. Neither handler dismisses the dialog, so a
        // callback that should close it must call dismiss itself.
        tvYes.setOnClickListener(v -> {
            if (yesOnclickListener != null) {
                yesOnclickListener.onClick(flContent.getChildAt(0), NormalDialog.this);
            }
        });
        tvNo.setOnClickListener(v -> {
            if (noOnclickListener != null) {
                noOnclickListener.onClick(flContent.getChildAt(0), NormalDialog.this);
            }
        });
    }

    private void initView() {
        tvYes = findViewById(R.id.tv_dialog_yes);
        tvNo = findViewById(R.id.tv_dialog_no);
        tvTitle = findViewById(R.id.tv_dialog_title);
        flContent = findViewById(R.id.fl_dialog_content);
        divide = findViewById(R.id.divide);
        // Visibility is taken from the flags as they are at creation time.
        tvTitle.setVisibility(titleHide ? View.GONE : View.VISIBLE);
        tvNo.setVisibility(noButtonHide ? View.GONE : View.VISIBLE);
        divide.setVisibility(noButtonHide ? View.GONE : View.VISIBLE);
    }

    /**
     * 隐藏底部两个按钮
     */
    public void hideBottomButton() {
        // Acts on the view at once rather than through a flag, so it works either before or after
        // the dialog is shown.
        View view = findViewById(R.id.ll_dialog_bottom);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * false 表示显示no按钮（默认）
     * true 表示隐藏no按钮
     */
    public NormalDialog noButtonHide(boolean noButtonHide) {
        this.noButtonHide = noButtonHide;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData and initEvent use the views it finds.
        initView();
        initData();
        initEvent();
        if (onCreateListener != null) {
            View view = null;
            // The callback gets null when no content was set and the frame has no children.
            if (flContent.getChildCount() > 0) {
                view = flContent.getChildAt(0);
            }
            onCreateListener.onCreated(view, this);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        LogUtils.log("NormalDialog", "onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    /**
     * 设置显示的视图
     */
    public NormalDialog setContent(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /**
     * 代理父类方法setCancelable
     */
    public NormalDialog setDialogCancelable(boolean flag) {
        super.setCancelable(flag);
        return this;
    }

    /**
     * 设置是否限制宽度为屏幕的3/5
     */
    public NormalDialog setLimitWidth(boolean limitWidth) {
        this.limitWidth = limitWidth;
        return this;
    }

    /**
     * 设置no按钮的文字和点击事件
     */
    public NormalDialog setNoOnclickListener(String noStr, OnNoClickListener noOnclickListener) {
        // A null text leaves the earlier text in place, but the listener is always replaced, so
        // passing null clears it.
        if (noStr != null) {
            this.noStr = noStr;
        }
        this.noOnclickListener = noOnclickListener;
        return this;
    }

    public NormalDialog setOnCreateListener(OnCreateListener onCreateListener) {
        this.onCreateListener = onCreateListener;
        return this;
    }

    /**
     * 设置dialog消失监听
     */
    public NormalDialog setOnDialogDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        setOnDismissListener(onDismissListener);
        return this;
    }

    /**
     * 设置标题
     */
    public NormalDialog setTitle(String content) {
        titleStr = content;
        return this;
    }

    /**
     * 设置yes按钮的文字和点击事件
     */
    public NormalDialog setYesOnclickListener(String yesStr, OnYesClickListener yesOnclickListener) {
        if (yesStr != null) {
            this.yesStr = yesStr;
        }
        this.yesOnclickListener = yesOnclickListener;
        return this;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so flContent is filled before it is read
        // below.
        super.show();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.normalDialogWindowAnim);
            if (limitWidth) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Multiplying before dividing keeps integer precision. Example: a 1080x2340 screen
                // gives 1080 * 3 / 5 = 648px.
                lp.width = Math.min(point.x, point.y) * 3 / 5;
                window.setAttributes(lp);
            }

            // Only text content is checked; child 0 is then the TextView added by initData.
            if (!TextUtils.isEmpty(contentStr)) {
                if (flContent.getChildAt(0) != null) {
                    autoAdapteTextWidth(flContent.getChildAt(0));
                }
            }
        }
    }

    /**
     * 标题是否隐藏,true为隐藏,反之
     */
    public NormalDialog titleHide(boolean titleHide) {
        this.titleHide = titleHide;
        return this;
    }

    /**
     * 设置显示的字符串内容
     */
    public NormalDialog setContent(String contentStr) {
        this.contentStr = contentStr;
        return this;
    }

    /**
     * 设置显示内容的视图layout id
     */
    public NormalDialog setContent(int contentId) {
        this.contentId = contentId;
        return this;
    }

    public interface OnNoClickListener {
        void onClick(View content, Dialog dialog);
    }

    public interface OnYesClickListener {
        void onClick(View content, Dialog dialog);
    }

    public interface OnCreateListener {
        void onCreated(View content, Dialog dialog);
    }
}
