/*
 * Binds the two lists of ContactListSelectorFragment from its layout and sets them to null on
 * unbind, which is why the fragment checks rvOrg and rvPerson for null in its callbacks.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.ulink.cicem.R;

public class ContactListSelectorFragment_ViewBinding implements Unbinder {
  private ContactListSelectorFragment target;

  public ContactListSelectorFragment_ViewBinding(ContactListSelectorFragment target, View source) {
    this.target = target;

    target.rvOrg = Utils.findRequiredViewAsType(source, R.id.rv_org, "field 'rvOrg'", XRecyclerView.class);
    target.rvPerson = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvPerson'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    ContactListSelectorFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvOrg = null;
    target.rvPerson = null;
  }
}
