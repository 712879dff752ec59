/*
 * Binds the CMS booking screen's password, live-streaming and recording controls onto a
 * CMSBookingFragment, in addition to whatever the base booking binding attaches, and routes their
 * events to the fragment's methods. The constructor runs the base binding first. It then looks up
 * each view in the source layout, stores typed references in the fragment's fields, and keeps a
 * private handle on every view that gets a listener. unbind may run only once: it clears the
 * fragment fields, detaches every listener through those handles, and then delegates to the base
 * unbind.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class CMSBookingFragment_ViewBinding extends BaseBookingFragment_ViewBinding {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private CMSBookingFragment target;

  /**
   * These handles keep each view that received a listener, so unbind can still detach it after the
   * fragment's own fields have been nulled.
   */
  private View viewRefreshPassword;

  private View viewScPassword;

  private View viewScLiving;

  private View viewScRecording;

  private View viewCreateRoom;

  private View viewUpdateRoom;

  private View viewConfigHolder;

  public CMSBookingFragment_ViewBinding(final CMSBookingFragment target, View source) {
    // Base bindings run first, so the shared fields exist before this subclass adds its own.
    super(target, source);

    this.target = target;

    View view;
    target.etMeetingPassword = Utils.findRequiredViewAsType(source, R.id.et_meeting_password, "field 'etMeetingPassword'", EditText.class);
    // findRequiredView throws IllegalStateException naming the field and method when the id is
    // absent from the layout, so a layout mismatch fails here and not later.
    view = Utils.findRequiredView(source, R.id.iv_refresh_password, "field 'ivRefreshPassword' and method 'refreshPassword'");
    target.ivRefreshPassword = Utils.castView(view, R.id.iv_refresh_password, "field 'ivRefreshPassword'", ImageView.class);
    viewRefreshPassword = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
    // call refreshPassword twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshPassword();
      }
    });
    // The switch is held as a plain View here, hence the CompoundButton cast; the switch and its
    // new checked state both go to enablePassword.
    view = Utils.findRequiredView(source, R.id.sc_password, "field 'scPassword' and method 'enablePassword'");
    target.scPassword = Utils.castView(view, R.id.sc_password, "field 'scPassword'", SwitchCompat.class);
    viewScPassword = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enablePassword(p0, p1);
      }
    });
    target.tvLiving = Utils.findRequiredViewAsType(source, R.id.tv_living, "field 'tvLiving'", TextView.class);
    target.tvRecording = Utils.findRequiredViewAsType(source, R.id.tv_recording, "field 'tvRecording'", TextView.class);
    // The living and recording switches share one handler that receives the switch that changed,
    // so the handler tells them apart by p0.
    view = Utils.findRequiredView(source, R.id.sc_living, "field 'scLiving' and method 'enableLivingAndRecording'");
    target.scLiving = Utils.castView(view, R.id.sc_living, "field 'scLiving'", SwitchCompat.class);
    viewScLiving = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableLivingAndRecording(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.sc_recording, "field 'scRecording' and method 'enableLivingAndRecording'");
    target.scRecording = Utils.castView(view, R.id.sc_recording, "field 'scRecording'", SwitchCompat.class);
    viewScRecording = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableLivingAndRecording(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_room, "method 'createRoom'");
    viewCreateRoom = view;
    // The create and update buttons share createRoom; the clicked view passed in is the only thing
    // that separates the two at this call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createRoom(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update_room, "method 'createRoom'");
    viewUpdateRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createRoom(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.config_holder, "method 'openConfig'");
    viewConfigHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openConfig();
      }
    });
  }

  @Override
  public void unbind() {
    CMSBookingFragment target = this.target;
    // A second unbind fails loudly instead of quietly clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMeetingPassword = null;
    target.ivRefreshPassword = null;
    target.scPassword = null;
    target.tvLiving = null;
    target.tvRecording = null;
    target.scLiving = null;
    target.scRecording = null;

    // Listeners are removed through the kept handles after the fragment fields are already null.
    viewRefreshPassword.setOnClickListener(null);
    viewRefreshPassword = null;
    ((CompoundButton) viewScPassword).setOnCheckedChangeListener(null);
    viewScPassword = null;
    ((CompoundButton) viewScLiving).setOnCheckedChangeListener(null);
    viewScLiving = null;
    ((CompoundButton) viewScRecording).setOnCheckedChangeListener(null);
    viewScRecording = null;
    viewCreateRoom.setOnClickListener(null);
    viewCreateRoom = null;
    viewUpdateRoom.setOnClickListener(null);
    viewUpdateRoom = null;
    viewConfigHolder.setOnClickListener(null);
    viewConfigHolder = null;

    // Base cleanup runs last, after this class has released its own views.
    super.unbind();
  }
}
