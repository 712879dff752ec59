/*
 * Shows toasts built from the R.layout.toast layout, with the text placed in its "message"
 * TextView. One static Toast is kept for Activity toasts and another for Context toasts, and each
 * new toast cancels the previous one of its kind, so messages replace each other rather than
 * queue. showActivityToast builds its toast on the UI thread through runOnUiThread. The Context
 * variants build it on the calling thread.
 */
package com.alvoria.phone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mideto.ulink.cicem.R;

public class ToastUtils {
    /**
     * Holds the last Activity toast so the next call can cancel it.
     */
    private static Toast activityToast;
    /**
     * Shared by showShortToast and showContextToast, so a toast from either method cancels the
     * other's.
     */
    private static Toast contextToast;

    public static void showToast(Activity activity, String content) {
        showActivityToast(activity, content, Gravity.CENTER, Toast.LENGTH_LONG);
    }

    /**
     * 显示Activity的Toast
     *
     * @param activity    当前Activity对象
     * @param content     Toast显示的内容
     * @param gravity     Toast显示的位置
     * @param showTimeSec Toast显示的时长
     */
    public static void showActivityToast(Activity activity, String content, int gravity, int showTimeSec) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A destroyed or finishing activity gets no toast, which avoids inflating views into a
        // dead window.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activityToast != null) {
                activityToast.cancel();
            }
            activityToast = new Toast(activity);
            // A negative gravity keeps the system's default position.
            if (gravity >= 0) {
                switch (gravity) {
                    case Gravity.TOP:
                    case Gravity.BOTTOM:
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getMetrics(metrics);
                        // TOP and BOTTOM toasts are pushed one seventh of the screen height
                        // inward: a 2400 px tall display gives an offset of 342 px.
                        activityToast.setGravity(gravity, 0, metrics.heightPixels / 7);
                        break;

                    default:
                        activityToast.setGravity(gravity, 0, 0);
                        break;
                }
            }
            // Despite the parameter name, the value is passed straight to setDuration, so callers
            // pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
            activityToast.setDuration(showTimeSec);
            @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.toast, null);
            TextView message = view.findViewById(R.id.message);
            message.setText(content);
            activityToast.setView(view);
            activityToast.show();
        });
    }

    public static void showShortToast(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A null context does nothing, and neither does empty content.
        if (context != null) {
            if (contextToast != null) {
                contextToast.cancel();
            }
            contextToast = new Toast(context);
            contextToast.setDuration(Toast.LENGTH_LONG);
            @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.toast, null);
            TextView message = view.findViewById(R.id.message);
            message.setText(content);
            contextToast.setView(view);
            contextToast.show();
        }
    }

    /**
     * 显示上下文Toast
     *
     * @param context     上下文
     * @param content     Toast内容
     * @param gravity     Toast显示的位置
     * @param showTimeSec Toast显示的时长
     */
    public static void showContextToast(Context context, String content, int gravity, int showTimeSec) {
        if (TextUtils.isEmpty(content))
            return;
        if (context != null) {
            if (contextToast != null)
                contextToast.cancel();
            contextToast = new Toast(context);
            // Uses the same gravity rules as showActivityToast. The display is taken from the
            // window service, because a plain Context has no getWindowManager().
            if (gravity >= 0) {
                switch (gravity) {
                    case Gravity.TOP:
                    case Gravity.BOTTOM:
                        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getMetrics(metrics);
                        contextToast.setGravity(gravity, 0, metrics.heightPixels / 7);
                        break;

                    default:
                        contextToast.setGravity(gravity, 0, 0);
                        break;
                }
            }
            // Callers pass a Toast duration constant here; AppUpdateUtils, for example, passes 1,
            // which equals LENGTH_LONG.
            contextToast.setDuration(showTimeSec);
            @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.toast, null);
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(content);
            contextToast.setView(view);
            contextToast.show();
        }
    }
}
