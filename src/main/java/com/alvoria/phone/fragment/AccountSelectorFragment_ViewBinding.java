/*
 * Binds the fragment's annotated view fields by id and wires the confirm button to confirmSelect,
 * then undoes both on unbind. Lookups are required, so a missing view fails the bind with the
 * given field description, and clicks go through a debouncing listener.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

public class AccountSelectorFragment_ViewBinding implements Unbinder {
  private AccountSelectorFragment target;

  private View confirmButton;

  public AccountSelectorFragment_ViewBinding(final AccountSelectorFragment target, View source) {
    this.target = target;

    View view;
    target.rvAccounts = Utils.findRequiredViewAsType(source, R.id.rv_accounts, "field 'rvAccounts'", MRecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.confirmViews = Utils.findRequiredViewAsType(source, R.id.group_confirm, "field 'confirmViews'", Group.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmSelect'");
    confirmButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmSelect();
      }
    });
  }

  @Override
  public void unbind() {
    AccountSelectorFragment target = this.target;
    // A second unbind throws because target is cleared by the first; nulling the fragment's view
    // fields is what its null checks on rvAccounts rely on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAccounts = null;
    target.etSearch = null;
    target.confirmViews = null;

    confirmButton.setOnClickListener(null);
    confirmButton = null;
  }
}
