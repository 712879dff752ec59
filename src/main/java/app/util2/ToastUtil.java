/*
 * Shows a custom toast built from the shared toast layout, either bound to an Activity on its UI
 * thread or from any Context on the calling thread. Each path keeps its own static Toast and
 * cancels the previous one before showing the next, so repeated calls replace rather than queue;
 * an activity toast and a context toast can still be visible together. Empty messages are ignored.
 */
package app.util2;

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

import app.res.id.LayoutRes;
import app.res.id.ViewIds;

/**
 * Toast统一管理类
 *
 * 用法：
 * ToastUtil.showToast(activity, text);
 */
public class ToastUtil {

    /**
     * Last toast shown through showToastAt; it is only read and replaced on the UI thread.
     */
    private static Toast activityToast;
    private static Toast contextToast;

    public static void showToast(Activity activity, String msg){
        showToastAt(activity,msg, Gravity.CENTER,Toast.LENGTH_LONG);
    }

    public static void showToastAt(Activity activity, String msg, int gravity, int duration){
        if(TextUtils.isEmpty(msg)) {
            return;
        }
        // Nothing is posted for a null, destroyed or finishing Activity.
        if( activity == null || activity.isDestroyed() || activity.isFinishing() ) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activityToast != null) {
                activityToast.cancel();
            }
            activityToast = new Toast(activity);
            //顶部或底部时按屏幕高度的1/7偏移
            if (gravity >= 0) {
                if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    activityToast.setGravity(gravity, 0, dm.heightPixels / 7);
                } else {
                    activityToast.setGravity(gravity, 0, 0);
                }
            }
            //设置Toast显示时间
            activityToast.setDuration(duration);
            View toast = View.inflate(activity, LayoutRes.toast,null);
            TextView text = (TextView) toast.findViewById(ViewIds.message);
            text.setText(msg);
            activityToast.setView(toast);
            activityToast.show();
        });
    }

    /**
     * Unlike showToastAt, this builds and shows the toast on the caller's thread, so it must be
     * called from a thread that can create a Toast, such as the main thread.
     */
    public static void showContextToast(Context activity, String msg, int gravity, int duration){
        if(TextUtils.isEmpty(msg)) {
            return;
        }
        if( activity == null ) {
            return;
        }
        if (contextToast != null) {
            contextToast.cancel();
        }
        contextToast = new Toast(activity);
        //顶部或底部时按屏幕高度的1/7偏移
        if (gravity >= 0) {
            if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
                Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                contextToast.setGravity(gravity, 0, dm.heightPixels / 7);
            } else {
                contextToast.setGravity(gravity, 0, 0);
            }
        }
        //设置Toast显示时间
        contextToast.setDuration(duration);
        View toast = View.inflate(activity, LayoutRes.toast,null);
        TextView text = (TextView) toast.findViewById(ViewIds.message);
        text.setText(msg);
        contextToast.setView(toast);
        contextToast.show();
    }

}
