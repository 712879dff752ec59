/*
 * Binds the joined-room panel's views into the given JoinedRoomFragment and clears them again. The
 * constructor looks up each required view in the source layout, stores it on the target, and sends
 * clicks on the three text buttons to the target's single onClick. The three button views are also
 * kept here, so unbind can detach their listeners after the target's fields are cleared. unbind
 * may run only once per binding.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

/**
 * Binds the participant list and the mute-all, unmute-all and invite buttons. The three buttons
 * share onClick, which receives the clicked view.
 */
public class JoinedRoomFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null target marks a binding that has already
     * been cleared.
     */
    private JoinedRoomFragment target;

    /**
     * Kept only so unbind can remove the click listener, which holds a reference to the target.
     */
    private View viewAllMute;
    private View viewAllUnmute;
    private View viewInvite;

    public JoinedRoomFragment_ViewBinding(final JoinedRoomFragment target, View source) {
        this.target = target;

        // Butter Knife's findRequiredView throws when the id is absent, naming the field from the
        // description string, so a layout without one of these ids fails at bind time.
        View view;
        target.rvParticipantList = Utils.findRequiredViewAsType(source, R.id.rv_participant_list, "field 'rvParticipantList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_all_mute, "field 'tvAllMute' and method 'onClick'");
        target.tvAllMute = Utils.castView(view, R.id.tv_all_mute, "field 'tvAllMute'", TextView.class);
        viewAllMute = view;
        // The debouncing listener lets one click through and ignores repeats until it is reset, so
        // a double tap on mute-all calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_all_unmute, "field 'tvAllUnMute' and method 'onClick'");
        target.tvAllUnMute = Utils.castView(view, R.id.tv_all_unmute, "field 'tvAllUnMute'", TextView.class);
        viewAllUnmute = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_invite, "field 'tvInvite' and method 'onClick'");
        target.tvInvite = Utils.castView(view, R.id.tv_invite, "field 'tvInvite'", TextView.class);
        viewInvite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        JoinedRoomFragment target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvParticipantList = null;
        target.tvAllMute = null;
        target.tvAllUnMute = null;
        target.tvInvite = null;

        // Listeners go before the view references are dropped, because the stored views are the
        // only path to them here.
        viewAllMute.setOnClickListener(null);
        viewAllMute = null;
        viewAllUnmute.setOnClickListener(null);
        viewAllUnmute = null;
        viewInvite.setOnClickListener(null);
        viewInvite = null;
    }
}
