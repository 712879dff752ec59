/*
 * Keeps one shared loading dialog for the whole process and ties it to the HTTP requests it is
 * shown for. showLoading either reuses the dialog already on screen and changes its text, or
 * builds a new dialog and starts a countdown. The countdown switches the dialog to a timeout
 * message and then closes it. A non-empty tag registers a request in tagList and makes the dialog
 * cancelable; cancelling the dialog cancels every registered tag through HttpClient and notifies
 * its callback. stopLoading forgets the tags and closes the dialog.
 */
package com.mideto.cmview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.id.LayoutRes;
import app.res.id.StringRes;
import app.res.id.StyleRes;
import app.res.id.ViewIds;

import com.mideto.base.log.LogUtils;
import com.mideto.base.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载框
 */
public class LoadingProgressDialog extends android.app.Dialog
        implements DialogInterface.OnCancelListener {
    /**
     * 60 000 ms: how long a newly shown dialog waits before showing the timeout text and closing
     * itself.
     */
    private static final long DURATION = 60 * 1000L;

    /**
     * Tags of requests shown under the current dialog, each with an optional callback; guarded by
     * synchronizing on the map itself.
     */
    private static final Map<String, LoadingTagCallback> tagList = new HashMap<>();

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    private static void addTag(String tag, LoadingTagCallback callback) {
        // Empty tags are not stored; a repeated tag replaces its earlier callback.
        if (TextUtils.isEmpty(tag))
            return;
        synchronized (tagList) {
            tagList.put(tag, callback);
        }
    }

    /**
     * Only one countdown exists at a time, because countDownAutoClose cancels the previous one
     * before creating the next.
     */
    private static CountDownTimer timer = null;
    /**倒计时策略*/
    private static synchronized void countDownAutoClose(long time){
        if (timer != null){
            timer.cancel();
            timer = null;
        }

        // Ticks every 500 ms. With DURATION at 60 000, the final tick has at most 500 ms left, and
        // that is when the text changes to the timeout message.
        timer = new CountDownTimer(time,500) {
            /*
             * 计时器结束自动关闭弹窗
             */
            @Override
            public void onFinish() {
                timer.cancel();
                dismissDialog();
            }

            /*
             * 计时器进行中修改文案
             */
            @Override
            public void onTick(long millisUntilFinished) {
                // If the shared dialog is gone or hidden, the countdown stops itself on the next
                // tick.
                if (sDialog != null && sDialog.isShowing()){
                    if (millisUntilFinished <= 500) {
                        TextView tvMessage = sDialog.findViewById(ViewIds.tv_message);
                        ImageView warning = sDialog.findViewById(ViewIds.iv_warning);
                        ProgressBar progressBar = sDialog.findViewById(ViewIds.progress);
                        progressBar.setVisibility(View.GONE);
                        warning.setVisibility(View.VISIBLE);
                        tvMessage.setText(StringRes.timeout);
                    }
                }else{
                    timer.cancel();
                }
            }
        }.start();
    }
    /**
     * 安全关闭Dialog
     */
    private static void dismissDialog(){
        try {
            sDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private static volatile LoadingProgressDialog sDialog;

    public static synchronized boolean isDialogShowing(){
        return sDialog != null && sDialog.isShowing();
    }

    public static synchronized LoadingProgressDialog showLoading(Activity activity) {
        return showLoading(activity, "loading...");
    }

    public static synchronized void stopLoading() {
        // Clearing the tags first leaves no request tags for a later onCancel to cancel.
        synchronized (tagList) {
            tagList.clear();
        }
        if (sDialog != null && sDialog.isShowing()) {
            // The cast unwraps the dialog's context to reach the Activity it was created with, so
            // dismissal happens only while that Activity is still alive.
            Context context = ((ContextWrapper) sDialog.getContext())
                    .getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity)context).isDestroyed()) {
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
            // sDialog is cleared even when dismissal is skipped, so the next showLoading builds a
            // new dialog.
            sDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        synchronized (tagList) {
            // Each registered request is cancelled by its tag, and its callback, if any, is told;
            // the map is emptied afterwards.
            for (String tag : tagList.keySet()) {
                LogUtils.log("LoadingProgressDialog","取消tag："+tag);
                HttpClient.cancelTag(tag);
                LoadingTagCallback callback = tagList.get(tag);
                if (callback != null)
                    callback.onTagCancelled(tag);
            }
            tagList.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With outside touches disabled, only the back key can cancel the dialog, and only after a
        // tagged showLoading has set it cancelable.
        setCanceledOnTouchOutside(false);
    }

    protected LoadingProgressDialog(Context context, CharSequence message) {
        super(context, StyleRes.LoadingProgressDialog);
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_loading_progress, null);
        TextView messageTextView = view.findViewById(ViewIds.tv_message);

        // An empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setText(message);
        }
        addContentView(view, new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Routes user cancellation to onCancel, which cancels the tagged requests.
        setOnCancelListener(this);
    }

    public static synchronized LoadingProgressDialog showLoading(
            Activity activity, CharSequence message) {
        // A null tag makes the dialog non-cancelable.
        return showLoading(activity, message, null);
    }

    public static synchronized LoadingProgressDialog showLoading(
            Activity activity, CharSequence message, String tag,
            LoadingTagCallback callback) {
        // cancelable reflects only the latest call: a showLoading without a tag makes an already
        // visible dialog non-cancelable again, while earlier tags stay in tagList.
        boolean cancelable = false;
        if (!TextUtils.isEmpty(tag)) {
            cancelable = true;
            addTag(tag,callback);
        }

        if (sDialog != null && sDialog.isShowing()) {
            TextView messageView = sDialog.findViewById(ViewIds.tv_message);
            messageView.setText(message);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);
        } else {
            //展示前重新计时并初始化样式
            countDownAutoClose(DURATION);
            sDialog = new LoadingProgressDialog(activity, message);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);

            // The dialog is built and the countdown started even when the activity is finishing;
            // show() is only tried on a live activity.
            if (sDialog != null && !sDialog.isShowing() && !activity.isDestroyed() && !activity.isFinishing()) {
                try {
                    sDialog.show();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

        }
        return sDialog;
    }

    /**
     * Behaves like the four-argument form with a null callback.
     */
    public static synchronized LoadingProgressDialog showLoading(
            Activity activity, CharSequence message, String tag) {
        boolean cancelable = false;
        if (!TextUtils.isEmpty(tag)) {
            cancelable = true;
            addTag(tag, null);
        }

        if (sDialog != null && sDialog.isShowing()) {
            TextView messageView = sDialog.findViewById(ViewIds.tv_message);
            messageView.setText(message);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);
        } else {
            //展示前重新计时并初始化样式
            countDownAutoClose(DURATION);

            sDialog = new LoadingProgressDialog(activity, message);
            sDialog.setCancelable(cancelable);
            sDialog.setCanceledOnTouchOutside(false);

            if (sDialog != null && !sDialog.isShowing() && !activity.isDestroyed() && !activity.isFinishing()) {
                try {
                    sDialog.show();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sDialog;
    }

    public interface LoadingTagCallback {
        void onTagCancelled(String tag);
    }
}
