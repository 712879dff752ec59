/*
 * Adds ManualJoinActivity's join form to the bindings made by BaseHeadActivity_ViewBinding. The
 * parent constructor runs first, and unbind clears this class's fields and listeners before
 * handing over to the parent's unbind, so the two layers are set up and torn down in reverse
 * order. The audio and video switches use a checked-change listener, which is not debounced, while
 * the self-check link uses a debounced click listener.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.loadingbutton.LoadingButton;
import com.mideto.ulink.cicem.R;

/**
 * Binds the join form on top of the header binding: the join button, the error line, the link
 * input, both default switches and the self-check link.
 */
public class ManualJoinActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    /**
     * Held apart from the parent's reference so this class can detect its own second unbind.
     */
    private ManualJoinActivity target;

    private View viewAutoAudio;
    private View viewAutoVideo;
    private View viewSelfCheck;

    public ManualJoinActivity_ViewBinding(final ManualJoinActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.btnJoin = Utils.findRequiredViewAsType(source, R.id.btn_join, "field 'btnJoin'", LoadingButton.class);
        target.tvErrorCode = Utils.findRequiredViewAsType(source, R.id.tv_error_code, "field 'tvErrorCode'", TextView.class);
        target.etMeetingUrl = Utils.findRequiredViewAsType(source, R.id.et_meeting_url, "field 'etMeetingUrl'", EditText.class);
        // Both switches report to onCheckChanged, which tells them apart by id.
        view = Utils.findRequiredView(source, R.id.switch_auto_audio, "field 'swAutoAudio' and method 'onCheckChanged'");
        target.swAutoAudio = Utils.castView(view, R.id.switch_auto_audio, "field 'swAutoAudio'", SwitchCompat.class);
        viewAutoAudio = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckChanged(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_auto_video, "field 'swAutoVideo' and method 'onCheckChanged'");
        target.swAutoVideo = Utils.castView(view, R.id.switch_auto_video, "field 'swAutoVideo'", SwitchCompat.class);
        viewAutoVideo = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckChanged(p0, p1);
            }
        });
        // Bound only for its click; no field is set on the activity.
        view = Utils.findRequiredView(source, R.id.tv_self_check, "method 'openSelfCheckActivity'");
        viewSelfCheck = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openSelfCheckActivity();
            }
        });
    }

    @Override
    public void unbind() {
        ManualJoinActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnJoin = null;
        target.tvErrorCode = null;
        target.etMeetingUrl = null;
        target.swAutoAudio = null;
        target.swAutoVideo = null;

        ((CompoundButton) viewAutoAudio).setOnCheckedChangeListener(null);
        viewAutoAudio = null;
        ((CompoundButton) viewAutoVideo).setOnCheckedChangeListener(null);
        viewAutoVideo = null;
        viewSelfCheck.setOnClickListener(null);
        viewSelfCheck = null;

        // Called last so the header bindings are cleared after this form's.
        super.unbind();
    }
}
