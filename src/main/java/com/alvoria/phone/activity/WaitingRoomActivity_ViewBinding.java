/*
 * Binds WaitingRoomActivity's annotated fields to views found in the given layout root, and sends
 * clicks on the chat, rename and leave views to the activity's methods. unbind reverses this: it
 * clears the fields, removes the click listeners and drops the reference to the activity.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class WaitingRoomActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private WaitingRoomActivity target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View viewChat;

  private View viewChangeName;

  private View viewLeave;

  public WaitingRoomActivity_ViewBinding(final WaitingRoomActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.ll_chat, "field 'llChat' and method 'openChat'");
    target.llChat = Utils.castView(view, R.id.ll_chat, "field 'llChat'", LinearLayout.class);
    viewChat = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_change_name, "field 'llChangeName' and method 'openChangeName'");
    target.llChangeName = Utils.castView(view, R.id.ll_change_name, "field 'llChangeName'", LinearLayout.class);
    viewChangeName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openChangeName();
      }
    });
    // Views without click handlers are looked up and cast in one step.
    target.llStats = Utils.findRequiredViewAsType(source, R.id.ll_stats, "field 'llStats'", LinearLayout.class);
    target.tvConferenceTitle = Utils.findRequiredViewAsType(source, R.id.tv_conference_title, "field 'tvConferenceTitle'", TextView.class);
    target.tvConferenceStartTime = Utils.findRequiredViewAsType(source, R.id.tv_conference_start_time, "field 'tvConferenceStartTime'", TextView.class);
    target.tvConferenceStatus = Utils.findRequiredViewAsType(source, R.id.tv_conference_status, "field 'tvConferenceStatus'", TextView.class);
    target.llConferenceHeader = Utils.findRequiredView(source, R.id.header, "field 'llConferenceHeader'");
    target.llConferenceFooter = Utils.findRequiredView(source, R.id.footer, "field 'llConferenceFooter'");
    // tv_leave has no field in the activity; it is only wired to leave().
    view = Utils.findRequiredView(source, R.id.tv_leave, "method 'leave'");
    viewLeave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leave();
      }
    });
  }

  @Override
  public void unbind() {
    WaitingRoomActivity target = this.target;
    // Calling unbind twice throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llChat = null;
    target.llChangeName = null;
    target.llStats = null;
    target.tvConferenceTitle = null;
    target.tvConferenceStartTime = null;
    target.tvConferenceStatus = null;
    target.llConferenceHeader = null;
    target.llConferenceFooter = null;

    // Removing the listeners means the views no longer hold the activity through the click
    // handlers.
    viewChat.setOnClickListener(null);
    viewChat = null;
    viewChangeName.setOnClickListener(null);
    viewChangeName = null;
    viewLeave.setOnClickListener(null);
    viewLeave = null;
  }
}
