/*
 * Connects PhoneCodeLoginFragment to its layout. The constructor finds each view by id in source
 * and stores it in the fragment's field with a type check. It also attaches focus, text and click
 * listeners that forward to the fragment's handler methods. The views that carry listeners and the
 * two text watchers are kept in fields so unbind can detach exactly those. unbind clears the
 * fragment's fields and listeners, and it works only once per binding.
 */
package com.alvoria.phone.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class PhoneCodeLoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private PhoneCodeLoginFragment target;

  private View phoneView;

  private TextWatcher phoneTextWatcher;

  private View phoneCodeView;

  private TextWatcher phoneCodeTextWatcher;

  private View getPhoneCodeView;

  private View loginView;

  public PhoneCodeLoginFragment_ViewBinding(final PhoneCodeLoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is absent, and castView fails
    // when the view is not of the requested class.
    target.llPhone = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone'");
    // This one et_phone view serves three bindings: the field, the focus listener and the text
    // watcher.
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'etPhone', method 'onPhoneEdittextFocusChanged', and method 'onPhoneInputChanged'");
    target.etPhone = Utils.castView(view, R.id.et_phone, "field 'etPhone'", EditText.class);
    phoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPhoneEdittextFocusChanged(p1);
      }
    });
    // Only onTextChanged forwards to the fragment; the before and after callbacks are empty. The
    // instance is kept so unbind can remove this same watcher.
    phoneTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPhoneInputChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_phone_code, "field 'etPhoneCode' and method 'onPhoneCodeInputChanged'");
    target.etPhoneCode = Utils.castView(view, R.id.et_phone_code, "field 'etPhoneCode'", EditText.class);
    phoneCodeView = view;
    phoneCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPhoneCodeInputChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneCodeTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode' and method 'clickGetPhoneCode'");
    target.btnRequestPhoneCode = Utils.castView(view, R.id.btn_get_phone_code, "field 'btnRequestPhoneCode'", TextView.class);
    getPhoneCodeView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap calls
    // clickGetPhoneCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGetPhoneCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'login'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  public void unbind() {
    PhoneCodeLoginFragment target = this.target;
    // Copying target to a local and nulling the field first makes any later unbind throw instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPhone = null;
    target.etPhone = null;
    target.etPhoneCode = null;
    target.btnRequestPhoneCode = null;
    target.btnLogin = null;

    // llPhone has no listener, so only the four stored views are detached here.
    phoneView.setOnFocusChangeListener(null);
    ((TextView) phoneView).removeTextChangedListener(phoneTextWatcher);
    phoneTextWatcher = null;
    phoneView = null;
    ((TextView) phoneCodeView).removeTextChangedListener(phoneCodeTextWatcher);
    phoneCodeTextWatcher = null;
    phoneCodeView = null;
    getPhoneCodeView.setOnClickListener(null);
    getPhoneCodeView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
