/*
 * Binds the meeting detail screen of ConfInfoActivity on top of the header binding it extends. The
 * constructor calls the parent first, so the header fields and buttons are bound before any detail
 * view is looked up. Each detail view is then found by id under source and stored in a field of
 * the activity. Clickable views also get a listener that calls the matching activity method:
 * copyQrcode, copyUrl, joinLiving, joinMeeting, start, copyText, openConfig or
 * startVirtualBackground. The meeting number gets a long-press handler and the auto-video switch a
 * checked-change handler. unbind clears this class's own fields and listeners first and then hands
 * over to the parent's unbind for the header.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

/**
 * Binds the meeting detail views on top of the header binding, and routes the copy, join, live,
 * start, settings and virtual background clicks, the video switch and the long press on the
 * meeting number.
 */
public class ConfInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    /**
     * This is kept apart from the parent's target field, which has the wider BaseHeadActivity
     * type. Each class uses its own field to detect a repeated unbind.
     */
    private ConfInfoActivity target;

    /**
     * Every view that gets a listener is kept in one of these fields so that unbind can detach its
     * listener later. The three views bound only to a method (copy text, settings, background
     * selector) have no field in the activity, so these references are the only ones this class
     * holds for them.
     */
    private View viewIvCopyQrcode;
    private View viewIvCopyUrl;
    private View viewTvMeetingNumber;
    private View viewSwitchAutoVideo;
    private View viewBtnLiving;
    private View viewBtnJoinMeeting;
    private View viewBtnStart;
    private View viewIvCopyText;
    private View viewTvMeetingSettings;
    private View viewBgSelector;

    public ConfInfoActivity_ViewBinding(final ConfInfoActivity target, View source) {
        // Binds the header first. ConfInfoActivity must therefore extend BaseHeadActivity, and the
        // header ids must exist in this layout as well.
        super(target, source);

        this.target = target;

        // A single scratch variable is reused for each clickable view: it is looked up once, cast
        // into the activity field, stored for unbind and given its listener.
        View view;
        // The description names both the field and the method, so a missing id reports everything
        // that depends on it.
        view = Utils.findRequiredView(source, R.id.iv_copy_qrcode, "field 'ivCopyQrcode' and method 'copyQrcode'");
        target.ivCopyQrcode = Utils.castView(view, R.id.iv_copy_qrcode, "field 'ivCopyQrcode'", ImageView.class);
        viewIvCopyQrcode = view;
        // Debounced, like the header buttons, so a quick double tap copies the QR code once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.copyQrcode();
            }
        });
        // Views without a handler are found and cast in one step and need no stored reference.
        target.tvCopyQrcode = Utils.findRequiredViewAsType(source, R.id.tv_copy_qrcode, "field 'tvCopyQrcode'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_copy_url, "field 'ivCopyUrl' and method 'copyUrl'");
        target.ivCopyUrl = Utils.castView(view, R.id.iv_copy_url, "field 'ivCopyUrl'", ImageView.class);
        viewIvCopyUrl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.copyUrl();
            }
        });
        target.tvCopyUrl = Utils.findRequiredViewAsType(source, R.id.tv_copy_url, "field 'tvCopyUrl'", TextView.class);
        target.tvMeetingName = Utils.findRequiredViewAsType(source, R.id.tv_meeting_name, "field 'tvMeetingName'", TextView.class);
        target.tvMeetingStatus = Utils.findRequiredViewAsType(source, R.id.tv_meeting_status, "field 'tvMeetingStatus'", TextView.class);
        target.tvMeetingCountdown = Utils.findRequiredViewAsType(source, R.id.tv_meeting_countdown, "field 'tvMeetingCountdown'", TextView.class);
        target.rlMeetingCountDown = Utils.findRequiredViewAsType(source, R.id.rl_meeting_countdown, "field 'rlMeetingCountDown'", RelativeLayout.class);
        target.tvUsersNone = Utils.findRequiredViewAsType(source, R.id.tv_users_none, "field 'tvUsersNone'", TextView.class);
        target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rv_users, "field 'rvUsers'", RecyclerView.class);
        target.tvRoomsNone = Utils.findRequiredViewAsType(source, R.id.tv_rooms_none, "field 'tvRoomsNone'", TextView.class);
        target.rvRooms = Utils.findRequiredViewAsType(source, R.id.rv_rooms, "field 'rvRooms'", RecyclerView.class);
        target.tvMeetingType = Utils.findRequiredViewAsType(source, R.id.tv_meeting_type, "field 'tvMeetingType'", TextView.class);
        target.tvBookingUser = Utils.findRequiredViewAsType(source, R.id.tv_booking_user, "field 'tvBookingUser'", TextView.class);
        target.tvMeetingAccount = Utils.findRequiredViewAsType(source, R.id.tv_meeting_account, "field 'tvMeetingAccount'", TextView.class);
        target.clMeetingAccount = Utils.findRequiredViewAsType(source, R.id.cl_meeting_account, "field 'clMeetingAccount'", ConstraintLayout.class);
        target.tvTencentMeetingNumber = Utils.findRequiredViewAsType(source, R.id.tv_tencent_meeting_number, "field 'tvTencentMeetingNumber'", TextView.class);
        target.rlTencentMeetingNumber = Utils.findRequiredViewAsType(source, R.id.rl_tencent_meeting_number, "field 'rlTencentMeetingNumber'", RelativeLayout.class);
        // The meeting number reacts to a long press, not to a tap.
        view = Utils.findRequiredView(source, R.id.tv_meeting_number, "field 'tvMeetingNumber' and method 'onMeetingNumberLongClick'");
        target.tvMeetingNumber = Utils.castView(view, R.id.tv_meeting_number, "field 'tvMeetingNumber'", TextView.class);
        viewTvMeetingNumber = view;
        // The activity's boolean is passed back to Android. Returning true consumes the press, so
        // no click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onMeetingNumberLongClick();
            }
        });
        target.rlMeetingNumber = Utils.findRequiredViewAsType(source, R.id.rl_meeting_number, "field 'rlMeetingNumber'", RelativeLayout.class);
        target.tvMeetingPassword = Utils.findRequiredViewAsType(source, R.id.tv_meeting_password, "field 'tvMeetingPassword'", TextView.class);
        target.rlMeetingPassword = Utils.findRequiredViewAsType(source, R.id.rl_meeting_password, "field 'rlMeetingPassword'", RelativeLayout.class);
        target.rlMeetingSettings = Utils.findRequiredViewAsType(source, R.id.rl_meeting_settings, "field 'rlMeetingSettings'", RelativeLayout.class);
        target.tvMeetingStart = Utils.findRequiredViewAsType(source, R.id.tv_meeting_start, "field 'tvMeetingStart'", TextView.class);
        target.tvMeetingEnd = Utils.findRequiredViewAsType(source, R.id.tv_meeting_end, "field 'tvMeetingEnd'", TextView.class);
        target.tvJoinAudioMuteTitle = Utils.findRequiredViewAsType(source, R.id.tv_join_audio_mute_title, "field 'tvJoinAudioMuteTitle'", TextView.class);
        target.scAutoAudio = Utils.findRequiredViewAsType(source, R.id.switch_auto_audio, "field 'scAutoAudio'", SwitchCompat.class);
        target.tvJoinVideoMuteTitle = Utils.findRequiredViewAsType(source, R.id.tv_join_video_mute_title, "field 'tvJoinVideoMuteTitle'", TextView.class);
        // The auto-video switch is bound to its checked-change event rather than a click. That
        // event has no debouncing and fires on every change of the checked state, including
        // changes made from code.
        view = Utils.findRequiredView(source, R.id.switch_auto_video, "field 'scAutoVideo' and method 'enableVideo'");
        target.scAutoVideo = Utils.castView(view, R.id.switch_auto_video, "field 'scAutoVideo'", SwitchCompat.class);
        viewSwitchAutoVideo = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // enableVideo receives the switch itself and its new checked state.
                target.enableVideo(p0, p1);
            }
        });
        target.dividerShadowView = Utils.findRequiredView(source, R.id.view_divider_shadow, "field 'dividerShadowView'");
        // Live, join and start are three separate buttons, each with its own debounced listener
        // and its own activity method.
        view = Utils.findRequiredView(source, R.id.btn_living, "field 'btnLiving' and method 'joinLiving'");
        target.btnLiving = Utils.castView(view, R.id.btn_living, "field 'btnLiving'", Button.class);
        viewBtnLiving = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.joinLiving();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_join_meeting, "field 'btnJoinMeeting' and method 'joinMeeting'");
        target.btnJoinMeeting = Utils.castView(view, R.id.btn_join_meeting, "field 'btnJoinMeeting'", Button.class);
        viewBtnJoinMeeting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.joinMeeting();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'start'");
        target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", Button.class);
        viewBtnStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.start();
            }
        });
        // These two containers are bound only as fields; the Group lets the activity show or hide
        // the whole set of virtual background views at once.
        target.clCopy = Utils.findRequiredViewAsType(source, R.id.cl_copy, "field 'clCopy'", ConstraintLayout.class);
        target.virtualBackgroundViews = Utils.findRequiredViewAsType(source, R.id.virtual_background_views, "field 'virtualBackgroundViews'", Group.class);
        // No activity field exists for this view. The lookup serves only to attach copyText, and
        // the reference is kept in viewIvCopyText.
        view = Utils.findRequiredView(source, R.id.iv_copy_text, "method 'copyText'");
        viewIvCopyText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.copyText();
            }
        });
        // The settings text opens the meeting settings through openConfig and, like the copy icon,
        // has no field in the activity.
        view = Utils.findRequiredView(source, R.id.tv_meeting_settings, "method 'openConfig'");
        viewTvMeetingSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openConfig();
            }
        });
        // The background selector starts the virtual background flow through
        // startVirtualBackground.
        view = Utils.findRequiredView(source, R.id.bg_selector, "method 'startVirtualBackground'");
        viewBgSelector = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startVirtualBackground();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy keeps the activity reachable while its fields are cleared below.
        ConfInfoActivity target = this.target;
        // A repeated unbind fails here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field this class set in the activity, so the activity no longer holds the
        // views once it is unbound.
        target.ivCopyQrcode = null;
        target.tvCopyQrcode = null;
        target.ivCopyUrl = null;
        target.tvCopyUrl = null;
        target.tvMeetingName = null;
        target.tvMeetingStatus = null;
        target.tvMeetingCountdown = null;
        target.rlMeetingCountDown = null;
        target.tvUsersNone = null;
        target.rvUsers = null;
        target.tvRoomsNone = null;
        target.rvRooms = null;
        target.tvMeetingType = null;
        target.tvBookingUser = null;
        target.tvMeetingAccount = null;
        target.clMeetingAccount = null;
        target.tvTencentMeetingNumber = null;
        target.rlTencentMeetingNumber = null;
        target.tvMeetingNumber = null;
        target.rlMeetingNumber = null;
        target.tvMeetingPassword = null;
        target.rlMeetingPassword = null;
        target.rlMeetingSettings = null;
        target.tvMeetingStart = null;
        target.tvMeetingEnd = null;
        target.tvJoinAudioMuteTitle = null;
        target.scAutoAudio = null;
        target.tvJoinVideoMuteTitle = null;
        target.scAutoVideo = null;
        target.dividerShadowView = null;
        target.btnLiving = null;
        target.btnJoinMeeting = null;
        target.btnStart = null;
        target.clCopy = null;
        target.virtualBackgroundViews = null;

        // Each listener is removed before its reference is dropped, so no view keeps a closure
        // that reaches the activity.
        viewIvCopyQrcode.setOnClickListener(null);
        viewIvCopyQrcode = null;
        viewIvCopyUrl.setOnClickListener(null);
        viewIvCopyUrl = null;
        // The meeting number and the switch each need their own kind of listener removed: the
        // long-click listener here, and the checked-change listener on the switch next.
        viewTvMeetingNumber.setOnLongClickListener(null);
        viewTvMeetingNumber = null;
        ((CompoundButton) viewSwitchAutoVideo).setOnCheckedChangeListener(null);
        viewSwitchAutoVideo = null;
        viewBtnLiving.setOnClickListener(null);
        viewBtnLiving = null;
        viewBtnJoinMeeting.setOnClickListener(null);
        viewBtnJoinMeeting = null;
        viewBtnStart.setOnClickListener(null);
        viewBtnStart = null;
        viewIvCopyText.setOnClickListener(null);
        viewIvCopyText = null;
        viewTvMeetingSettings.setOnClickListener(null);
        viewTvMeetingSettings = null;
        viewBgSelector.setOnClickListener(null);
        viewBgSelector = null;

        // Runs last and clears the header. Its own target field is still set at this point, so the
        // check against a repeated call passes.
        super.unbind();
    }
}
