/*
 * Handles a click on the agreement radio button by inverting the current consent and sending the
 * new value to every registered change listener.
 */
package com.alvoria.phone.view;

import android.view.View;

class AgreementClickListener implements View.OnClickListener {
    final AgreementViewSetup setup;

    AgreementClickListener(AgreementViewSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {
        // The agree field is not set here; the listeners store it.
        boolean checked = !setup.tipView.agree;
        setup.tipView.rbAgreement.setChecked(checked);
        for (AgreementTipView.AgreementChangeListener listener : AgreementTipView.agreeCallbacks) {
            listener.onAgreementChanged(checked);
        }
    }
}
