/*
 * Connects WeixinBindActivity's annotated fields and handler methods to views in an already
 * inflated layout, and later detaches them. The constructor finds each required view, casts it
 * where the field has a concrete type, and installs focus or click listeners that call back into
 * the target. Views that only carry handlers are kept in private fields so that unbind can remove
 * their listeners. unbind nulls the target's view fields and then its own references; a second
 * call throws IllegalStateException.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class WeixinBindActivity_ViewBinding implements Unbinder {
    private WeixinBindActivity target;

    private View viewEtPhone;

    private View viewBtnGetPhoneCode;

    private View viewBtnLogin;

    private View viewIvBack;

    public WeixinBindActivity_ViewBinding(final WeixinBindActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent, and the description string names the
        // missing field or method in that error.
        target.llPhone = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone'");
        view = Utils.findRequiredView(source, R.id.et_phone, "field 'etPhone' and method 'onPhoneEdittextFocusChanged'");
        target.etPhone = Utils.castView(view, R.id.et_phone, "field 'etPhone'", EditText.class);
        viewEtPhone = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onPhoneEdittextFocusChanged(hasFocus);
            }
        });
        target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.et_phone_code, "field 'etPhoneCode'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode' and method 'clickGetPhoneCode'");
        target.btnRequestPhoneCode = Utils.castView(view, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode'", TextView.class);
        viewBtnGetPhoneCode = view;
        // ButterKnife's DebouncingOnClickListener drops clicks that arrive before the previous
        // click has been dispatched, which guards against double taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickGetPhoneCode();
            }
        });
        // The login and back buttons have no field on the target; they are looked up only to
        // attach handlers and are kept here for unbind.
        view = Utils.findRequiredView(source, R.id.btn_login, "method 'login'");
        viewBtnLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.login();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'cancel'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        WeixinBindActivity target = this.target;
        // Clearing this.target first makes any later unbind call fail fast instead of nulling
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.llPhone = null;
        target.etPhone = null;
        target.etPhoneCode = null;
        target.btnRequestPhoneCode = null;
        viewEtPhone.setOnFocusChangeListener(null);
        viewEtPhone = null;
        viewBtnGetPhoneCode.setOnClickListener(null);
        viewBtnGetPhoneCode = null;
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
    }
}
