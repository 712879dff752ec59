package com.alvoria.phone.fragment;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.ulink.cicem.R;

/**
 * The workspace tab: the OA portal found at login ("oa_server"), opened with the OA token from the
 * OA login ("oa_token"). Without a portal address the page stays empty.
 */
public class OAFragment extends BaseFragment {
    private WebView wvOa;

    @Override
    public void initViews() {
        wvOa = rootView.findViewById(R.id.wv_oa);
        WebSettings settings = wvOa.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside the tab instead of an outside browser.
        wvOa.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        String oaServer = MmkvUtils.getString("oa_server", "");
        if (TextUtils.isEmpty(oaServer)) {
            return;
        }
        String token = MmkvUtils.getString("oa_token", "");
        wvOa.loadUrl(oaServer + (oaServer.contains("?") ? "&" : "?") + "token=" + token);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_oa;
    }

    @Override
    public void onDestroyView() {
        if (wvOa != null) {
            wvOa.destroy();
            wvOa = null;
        }
        super.onDestroyView();
    }
}
