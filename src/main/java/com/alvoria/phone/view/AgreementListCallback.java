/*
 * Receives the fetched agreement list and decides whether the agreement row appears. A non-empty
 * list is stored on the tip view, rendered as link text and shown; a failure, null or empty result
 * hides both widgets.
 */
package com.alvoria.phone.view;

import android.text.method.LinkMovementMethod;
import android.view.View;

import api.model.Result;

import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.utils.AgreementUtils;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.ulink.cicem.R;

import java.util.List;

class AgreementListCallback extends HttpCallback<Result<List<Agreement>>> {
    final AgreementViewSetup setup;

    AgreementListCallback(AgreementViewSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onFailure(int code, String message) {
        setup.tipView.rbAgreement.setVisibility(View.GONE);
        setup.tipView.tvAgreement.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Result<List<Agreement>> response) {
        if (response != null && response.getData() != null && !response.getData().isEmpty()) {
            // Storing the list makes isAgree and promiseAgreement require consent; until then both
            // treat the view as agreed.
            setup.tipView.agreements = response.getData();
            // Tips type 1 selects the alternate sentence template, and any other value uses the
            // default one.
            int sourceRes = setup.tipView.tipsType == 1
                    ? R.string.agreementTip2
                    : R.string.agreementTip;

            String source = setup.context.getString(sourceRes);

            // The link movement method lets any link spans in the built text respond to taps.
            setup.tipView.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            setup.tipView.tvAgreement.setText(AgreementUtils.buildAgreementText(setup.context,
                    source, response.getData()));

            // The text is shown even when showRadioButton hides the button.
            setup.tipView.rbAgreement.setVisibility(
                    setup.tipView.showRadioButton ? View.VISIBLE : View.GONE);
            setup.tipView.tvAgreement.setVisibility(View.VISIBLE);
        } else {
            setup.tipView.rbAgreement.setVisibility(View.GONE);
            setup.tipView.tvAgreement.setVisibility(View.GONE);
        }
    }
}
