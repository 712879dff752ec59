/*
 * Shows a modal confirm dialog as an Activity whose title, button texts and content come from
 * intent extras, with callbacks delivered through a static map of listeners. A caller registers a
 * listener under a key with addListener, then starts this activity with that key in
 * dialog_event_key. onCreate reads the extras, builds the views and notifies that listener; later
 * lifecycle calls and button clicks are forwarded to it. onDestroy notifies it a last time and
 * removes it from the map. Back and outside touches do not dismiss the dialog, so a listener or
 * caller must call close.
 */
package com.alvoria.phone.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mideto.base.log.LogUtil;
import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

/**
 * 以Activity形式显示的对话框
 * 标题、按钮文字和内容通过Intent参数传入
 * 你可以调用{@link #addListener(String, DialogListener)}来接收一些Activity的生命周期方法、
 * 以及点击了确定、取消按钮等事件，并作出对应的操作
 * @see DialogListener
 * @see DialogListenerAdapter
 */

public class DialogActivity extends Activity implements View.OnClickListener{


    /**
     * The map is static so that a listener registered before the activity starts can be reached
     * from the new activity. Each entry stays, along with whatever its listener references, until
     * a dialog with that key is destroyed. A second addListener with the same key replaces the
     * earlier listener.
     */
    public static HashMap<String, DialogListener> listeners = new HashMap<>();
    public static void addListener (String phone, DialogListener listener){
        listeners.put(phone, listener);
        LogUtil.debug("DialogAcitivity","addListene: size=" + listeners.size()+", class="+listeners.hashCode());
    }
    public interface DialogListener {

        /**
         * 当Dialog创建好时调用
         * @param dialogActivity dialog所在的Activity
         */
        void onDialogCreated(DialogActivity dialogActivity);


        /**
         * 当Dialog的生命周期方法onDestroy时调用
         *
         * @param dialogActivity dialog所在的Activity
         */
        void onDialogDestroy(DialogActivity dialogActivity);

        /**
         * 当Dialog的生命周期方法onPause时调用
         *
         * @param dialogActivity dialog所在的Activity
         */
        void onDialogPaused(DialogActivity dialogActivity);

        /**
         * 当Dialog的生命周期方法onResume时调用
         *
         * @param dialogActivity dialog所在的Activity
         */
        void onDialogResume(DialogActivity dialogActivity);

        /**
         * 当点击了Dialog的取消按钮时调用
         *  @param view   被点击的按钮
         * @param dialogActivity 所在的Activity
         */
        void onNoClicked(View view, DialogActivity dialogActivity);

        /**
         * 当点击了Dialog的确定按钮时调用
         * @param view   被点击的按钮
         * @param dialogActivity 所在的Activity
         */
        void onYesClicked(View view, DialogActivity dialogActivity);
    }

    /**
     * 这是一个实现了{@link DialogListener}接口的适配器，在这个类中会对{@link DialogListener}中的每一个回调方法实现"什么都不做"
     * 如果你并不需要实现其中一些方法，你可以选择调用这个类，重写你需要的部分，而忽略你不需要的部分。
     */
    public static class DialogListenerAdapter implements DialogListener {
        @Override
        public void onDialogCreated(DialogActivity dialogActivity) {

        }

        @Override
        public void onDialogDestroy(DialogActivity dialogActivity) {

        }

        @Override
        public void onDialogPaused(DialogActivity dialogActivity) {

        }

        @Override
        public void onDialogResume(DialogActivity dialogActivity) {

        }

        @Override
        public void onNoClicked(View view, DialogActivity dialogActivity) {

        }

        @Override
        public void onYesClicked(View view, DialogActivity dialogActivity) {

        }
    }



    /**
     * 调用这个方法关闭Dialog
     */
    public void close() {
        finish();
    }


    /**
     * 获得内容视图
     */
    public View getContentView() {
        // Returns the content added in initViews, or null when neither text nor a layout id was
        // supplied and the scroll view has no child.
        return contentScroll.getChildAt(0);
    }

    private boolean hideNoButton;
    private int contentLayoutId;
    private String title;
    private String yesText;
    private String noText;
    private String contentText;
    private String eventKey;

    private TextView noButton;
    private TextView yesButton;
    private TextView titleView;
    private View splitLine;
    private View dividerLine;
    private ScrollView contentScroll;

    /**
     * Hides both buttons and both lines, leaving only the title and content. updateButtonLayout
     * can show the no button and divider again, but not the yes button or split line.
     */
    public void hideViews(){
        splitLine.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
    }

