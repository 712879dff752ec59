/*
 * Shows one agreement: its type becomes the header title and its HTML body is rendered in a web
 * view with JavaScript on and zoom off.
 */
package com.alvoria.phone.activity;

import android.webkit.WebSettings;

import butterknife.BindView;

import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.cicem.R;

public class AgreementDetailActivity extends BaseHeadActivity {

    @BindView(R.id.wv_agreement)
    CustomWebView wvAgreement;
    private Agreement agreement;

    @Override
    public void initData() {
        // BaseActivity.onCreate calls this before initView, so the agreement is ready when the
        // page is built. A missing extra leaves it null.
        agreement=getIntent().getParcelableExtra("AGREEMENT");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement_detail;
    }

    @Override
    public void initView() {
        super.initView();
        // Without an agreement, the title stays unset and the web view stays blank.
        if(agreement!=null){
            setHeadTitle(agreement.getAgreementType());
            WebSettings ws = wvAgreement.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setSupportZoom(false);
            ws.setBuiltInZoomControls(false);
            ws.setDisplayZoomControls(false);
            // With no base URL, the HTML string is loaded as UTF-8 text.
            wvAgreement.loadDataWithBaseURL(null,agreement.getInfo(),"text/html","utf-8",null);

        }
    }
}
