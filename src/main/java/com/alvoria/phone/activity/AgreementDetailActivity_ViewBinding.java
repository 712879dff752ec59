/*
 * Finds the agreement web view by id and casts it to CustomWebView on construction. On unbind it
 * sets that field to null, then hands off to the header binding.
 */
package com.alvoria.phone.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.cicem.R;

public class AgreementDetailActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private AgreementDetailActivity activity;

    public AgreementDetailActivity_ViewBinding(AgreementDetailActivity target,View view){
        super(target,view);
        this.activity = target;
        target.wvAgreement = Utils.findRequiredViewAsType(view, R.id.wv_agreement, "field 'wvAgreement'", CustomWebView.class);
    }
    @Override
    public void unbind(){
        AgreementDetailActivity target = this.activity;
        // Checking the cleared activity reference makes a repeated unbind throw rather than run
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        target.wvAgreement = null;
        super.unbind();
    }
}