    public void updateButtonLayout(boolean hideNoButton) {
        noButton.setVisibility(hideNoButton?View.GONE:View.VISIBLE);
        dividerLine.setVisibility(hideNoButton?View.GONE:View.VISIBLE);
        if (hideNoButton) {
            // With the no button gone, the yes button's left edge is attached to the content
            // area's left so it spans the row; otherwise it starts at the divider and shares the
            // row with the no button.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) yesButton.getLayoutParams();
            lp.leftToLeft = R.id.fl_dialog_content;
            yesButton.setLayoutParams(lp);
        } else {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)yesButton.getLayoutParams();
            lp.leftToLeft = R.id.divide;
            yesButton.setLayoutParams(lp);
        }
    }

    /**
     * Must run before initViews, which reads every field set here.
     */
    public void readIntentExtras() {
        // eventKey may be null; it then matches only a listener registered under a null key,
        // because TextUtils.equals treats two nulls as equal.
        eventKey = getIntent().getStringExtra("dialog_event_key");

        title = getIntent().getStringExtra("dialog_title");
        yesText = getIntent().getStringExtra("dialog_yes");
        noText = getIntent().getStringExtra("dialog_no");
        contentText = getIntent().getStringExtra("dialog_content");
        // The layout id is read from the same key as the content text and is -1 when absent;
        // initViews uses it only when no text was given and the id is positive.
        contentLayoutId = getIntent().getIntExtra("dialog_content", -1);
        hideNoButton = getIntent().getBooleanExtra("dialog_hide_no_button", false);
    }

    public void initViews() {
        // ImmersionBar makes the layout fit the system windows, so the dialog is not drawn under
        // the status bar.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .init();

        // Touching outside does not finish the dialog; together with onKeyDown, this leaves the
        // listeners or close as the way out.
        setFinishOnTouchOutside(false);
        noButton = findViewById(R.id.tv_dialog_no);
        yesButton = findViewById(R.id.tv_dialog_yes);
        titleView = findViewById(R.id.tv_dialog_title);
        contentScroll = findViewById(R.id.fl_dialog_content);
        splitLine = findViewById(R.id.split_line2);
        dividerLine = findViewById(R.id.divide);
        // Empty or absent texts fall back to default string resources for the title and both
        // buttons.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.prompt);
        } else {
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(yesText)) {
            yesButton.setText(R.string.dialog_confirm);
        } else {
            yesButton.setText(yesText);
        }

        if (TextUtils.isEmpty(noText)) {
            noButton.setText(R.string.dialog_cancel);
        } else {
            noButton.setText(noText);
        }

        // Text wins over a layout: the custom layout is inflated only when the text is empty. A
        // ScrollView holds a single direct child, which getContentView relies on.
        if (!TextUtils.isEmpty(contentText)) {
            TextView tv = new TextView(this);
            tv.setTextColor(Color.BLACK);
            tv.setText(contentText);
            contentScroll.addView(tv);
        } else if (contentLayoutId > 0) {
            View v = LayoutInflater.from(this).inflate(contentLayoutId, null);
            contentScroll.addView(v);
        }

        updateButtonLayout(hideNoButton);

        // Button clicks do not close the dialog by themselves; the listener decides, for example
        // by calling close.
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_dialog_yes:
                // At most one map key can equal eventKey, so the loop calls at most one listener;
                // with no listener under that key, the click does nothing.
                for (String key : listeners.keySet()) {
                    if (TextUtils.equals(key, eventKey)) {
                        DialogListener dialogListener = listeners.get(key);
                        if (dialogListener != null) {
                            dialogListener.onYesClicked(view, this);
                        }
                    }
                }
                break;

            case R.id.tv_dialog_no:
                for (String key : listeners.keySet()) {
                    if (TextUtils.equals(key, eventKey)) {
                        DialogListener dialogListener = listeners.get(key);
                        if (dialogListener != null) {
                            dialogListener.onNoClicked(view, this);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog);
        readIntentExtras();
        initViews();
        for (String key : listeners.keySet()) {
            if (TextUtils.equals(key, eventKey)) {
                DialogListener dialogListener = listeners.get(key);
                if (dialogListener != null) {
                    dialogListener.onDialogCreated(this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (String key : listeners.keySet()) {
            if (TextUtils.equals(key, eventKey)) {
                DialogListener dialogListener = listeners.get(key);
                if (dialogListener != null) {
                    dialogListener.onDialogDestroy(this);
                }
            }
        }
        // Removing the entry after the callback ends the registration, so a new dialog with the
        // same key needs a fresh addListener.
        listeners.remove(eventKey);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the dialog stays open until a button handler or caller
        // finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (String key : listeners.keySet()) {
            if (TextUtils.equals(key, eventKey)) {
                DialogListener dialogListener = listeners.get(key);
                if (dialogListener != null) {
                    dialogListener.onDialogPaused(this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (String key : listeners.keySet()) {
            if (TextUtils.equals(key, eventKey)) {
                DialogListener dialogListener = listeners.get(key);
                if (dialogListener != null) {
                    dialogListener.onDialogResume(this);
                }
            }
        }
    }
}
