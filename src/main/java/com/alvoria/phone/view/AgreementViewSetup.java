/*
 * Runs once after the tip view is posted: inflates the layout into it, stores its two widgets,
 * enlarges the text for type 1, starts the agreement fetch and restores the current consent.
 */
package com.alvoria.phone.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.alvoria.phone.utils.AgreementUtils;
import com.mideto.ulink.cicem.R;

/**
 * 设置外观，请求协议数据
 */
class AgreementViewSetup implements Runnable {
    final AgreementTipView tipView;
    final Context context;

    AgreementViewSetup(AgreementTipView tipView, Context context) {
        this.tipView = tipView;
        this.context = context;
    }

    @Override
    public void run() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_agreement_tip, tipView, true);
        tipView.rbAgreement = view.findViewById(R.id.rb_agreement);
        tipView.tvAgreement = view.findViewById(R.id.tv_agreements);

        // Type 1 pairs this larger size with the alternate tip text chosen in
        // AgreementListCallback.
        if (tipView.tipsType == 1) {
            tipView.tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.sp_15));
        }

        AgreementUtils.fetchAgreements(new AgreementListCallback(this));

        // Applies any check() made before this ran.
        tipView.rbAgreement.setChecked(tipView.agree);
        tipView.rbAgreement.setOnClickListener(new AgreementClickListener(this));
    }
}
