/*
 * Looks up the phone and email EditTexts by id after the header binding's constructor runs, and
 * sets them to null again on unbind.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class AccountModifyActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private AccountModifyActivity activity;

    public AccountModifyActivity_ViewBinding(AccountModifyActivity target,View view){
        super(target,view);
        this.activity = target;
        target.etTel = Utils.findRequiredViewAsType(view, R.id.et_tel, "field 'etTel'", EditText.class);
        target.etMail = Utils.findRequiredViewAsType(view, R.id.et_email, "field 'etMail'", EditText.class);
    }
    @Override
    public void unbind(){
        AccountModifyActivity target = this.activity;
        // The activity reference is cleared on the first unbind, so a second call throws instead
        // of unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        target.etTel = null;
        target.etMail = null;
        super.unbind();
    }
}
