/*
 * Displays a live session's start time, sponsor and HTML description, with the description
 * rendered in a transparent WebView. The session comes from the "live_info" argument and initData
 * draws it, or showLiveInfo draws a new one later. After each page finishes loading, injected
 * script points every img element's click at openImage through the "imagelistner" JavaScript
 * bridge. openImage then shows one shared image viewer on the main thread.
 */
package com.alvoria.phone.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.cicem.R;

import ecm.model.LiveInfo;

public class SimpleMeetingInfoFragment extends BaseFragment {

    @BindView(R.id.tv_live_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_live_sponsor)
    TextView tvSponsor;
    @BindView(R.id.wv_live_info)
    CustomWebView wvLiveInfo;

    /**
     * Null when no "live_info" argument was supplied; initData then renders nothing.
     */
    private LiveInfo liveInfo;

    /**
     * Created on the first image tap and reused after that; only its "URL" argument changes
     * between taps.
     */
    private ImageViewerFragment imageViewer;

    public SimpleMeetingInfoFragment() {

    }

    @Override
    public void initViews() {
        if (getArguments() != null)
            liveInfo = getArguments().getParcelable("live_info");
    }

    @Override
    public void initData() {
        if (liveInfo != null)
            renderInfo(liveInfo);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_simple_meeting_info;
    }

    /**
     * The loop only covers img elements present when it runs, which is why onPageFinished calls
     * it; images the page inserts later get no handler. The name window.imagelistner must match
     * the one registered in renderInfo.
     */
    private void bindImageClicks() {
        if (wvLiveInfo != null)
            wvLiveInfo.loadUrl(
                    "javascript:(function(){" +
                            "var objs = document.getElementsByTagName(\"img\"); " +
                            "for(var i=0;i<objs.length;i++)  " + "{" +
                            "    objs[i].onclick=function()  " + "    {" +
                            "          window.imagelistner.openImage(this.src);  " +
                            "    }  " +
                            "}" + "})()");
    }

    /**
     * The break-word style lets long unbroken text wrap inside the WebView width. A null
     * description becomes the text "null" through string concatenation.
     */
    private String wrapDescription(String s) {
        String body = "<div style=\"word-wrap:break-word;\">";
        body += s;
        body += "</div>";
        return body;
    }

    private void renderInfo(LiveInfo info) {
        tvStartTime.setText(DateUtils.formatDate(info.getStartTimeStamp(), "yyyy-MM-dd HH:mm"));
        tvSponsor.setText(info.getSponsor());
        WebSettings webSettings = wvLiveInfo.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // Exposes this fragment's @JavascriptInterface methods, here openImage, to page script
        // under this name.
        wvLiveInfo.addJavascriptInterface(this, "imagelistner");
        // Colour 0 together with background alpha 0 makes the WebView transparent, so the layout
        // behind it shows through.
        wvLiveInfo.setBackgroundColor(0);
        wvLiveInfo.getBackground().setAlpha(0);
        wvLiveInfo.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                bindImageClicks();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load when the certificate check fails instead of
                // proceeding.
                handler.cancel();
            }
        });

        // Loads the description as inline HTML with no base URL; onPageFinished fires after this
        // and binds the image clicks.
        wvLiveInfo.loadDataWithBaseURL(null, wrapDescription(info.getDescription()), "text/html", "utf-8", null);
    }


    /**
     * A null argument is ignored and the current content stays on screen.
     */
    public void showLiveInfo(LiveInfo info) {
        if (info != null)
            renderInfo(info);
    }

    @JavascriptInterface
    public void openImage(String img) {
        // The page calls this on the bridge's thread; the viewer is shown on the main thread.
        runOnMainThread(() -> {
            if (imageViewer == null) {
                imageViewer = new ImageViewerFragment();
                Bundle args = new Bundle();
                imageViewer.setArguments(args);
            }
            // The same Bundle is reused, so putString replaces the previous tap's URL before the
            // dialog is shown again.
            imageViewer.getArguments().putString("URL", img);
            imageViewer.show(getChildFragmentManager(), "ImageViewer");
        });
    }

}
