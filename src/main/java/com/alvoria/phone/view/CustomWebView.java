/*
 * A WebView that lets loaded pages call into the app through one JavaScript bridge method, exec.
 * exec dispatches to broadcasting a tab-switch request or starting an exported activity, and
 * answers with a JSON string holding a code and a message. The view also cancels any page load
 * that reports an SSL error and fixes text zoom at 100 percent. Its touch handling works with its
 * grandparent, which may take a drag only once the content can no longer scroll sideways.
 */
package com.alvoria.phone.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mideto.base.log.LogUtil;
import com.mideto.base.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void init() {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling rejects the load whenever the certificate check fails, instead of
                // proceeding.
                handler.cancel();
            }
        };
        setWebViewClient(webViewClient);
        // Fixed at 100 so the system font-size setting does not rescale page text.
        getSettings().setTextZoom(100);
        // Exposes this view to page scripts as the global object Ulink; only methods annotated
        // with JavascriptInterface, here exec, can be called.
        addJavascriptInterface(this, "Ulink");
    }

    @JavascriptInterface
    public String exec(String type, String params) {
        // A null or empty type fails with code 0 before params are parsed.
        if (TextUtils.isEmpty(type)) {
            return JsResult.failure(0, "操作无效")
                    .toString();
        }
        JSONObject jobj = null;
        // Params that cannot be parsed leave jobj null, and each handler then answers with its own
        // parameter failure.
        try {
            jobj = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (type) {
            case "switchTab":
                return switchTab(jobj).toString();
            case "openActivity":
                return openActivity(jobj).toString();
            default:
                return JsResult.failure(0, "操作无效")
                        .toString();
        }
    }

    /**
     * Reads ActivityName, ExtraName and ExtraData, each empty when absent, and starts the named
     * class with one string extra.
     */
    private JsResult<?> openActivity(JSONObject jobj) {
        if (jobj == null) {
            return JsResult.failure(0, "参数不正确");
        }
        String activityName = jobj.optString("ActivityName", "");
        String extraName = jobj.optString("ExtraName", "");
        String extraData = jobj.optString("ExtraData", "");
        LogUtil.debug("test", "ExtraName=" + extraName + ", ExtraData=" + extraData);

        // A name that does not resolve leaves this null and falls through to the failure branch.
        Class activityClass = null;
        try {
            activityClass = Class.forName(activityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // A page may open only the screens that other apps may open (exported), not internal ones.
        if (activityClass != null && isExported(activityClass)) {
            Intent intent = new Intent(getContext(), activityClass);
            // ExtraName is used as the extra's key even when it is empty.
            intent.putExtra(extraName, extraData);
            try {
                // If the system finds no matching activity, the page gets a code-0 failure instead
                // of an exception.
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return JsResult.failure(0, "界面不存在");
            }
            return JsResult.success("操作成功");
        } else {
            // The failure message echoes the requested name back to the page.
            return JsResult.failure(0,
                    "ActivityName:" + activityName + "非法");
        }
    }

    /**
     * Looks up this app's component for the class; a class not declared as an activity here
     * throws, and that counts as not exported.
     */
    private boolean isExported(Class<?> activityClass) {
        try {
            return getContext().getPackageManager()
                    .getActivityInfo(new ComponentName(getContext(), activityClass), 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private JsResult<?> switchTab(JSONObject jobj) {
        if (jobj == null) {
            return JsResult.failure(0, "参数不正确");
        }
        String tabName = jobj.optString("TabName", "");
        // Broadcasts the action switchTab with TabName as an extra; the page gets success whether
        // or not any receiver handles it.
        Intent intent = new Intent("switchTab");
        intent.putExtra("TabName", tabName);
        getContext().sendBroadcast(intent);
        return JsResult.success("操作成功");
    }

    /**
     * Reply object for page scripts; code 200 means success and 0 failure, and toString turns it
     * into JSON with JsonUtils.
     */
    static class JsResult<T> {
        private int code;
        private String message;

        public static JsResult<?> failure(int retCode, String msg) {
            JsResult rsp = new JsResult();
            rsp.setCode(retCode);
            rsp.setMessage(msg);
            return rsp;
        }

        public static JsResult<?> success(String msg) {
            JsResult rsp = new JsResult();
            rsp.setCode(200);
            rsp.setMessage(msg);
            return rsp;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * True when the last overscroll was clamped horizontally, meaning the page reached its left or
     * right edge.
     */
    private boolean isScrollX = false;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        isScrollX = clampedX;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The grandparent may intercept a single-finger move only once horizontal scrolling hits an edge
        if (event.getPointerCount() == 1) {
            // Needs the view to sit at least two levels deep, since the grandparent is called on
            // every event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture starts unclamped, and the grandparent may not intercept it.
                    isScrollX = false;
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves stay with the WebView until a horizontal clamp lets the grandparent
                    // intercept.
                    getParent().getParent().requestDisallowInterceptTouchEvent(!isScrollX);
                    break;

                default:
                    // Up, cancel and other single-pointer actions release the grandparent.
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            // Gestures with several pointers, such as a pinch, stay with the WebView.
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(event);
    }
}
