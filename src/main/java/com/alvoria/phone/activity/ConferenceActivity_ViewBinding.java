/*
 * Binds the conference screen's views to fields of a ConferenceActivity through ButterKnife's
 * Unbinder contract. The constructor looks up each view by id in the source view and casts it into
 * the target's field. Clickable views also get a debouncing listener that forwards to onClick,
 * onCenterClick or onLeaveClick on the target. Each clickable view is kept in a private field so
 * unbind can detach its listener later. unbind may run only once; after it, the target's view
 * fields are null.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class ConferenceActivity_ViewBinding implements Unbinder {
    /**
     * The target reference doubles as the bound state: it is non-null from construction until
     * unbind.
     */
    private ConferenceActivity target;

    /**
     * Clickable views are held here, apart from the target's fields, because two of them (leave
     * and camera direction) have no field on the target, and all of them need their listeners
     * removed in unbind.
     */
    private View viewMicSwitch;

    private View viewCamSwitch;

    private View viewOnlooker;

    private View viewParticipants;

    private View viewMore;

    private View viewReconnect;

    private View viewLeave;

    private View viewCamDirectionSwitch;

    public ConferenceActivity_ViewBinding(final ConferenceActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted description if the id is missing from
        // source or the view is not of the given class, so the layout must contain every id bound
        // here.
        target.tvMeetingId = Utils.findRequiredViewAsType(source, R.id.tv_meeting_id, "field 'tvMeetingId'", TextView.class);
        target.tvMeetingPassword = Utils.findRequiredViewAsType(source, R.id.tv_meeting_password, "field 'tvMeetingPassword'", TextView.class);
        View view;
        // The description names both the field and the method, so a lookup failure reports every
        // binding that depends on this id.
        view = Utils.findRequiredView(source, R.id.ll_mic_switch, "field 'llMicSwitch' and method 'onClick'");
        target.llMicSwitch = Utils.castView(view, R.id.ll_mic_switch, "field 'llMicSwitch'", LinearLayout.class);
        viewMicSwitch = view;
        // All five footer buttons and the camera direction icon share the target's onClick(View),
        // and the target tells them apart by the view passed in; the debouncing listener guards
        // against rapid repeated clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_cam_switch, "field 'llCamSwitch' and method 'onClick'");
        target.llCamSwitch = Utils.castView(view, R.id.ll_cam_switch, "field 'llCamSwitch'", LinearLayout.class);
        viewCamSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_onlooker, "field 'llOnlooker' and method 'onClick'");
        target.llOnlooker = Utils.castView(view, R.id.ll_onlooker, "field 'llOnlooker'", LinearLayout.class);
        viewOnlooker = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_participants, "field 'llParticipants' and method 'onClick'");
        target.llParticipants = Utils.castView(view, R.id.ll_participants, "field 'llParticipants'", LinearLayout.class);
        viewParticipants = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_more, "field 'llMore' and method 'onClick'");
        target.llMore = Utils.castView(view, R.id.ll_more, "field 'llMore'", LinearLayout.class);
        viewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The header and footer are bound by the ids given on their include tags, so those ids
        // must stay on the included layouts.
        target.llConferenceFooter = Utils.findRequiredViewAsType(source, R.id.include_conference_footer, "field 'llConferenceFooter'", LinearLayout.class);
        target.llConferenceHeader = Utils.findRequiredViewAsType(source, R.id.include_conference_header, "field 'llConferenceHeader'", ConstraintLayout.class);
        target.tvRecordingTips = Utils.findRequiredViewAsType(source, R.id.tv_recording_tips, "field 'tvRecordingTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_conference_reconnect, "field 'conferenceReconnectLayout' and method 'onCenterClick'");
        target.conferenceReconnectLayout = Utils.castView(view, R.id.layout_conference_reconnect, "field 'conferenceReconnectLayout'", ConstraintLayout.class);
        viewReconnect = view;
        // Unlike the buttons, the reconnect overlay calls onCenterClick with no view argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCenterClick();
            }
        });
        target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fl_fragment_container, "field 'fragmentContainer'", ViewGroup.class);
        // The leave button is looked up only for its click handler; the target keeps no field for
        // it.
        view = Utils.findRequiredView(source, R.id.tv_leave, "method 'onLeaveClick'");
        viewLeave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLeaveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_cam_direction_switch, "method 'onClick'");
        viewCamDirectionSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local and clearing the field first makes a second call hit the
        // exception below instead of nulling fields on a released activity again.
        ConferenceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMeetingId = null;
        target.tvMeetingPassword = null;
        target.llMicSwitch = null;
        target.llCamSwitch = null;
        target.llOnlooker = null;
        target.llParticipants = null;
        target.llMore = null;
        target.llConferenceFooter = null;
        target.llConferenceHeader = null;
        target.tvRecordingTips = null;
        target.conferenceReconnectLayout = null;
        target.fragmentContainer = null;

        // Each listener is removed before its reference is dropped, so the views no longer hold
        // the anonymous listeners, which capture the target activity.
        viewMicSwitch.setOnClickListener(null);
        viewMicSwitch = null;
        viewCamSwitch.setOnClickListener(null);
        viewCamSwitch = null;
        viewOnlooker.setOnClickListener(null);
        viewOnlooker = null;
        viewParticipants.setOnClickListener(null);
        viewParticipants = null;
        viewMore.setOnClickListener(null);
        viewMore = null;
        viewReconnect.setOnClickListener(null);
        viewReconnect = null;
        viewLeave.setOnClickListener(null);
        viewLeave = null;
        viewCamDirectionSwitch.setOnClickListener(null);
        viewCamDirectionSwitch = null;
    }
}
