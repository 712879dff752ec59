/*
 * Connects SettingsFragment's annotated fields and its click handler to views in the inflated
 * layout, and undoes this on unbind. The constructor looks up each view by id and type and fails
 * with an exception naming the field if one is missing. It also gives the three action views
 * debounced listeners that forward to target.onClick. Those three views are kept here so unbind
 * can detach their listeners after it clears the fragment's fields.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class SettingsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    private SettingsFragment target;

    private View viewSettingsBack;
    private View viewLongerTime;
    private View viewChangePassword;

    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        this.target = target;

        View view;
        target.flTitle = Utils.findRequiredViewAsType(source, R.id.settings_title, "field 'flTitle'", FrameLayout.class);
        target.tvMeetingTopic = Utils.findRequiredViewAsType(source, R.id.tv_meeting_topic, "field 'tvMeetingTopic'", TextView.class);
        target.tvBookingUser = Utils.findRequiredViewAsType(source, R.id.tv_booking_user, "field 'tvBookingUser'", TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
        target.tvMeetingPassword = Utils.findRequiredViewAsType(source, R.id.tv_meeting_password, "field 'tvMeetingPassword'", TextView.class);
        target.tvMeetingAccount = Utils.findRequiredViewAsType(source, R.id.tv_meeting_account, "field 'tvMeetingAccount'", TextView.class);
        target.tvMeetingNumber = Utils.findRequiredViewAsType(source, R.id.tv_meeting_number, "field 'tvMeetingNumber'", TextView.class);
        target.rlMeetingAccount = Utils.findRequiredViewAsType(source, R.id.rl_meeting_account, "field 'rlMeetingAccount'", RelativeLayout.class);
        // Looked up once and used for both the field cast and the listener, which is why the error
        // text names both the field and the method.
        view = Utils.findRequiredView(source, R.id.tv_settings_back, "field 'tvSettingsBack' and method 'onClick'");
        target.tvSettingsBack = Utils.castView(view, R.id.tv_settings_back, "field 'tvSettingsBack'", TextView.class);
        viewSettingsBack = view;
        // The debouncing listener drops rapid repeated taps, so onClick is not entered twice for
        // one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_longer_time, "field 'tvLongerTime' and method 'onClick'");
        target.tvLongerTime = Utils.castView(view, R.id.tv_longer_time, "field 'tvLongerTime'", TextView.class);
        viewLongerTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_change_password, "field 'tvChangePassword' and method 'onClick'");
        target.tvChangePassword = Utils.castView(view, R.id.tv_change_password, "field 'tvChangePassword'", TextView.class);
        viewChangePassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a repeated call fails the check above before any field
        // is touched.
        this.target = null;

        target.flTitle = null;
        target.tvMeetingTopic = null;
        target.tvBookingUser = null;
        target.tvStartTime = null;
        target.tvEndTime = null;
        target.tvMeetingPassword = null;
        target.tvMeetingAccount = null;
        target.tvMeetingNumber = null;
        target.rlMeetingAccount = null;
        target.tvSettingsBack = null;
        target.tvLongerTime = null;
        target.tvChangePassword = null;

        // Removing the listeners means the views no longer reach the fragment through the
        // forwarding listeners.
        viewSettingsBack.setOnClickListener(null);
        viewSettingsBack = null;
        viewLongerTime.setOnClickListener(null);
        viewLongerTime = null;
        viewChangePassword.setOnClickListener(null);
        viewChangePassword = null;
    }
}
