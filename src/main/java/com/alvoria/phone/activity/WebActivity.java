/*
 * Loads the page named by the "url" extra into a CustomWebView with JavaScript and DOM storage
 * enabled. A chrome client copies each page title it receives into the header. The header's left
 * button and the hardware back key both step back through the WebView history while there is any,
 * and otherwise fall back to the base behaviour. onDestroy destroys the WebView before the base
 * teardown.
 */
package com.alvoria.phone.activity;

import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.cicem.R;

/**
 * Shows the page at the "url" extra. The header, titled with the page title, shows unless
 * "show_header_bar" is false. Back steps back through the page history before closing.
 */
public class WebActivity extends BaseHeadActivity {
    private CustomWebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        super.initView();
        // The extra defaults to true, so the header is shown when the extra is missing.
        if (!getIntent().getBooleanExtra("show_header_bar", true)) {
            hideTitleBar();
        }
        webView = findViewById(R.id.wv_content);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Runs each time the page reports a title, so the header follows navigation.
                setHeadTitle(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onLeftButtonClick() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onLeftButtonClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            // Returning true consumes the key, so the activity does not close while history
            // remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is released before the base class tears down the screen.
            webView.destroy();
        }
        super.onDestroy();
    }
}
