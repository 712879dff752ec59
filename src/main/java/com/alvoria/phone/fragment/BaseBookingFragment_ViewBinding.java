/*
 * Wires a booking form's views from an inflated view tree into BaseBookingFragment fields and
 * routes their events to its handler methods. The constructor looks up each view, casts it, stores
 * it on the fragment and attaches listeners. The switch forwards its checked state, both time
 * fields and the two holder views forward debounced clicks, and the two buttons are bound with no
 * listener at all. unbind nulls the fragment's fields and then detaches every listener through the
 * views kept here, and a second call throws.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class BaseBookingFragment_ViewBinding implements Unbinder {
    private BaseBookingFragment target;

    /**
     * These five views are kept here because each carries a listener that unbind must remove; the
     * two holders have no field on the fragment, so this is their only reference.
     */
    private View viewStartNow;
    private View viewMeetingStartTime;
    private View viewMeetingEndTime;
    private View viewMeetingRoomsHolder;
    private View viewMeetingParticipantsHolder;

    public BaseBookingFragment_ViewBinding(final BaseBookingFragment target, View source) {
        this.target = target;

        View view;
        target.etMeetingName = Utils.findRequiredViewAsType(source, R.id.et_meeting_name, "field 'etMeetingName'", EditText.class);
        target.rvUserList = Utils.findRequiredViewAsType(source, R.id.rv_user_list, "field 'rvUserList'", RecyclerView.class);
        target.rvRoomList = Utils.findRequiredViewAsType(source, R.id.rv_room_list, "field 'rvRoomList'", RecyclerView.class);
        // Each lookup throws if the id is missing from the layout, so this layout must contain
        // every view bound below.
        view = Utils.findRequiredView(source, R.id.sc_startnow, "field 'scStartNow' and method 'enableStartNow'");
        target.scStartNow = Utils.castView(view, R.id.sc_startnow, "field 'scStartNow'", SwitchCompat.class);
        // The switch gets a checked-change listener, not a debounced click listener, so every
        // toggle reaches enableStartNow along with the new state.
        viewStartNow = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.enableStartNow(buttonView, isChecked);
            }
        });
        // Start and end time share chooseDateTime; the handler receives the clicked view v, which
        // is the only way it can tell the two apart.
        view = Utils.findRequiredView(source, R.id.tv_meeting_start_time, "field 'tvMeetingStartTime' and method 'chooseDateTime'");
        target.tvMeetingStartTime = Utils.castView(view, R.id.tv_meeting_start_time, "field 'tvMeetingStartTime'", TextView.class);
        viewMeetingStartTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseDateTime(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_meeting_end_time, "field 'tvMeetingEndTime' and method 'chooseDateTime'");
        target.tvMeetingEndTime = Utils.castView(view, R.id.tv_meeting_end_time, "field 'tvMeetingEndTime'", TextView.class);
        viewMeetingEndTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseDateTime(v);
            }
        });
        // Both buttons are only stored; their clicks are not wired here, so any listener on them
        // must come from the fragment's own code.
        target.btnCreateRoom = Utils.findRequiredViewAsType(source, R.id.btn_create_room, "field 'btnCreateRoom'", Button.class);
        target.btnUpdateRoom = Utils.findRequiredViewAsType(source, R.id.btn_update_room, "field 'btnUpdateRoom'", Button.class);
        // Bound for its click alone: the view is found but never cast or stored on the fragment.
        view = Utils.findRequiredView(source, R.id.tv_meeting_rooms_holder, "method 'openRoomsActivity'");
        viewMeetingRoomsHolder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openRoomsActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_meeting_participants_holder, "method 'openUsersSelectedActivity'");
        viewMeetingParticipantsHolder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openUsersSelectedActivity();
            }
        });
    }

    @Override
    public void unbind() {
        BaseBookingFragment target = this.target;
        // target is nulled right after this check, so only the first unbind call gets past it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared first; listeners are then removed through this class's own view
        // references, which stay valid after the fragment fields are null.
        target.etMeetingName = null;
        target.rvUserList = null;
        target.rvRoomList = null;
        target.scStartNow = null;
        target.tvMeetingStartTime = null;
        target.tvMeetingEndTime = null;
        target.btnCreateRoom = null;
        target.btnUpdateRoom = null;

        ((CompoundButton) viewStartNow).setOnCheckedChangeListener(null);
        viewStartNow = null;
        // Removing each listener stops a late event from calling into a fragment whose bindings
        // are already cleared.
        viewMeetingStartTime.setOnClickListener(null);
        viewMeetingStartTime = null;
        viewMeetingEndTime.setOnClickListener(null);
        viewMeetingEndTime = null;
        viewMeetingRoomsHolder.setOnClickListener(null);
        viewMeetingRoomsHolder = null;
        viewMeetingParticipantsHolder.setOnClickListener(null);
        viewMeetingParticipantsHolder = null;
    }
}
