/*
 * Connects a VideoFragment to the views of its layout and later disconnects it. The constructor
 * looks up each required view under source by resource id, checks its type and stores it in the
 * matching field of the fragment. It also wires the stats close button to the fragment's
 * onCloseStatsClick. unbind reverses this: it nulls every view field on the fragment and detaches
 * the click listener, so the fragment stops holding those views. Construct once per layout and
 * call unbind at most once, because a second call throws.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.SurfaceViewRendererWithWaterMark;

public class VideoFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment, or null once unbind has run; that null is what rejects a second unbind.
     * The fragment's view fields are written directly from here, so they cannot be private.
     */
    private VideoFragment target;

    /**
     * Kept apart from target.btnStatsClose because unbind nulls that field but still needs the
     * button to remove its click listener.
     */
    private View viewStatsClose;

    /**
     * Every id looked up below must exist under source with the stated type. A missing view or a
     * wrong type makes the lookup throw, with the field named in the message, so layout changes
     * must keep these ids and types.
     */
    public VideoFragment_ViewBinding(final VideoFragment target, View source) {
        this.target = target;

        // Scratch reference for a view that needs both a field and a listener; here that is only
        // the stats close button.
        View view;
        target.fullRenderer = Utils.findRequiredViewAsType(source, R.id.full_renderer, "field 'fullRenderer'", SurfaceViewRendererWithWaterMark.class);
        target.smallRenderer = Utils.findRequiredViewAsType(source, R.id.small_renderer, "field 'smallRenderer'", SurfaceViewRenderer.class);
        target.smallRendererWrapper = Utils.findRequiredViewAsType(source, R.id.fl_small_renderer_wrapper, "field 'smallRendererWrapper'", FrameLayout.class);
        target.svStats = Utils.findRequiredViewAsType(source, R.id.sv_stats, "field 'svStats'", ScrollView.class);
        // Found as a plain View first so the same reference can be cast into the field and also
        // receive the listener. The description names both the field and the method, so a missing
        // view reports both uses.
        view = Utils.findRequiredView(source, R.id.btn_stats_close, "field 'btnStatsClose' and method 'onCloseStatsClick'");
        target.btnStatsClose = Utils.castView(view, R.id.btn_stats_close, "field 'btnStatsClose'", Button.class);
        viewStatsClose = view;
        // The debouncing listener suppresses a rapid repeat click, so a quick double tap does not
        // call onCloseStatsClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Uses the captured constructor parameter, not this.target, which unbind clears.
                // unbind also removes this listener, so no click reaches the fragment afterward.
                target.onCloseStatsClick();
            }
        });
        target.llContentRecvStats = Utils.findRequiredViewAsType(source, R.id.ll_content_recv_stats, "field 'llContentRecvStats'", LinearLayout.class);
        target.llRecvStats = Utils.findRequiredViewAsType(source, R.id.ll_recv_stats, "field 'llRecvStats'", LinearLayout.class);
        target.llSentStats = Utils.findRequiredViewAsType(source, R.id.ll_sent_stats, "field 'llSentStats'", LinearLayout.class);
        target.tvStatsContentBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_bitrate, "field 'tvStatsContentBitrate'", TextView.class);
        target.tvStatsContentDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_delay, "field 'tvStatsContentDelay'", TextView.class);
        target.tvStatsContentEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_encoder, "field 'tvStatsContentEncoder'", TextView.class);
        target.tvStatsContentFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_fps, "field 'tvStatsContentFps'", TextView.class);
        target.tvStatsContentJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_jitter, "field 'tvStatsContentJitter'", TextView.class);
        target.getTvStatsContentLoserate = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_loserate, "field 'getTvStatsContentLoserate'", TextView.class);
        target.tvStatsContentRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_res, "field 'tvStatsContentRes'", TextView.class);
        target.tvStatsInboundBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_bitrate, "field 'tvStatsInboundBitrate'", TextView.class);
        target.tvStatsInboundDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_delay, "field 'tvStatsInboundDelay'", TextView.class);
        target.tvStatsInboundEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_encoder, "field 'tvStatsInboundEncoder'", TextView.class);
        target.tvStatsInboundFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_fps, "field 'tvStatsInboundFps'", TextView.class);
        target.tvStatsInboundJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_jitter, "field 'tvStatsInboundJitter'", TextView.class);
        target.tvStatsInboundLoserate = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_loserate, "field 'tvStatsInboundLoserate'", TextView.class);
        target.tvStatsInboundRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_res, "field 'tvStatsInboundRes'", TextView.class);
        target.tvStatsOutboundBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_bitrate, "field 'tvStatsOutboundBitrate'", TextView.class);
        target.tvStatsOutboundDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_delay, "field 'tvStatsOutboundDelay'", TextView.class);
        target.tvStatsOutboundEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_encoder, "field 'tvStatsOutboundEncoder'", TextView.class);
        target.tvStatsOutboundFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_fps, "field 'tvStatsOutboundFps'", TextView.class);
        target.tvStatsOutboundJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_jitter, "field 'tvStatsOutboundJitter'", TextView.class);
        target.tvStatsOutboundLoseRate = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_loserate, "field 'tvStatsOutboundLoseRate'", TextView.class);
        target.tvStatsOutboundRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_res, "field 'tvStatsOutboundRes'", TextView.class);
        target.layoutAudioMode = Utils.findRequiredViewAsType(source, R.id.layout_audio_mode, "field 'layoutAudioMode'", ConstraintLayout.class);
        target.tvUserHead = Utils.findRequiredViewAsType(source, R.id.tv_user_head, "field 'tvUserHead'", TextView.class);
        target.tvUserDisplayname = Utils.findRequiredViewAsType(source, R.id.tv_user_displayname, "field 'tvUserDisplayname'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoFragment target = this.target;
        // A second call finds target already null and fails fast here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so from here on this binding no longer refers to the fragment and the
        // check above rejects any further call.
        this.target = null;

        // Nulling each view field lets the views and their layout be garbage collected while the
        // fragment object lives on. Fragment code that reads these fields after unbind sees null.
        target.fullRenderer = null;
        target.smallRenderer = null;
        target.smallRendererWrapper = null;
        target.svStats = null;
        target.btnStatsClose = null;
        target.llContentRecvStats = null;
        target.llRecvStats = null;
        target.llSentStats = null;
        target.tvStatsContentBitrate = null;
        target.tvStatsContentDelay = null;
        target.tvStatsContentEncoder = null;
        target.tvStatsContentFps = null;
        target.tvStatsContentJitter = null;
        target.getTvStatsContentLoserate = null;
        target.tvStatsContentRes = null;
        target.tvStatsInboundBitrate = null;
        target.tvStatsInboundDelay = null;
        target.tvStatsInboundEncoder = null;
        target.tvStatsInboundFps = null;
        target.tvStatsInboundJitter = null;
        target.tvStatsInboundLoserate = null;
        target.tvStatsInboundRes = null;
        target.tvStatsOutboundBitrate = null;
        target.tvStatsOutboundDelay = null;
        target.tvStatsOutboundEncoder = null;
        target.tvStatsOutboundFps = null;
        target.tvStatsOutboundJitter = null;
        target.tvStatsOutboundLoseRate = null;
        target.tvStatsOutboundRes = null;
        target.layoutAudioMode = null;
        target.tvUserHead = null;
        target.tvUserDisplayname = null;

        // The anonymous listener holds the fragment, so removing it stops the button from keeping
        // the fragment reachable. The saved view is used because target.btnStatsClose was nulled
        // above.
        viewStatsClose.setOnClickListener(null);
        viewStatsClose = null;
    }
}
