/*
 * Wires a status-picker fragment to its layout. The constructor puts four check-mark ImageViews
 * into the fragment's fields. It also attaches a debounced click listener to four row views, and
 * every row calls the same clickUserStatus handler with the clicked view, so the handler must tell
 * the rows apart from that view. The row views are kept in fields only so unbind can detach their
 * listeners later.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class UserStatusFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value is what marks the bindings as cleared.
   */
  private UserStatusFragment target;

  private View onlineView;

  private View offlineView;

  private View notDisturbView;

  private View invisibilityView;

  public UserStatusFragment_ViewBinding(UserStatusFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view is not an ImageView, so the
    // layout and these fields must stay in step.
    target.ivOnlineCheck = Utils.findRequiredViewAsType(source, R.id.iv_online_check, "field 'ivOnlineCheck'", ImageView.class);
    target.ivOfflineCheck = Utils.findRequiredViewAsType(source, R.id.iv_offline_check, "field 'ivOfflineCheck'", ImageView.class);
    target.ivNotDisturbCheck = Utils.findRequiredViewAsType(source, R.id.iv_not_disturb_check, "field 'ivNotDisturbCheck'", ImageView.class);
    target.ivInvisibilityCheck = Utils.findRequiredViewAsType(source, R.id.iv_invisibility_check, "field 'ivInvisibilityCheck'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_online, "method 'clickUserStatus'");
    onlineView = view;
    // Each anonymous listener captures the fragment through the constructor parameter, which is
    // why unbind removes the listeners rather than only nulling the fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickUserStatus(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_offline, "method 'clickUserStatus'");
    offlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickUserStatus(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_not_disturb, "method 'clickUserStatus'");
    notDisturbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickUserStatus(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_invisibility, "method 'clickUserStatus'");
    invisibilityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickUserStatus(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    UserStatusFragment target = this.target;
    // A second unbind call fails here before touching the already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivOnlineCheck = null;
    target.ivOfflineCheck = null;
    target.ivNotDisturbCheck = null;
    target.ivInvisibilityCheck = null;

    onlineView.setOnClickListener(null);
    onlineView = null;
    offlineView.setOnClickListener(null);
    offlineView = null;
    notDisturbView.setOnClickListener(null);
    notDisturbView = null;
    invisibilityView.setOnClickListener(null);
    invisibilityView = null;
  }
}
