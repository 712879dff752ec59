/*
 * Connects the stats fragment to its layout. Each of its 24 view fields is looked up by id and
 * cast, clicks on the close button are routed to close, and unbind clears every field and removes
 * that listener. A lookup fails with an exception naming the field or method when a view is
 * missing or has another type.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class StatsFragment_ViewBinding implements Unbinder {
    private StatsFragment target;

    /**
     * Held only so that unbind can detach the click listener from the close button.
     */
    private View viewStatsClose;

    public StatsFragment_ViewBinding(final StatsFragment target, View source) {
        this.target = target;

        target.tvStatsInboundBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_bitrate, "field 'tvStatsInboundBitrate'", TextView.class);
        target.tvStatsInboundEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_encoder, "field 'tvStatsInboundEncoder'", TextView.class);
        target.tvStatsInboundFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_fps, "field 'tvStatsInboundFps'", TextView.class);
        target.tvStatsInboundRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_res, "field 'tvStatsInboundRes'", TextView.class);
        target.tvStatsInboundLoserate = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_packet_lose, "field 'tvStatsInboundLoserate'", TextView.class);
        target.tvStatsInboundJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_jitter, "field 'tvStatsInboundJitter'", TextView.class);
        target.tvStatsInboundDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_delay, "field 'tvStatsInboundDelay'", TextView.class);
        target.tvStatsOutboundBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_bitrate, "field 'tvStatsOutboundBitrate'", TextView.class);
        target.tvStatsOutboundFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_fps, "field 'tvStatsOutboundFps'", TextView.class);
        target.tvStatsOutboundLoseRate = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_packet_lose, "field 'tvStatsOutboundLoseRate'", TextView.class);
        target.tvStatsOutboundJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_jitter, "field 'tvStatsOutboundJitter'", TextView.class);
        target.tvStatsOutboundRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_res, "field 'tvStatsOutboundRes'", TextView.class);
        target.tvStatsOutboundEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_encoder, "field 'tvStatsOutboundEncoder'", TextView.class);
        target.tvStatsOutboundDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_delay, "field 'tvStatsOutboundDelay'", TextView.class);
        target.tvStatsContentBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_bitrate, "field 'tvStatsContentBitrate'", TextView.class);
        target.tvStatsContentEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_encoder, "field 'tvStatsContentEncoder'", TextView.class);
        target.tvStatsContentFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_fps, "field 'tvStatsContentFps'", TextView.class);
        target.tvStatsContentJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_jitter, "field 'tvStatsContentJitter'", TextView.class);
        target.getTvStatsContentLoserate = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_packet_lose, "field 'getTvStatsContentLoserate'", TextView.class);
        target.tvStatsContentRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_res, "field 'tvStatsContentRes'", TextView.class);
        target.tvStatsContentDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_delay, "field 'tvStatsContentDelay'", TextView.class);
        target.contentRecvStats = Utils.findRequiredViewAsType(source, R.id.group_content_stats, "field 'contentRecvStats'", Group.class);
        target.sentStats = Utils.findRequiredViewAsType(source, R.id.group_send_stats, "field 'sentStats'", Group.class);
        target.recvStats = Utils.findRequiredViewAsType(source, R.id.group_receive_stats, "field 'recvStats'", Group.class);
        // The description string appears in the exception message if the button is absent from the
        // layout.
        View view = Utils.findRequiredView(source, R.id.btn_stats_close, "method 'close'");
        viewStatsClose = view;
        // The debouncing listener drops a repeat click that arrives before the previous one's
        // reset runs, so a fast double tap calls close once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Uses the constructor's final parameter rather than the field, so the call does
                // not depend on this.target, which unbind sets to null.
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local before clearing the field lets the fields below be nulled
        // once, while a second unbind throws.
        StatsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvStatsInboundBitrate = null;
        target.tvStatsInboundEncoder = null;
        target.tvStatsInboundFps = null;
        target.tvStatsInboundRes = null;
        target.tvStatsInboundLoserate = null;
        target.tvStatsInboundJitter = null;
        target.tvStatsInboundDelay = null;
        target.tvStatsOutboundBitrate = null;
        target.tvStatsOutboundFps = null;
        target.tvStatsOutboundLoseRate = null;
        target.tvStatsOutboundJitter = null;
        target.tvStatsOutboundRes = null;
        target.tvStatsOutboundEncoder = null;
        target.tvStatsOutboundDelay = null;
        target.tvStatsContentBitrate = null;
        target.tvStatsContentEncoder = null;
        target.tvStatsContentFps = null;
        target.tvStatsContentJitter = null;
        target.getTvStatsContentLoserate = null;
        target.tvStatsContentRes = null;
        target.tvStatsContentDelay = null;
        target.contentRecvStats = null;
        target.sentStats = null;
        target.recvStats = null;

        // Removing the listener drops the anonymous class's reference to the fragment, so the
        // button no longer keeps it reachable.
        viewStatsClose.setOnClickListener(null);
        viewStatsClose = null;
    }
}
