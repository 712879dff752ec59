/*
 * Connects ServerSettingFragment's annotated fields and handlers to the views under the given
 * root. The domain field gets three listeners: a debounced click calling onEdittextClick, a focus
 * listener calling onEdittextFouced, and a text watcher that forwards only onTextChanged to
 * onInputChanged. The update button gets a debounced click calling updateServer. The views and the
 * watcher are kept in fields so that unbind can detach exactly these listeners.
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

public class ServerSettingFragment_ViewBinding implements Unbinder {
  private ServerSettingFragment target;

  private View serverDomainView;

  private TextWatcher serverDomainTextWatcher;

  private View updateServerView;

  public ServerSettingFragment_ViewBinding(final ServerSettingFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing; the description string names every binding that needs this
    // view, for use in the error message.
    view = Utils.findRequiredView(source, R.id.et_server_domain, "field 'etServerDomain', method 'onEdittextClick', method 'onEdittextFouced', and method 'onInputChanged'");
    target.etServerDomain = Utils.castView(view, R.id.et_server_domain, "field 'etServerDomain'", EditText.class);
    serverDomainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEdittextClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEdittextFouced(v, hasFocus);
      }
    });
    // Kept in a field because removing a TextWatcher needs the same instance; the cast to TextView
    // when adding it holds because castView already required an EditText.
    serverDomainTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onInputChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(serverDomainTextWatcher);
    target.etServerPort = Utils.findRequiredViewAsType(source, R.id.et_server_port, "field 'etServerPort'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_update_server, "field 'btnUpdateServer' and method 'updateServer'");
    target.btnUpdateServer = Utils.castView(view, R.id.btn_update_server, "field 'btnUpdateServer'", Button.class);
    updateServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateServer();
      }
    });
  }

  @Override
  public void unbind() {
    ServerSettingFragment target = this.target;
    // A second unbind throws, since the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etServerDomain = null;
    target.etServerPort = null;
    target.btnUpdateServer = null;

    // Listeners are removed as well as the fields cleared, so the views no longer call back into
    // the fragment after unbind.
    serverDomainView.setOnClickListener(null);
    serverDomainView.setOnFocusChangeListener(null);
    ((TextView) serverDomainView).removeTextChangedListener(serverDomainTextWatcher);
    serverDomainTextWatcher = null;
    serverDomainView = null;
    updateServerView.setOnClickListener(null);
    updateServerView = null;
  }
}
