/*
 * Connects the list field and the confirm button of the selected-users fragment to the layout. The
 * button is bound only for its click, which calls confirm. unbind clears the field and the
 * listener, and can run only once.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class UserSelectedFragment_ViewBinding implements Unbinder {
  private UserSelectedFragment target;

  private View confirmButtonView;

  public UserSelectedFragment_ViewBinding(final UserSelectedFragment target, View source) {
    this.target = target;

    View view;
    target.rvUserList = Utils.findRequiredViewAsType(source, R.id.rv_user_list, "field 'rvUserList'", RecyclerView.class);
    // The button has no field; this reference exists only so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    UserSelectedFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvUserList = null;

    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
