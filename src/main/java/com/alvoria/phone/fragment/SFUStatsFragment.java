/*
 * Turns WebRTC stats reports into on-screen numbers for three video streams: what this device
 * sends, the main received stream, and a received content stream. updateStats scans one report and
 * works out bitrate and frame rate as the change in cumulative byte and frame counters since the
 * previous report for the same stream. It stores the new totals in per-stream fields, then posts
 * the text to that stream's views on the main thread. initData must bind the views before the
 * first update arrives. The visibility listener hears false when initData runs, the hidden flag on
 * each hide or show, and true when the view is destroyed.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.ImmersionBar;

import java.math.BigInteger;
import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class SFUStatsFragment extends BaseFragment {

    private TextView inboundBitrate, inboundDelay, inboundEncoder, inboundFps, inboundResolution, inboundLossRate, inboundJitter;
    private TextView outboundBitrate, outboundDelay, outboundFps, outboundLossRate, outboundJitter, outboundResolution, outboundEncoder;
    private TextView contentBitrate, contentDelay, contentEncoder, contentFps, contentJitter, contentLossRate, contentResolution;
    private LinearLayout contentRecvLayout, sentStatsLayout, recvStatsLayout;
    private Button closeButton;
    /**
     * Last cumulative byte totals, one per stream, so reports for different streams can arrive
     * interleaved without one stream's delta being taken against another stream's total.
     */
    private BigInteger lastBytesSent = BigInteger.valueOf(0);
    private BigInteger lastBytesRecv = BigInteger.valueOf(0);
    private BigInteger lastBytesRecvContent = BigInteger.valueOf(0);
    /**
     * Last cumulative frame totals, kept per stream for the same reason as the byte totals above.
     */
    private long lastFramesSent = 0;
    private long lastFramesRecv = 0;
    private long lastFramesRecvContent = 0;
    /**
     * Told whether the panel is hidden; it may be null, and each of the three call sites checks
     * for that.
     */
    private StatsVisibilityListener statsListener;

    public interface StatsVisibilityListener {
        void onVisibilityChanged(boolean hidden);
    }

    public void setStatsListener(StatsVisibilityListener listener) {
        this.statsListener = listener;
    }

    /**
     * Expects one call per stream about every 3 seconds. isSent takes precedence over isContent.
     * On the first call for a stream, the stored counters are zero, so the delta is the whole
     * cumulative count.
     */
    public void updateStats(RTCStatsReport report, boolean isSent, boolean isContent) {
        // These defaults stay when the report has no matching entry, which shows as "0kbps", an
        // empty encoder, "0x0" and an fps of 0.
        long bytesReceivedNow = 0;
        long framesReceived = 0;
        long frameWidth = 0;
        long frameHeight = 0;
        String mimeType = "";
        String codecId = null;

        // RTP entries supply the byte counters and the codec reference, while "track" entries
        // supply resolution and frame counters. If several video entries match, the last one
        // visited sets the values and the stored total.
        for (RTCStats stats : report.getStatsMap().values()) {
            // The sent flag chooses between outbound and inbound RTP entries; the content flag
            // then only chooses which stored total the delta is taken against.
            if (stats.getType().equals(isSent ? "outbound-rtp" : "inbound-rtp")) {
                Map<String, Object> member = stats.getMembers();
                if ("video".equals(member.get("mediaType"))) {
                    codecId = (String) member.get("codecId");
                    if (isSent) {
                        BigInteger bytesSent = (BigInteger) member.get("bytesSent");
                        // The delta is taken on long values, so a total of 1,200,000 after a
                        // stored 600,000 gives 600,000 bytes for the interval.
                        bytesReceivedNow = bytesSent.longValue() - lastBytesSent.longValue();
                        lastBytesSent = bytesSent;
                    } else if (!isContent) {
                        BigInteger bytesReceived = (BigInteger) member.get("bytesReceived");
                        bytesReceivedNow = bytesReceived.longValue() - lastBytesRecv.longValue();
                        lastBytesRecv = bytesReceived;
                    } else {
                        BigInteger bytesReceived = (BigInteger) member.get("bytesReceived");
                        bytesReceivedNow = bytesReceived.longValue() - lastBytesRecvContent.longValue();
                        lastBytesRecvContent = bytesReceived;
                    }
                }
            }

            if ("track".equals(stats.getType())) {
                Map<String, Object> member = stats.getMembers();
                if ("video".equals(member.get("kind"))) {
                    // Resolution is read from any video track entry, whatever direction the call
                    // is for, and the casts expect these members to be present as Long values.
                    frameWidth = (long) member.get("frameWidth");
                    frameHeight = (long) member.get("frameHeight");
                    // Frame counters are read only when present; otherwise framesReceived stays 0
                    // and the stored total is left unchanged.
                    if (isSent && member.get("framesSent") != null) {
                        long framesSent = (long) member.get("framesSent");
                        framesReceived = framesSent - lastFramesSent;
                        lastFramesSent = framesSent;
                    } else if (!isSent && !isContent && member.get("framesReceived") != null) {
                        long framesRecv = (long) member.get("framesReceived");
                        framesReceived = framesRecv - lastFramesRecv;
                        lastFramesRecv = framesRecv;
                    } else if (!isSent && isContent && member.get("framesReceived") != null) {
                        long framesReceivedContent = (long) member.get("framesReceived");
                        framesReceived = framesReceivedContent - lastFramesRecvContent;
                        lastFramesRecvContent = framesReceivedContent;
                    }
                }
            }
        }

        // codecId is the key of another entry in the same report, and that entry's mimeType gives
        // the encoder text.
        if (codecId != null) {
            mimeType = (String) report.getStatsMap().get(codecId).getMembers().get("mimeType");
        }

        // byte and frame deltas cover a 3 second interval
        final String bitrate = bytesReceivedNow * 8 / 3000 + "kbps";
        final String encoderInfo = mimeType;
        final String resolutionInfo = frameWidth + "x" + frameHeight;
        // Integer division: 1,875,000 bytes give 1,875,000*8/3000 = 5000 kbps, and 90 frames give
        // 30 fps. Fractions are dropped.
        final String fps = framesReceived / 3 + "";
        // The Runnable captures only final locals, so the text shown matches this report even if a
        // later call has already updated the stored totals.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isSent) {
                    // The section is made visible on each update, so a stream's section appears
                    // only after its first report.
                    sentStatsLayout.setVisibility(View.VISIBLE);
                    outboundBitrate.setText(bitrate);
                    outboundEncoder.setText(encoderInfo);
                    outboundResolution.setText(resolutionInfo);
                    outboundFps.setText(fps);
                } else {
                    if (!isContent) {
                        recvStatsLayout.setVisibility(View.VISIBLE);
                        inboundBitrate.setText(bitrate);
                        inboundEncoder.setText(encoderInfo);
                        inboundResolution.setText(resolutionInfo);
                        inboundFps.setText(fps);
                    } else {
                        contentRecvLayout.setVisibility(View.VISIBLE);
                        contentBitrate.setText(bitrate);
                        contentEncoder.setText(encoderInfo);
                        contentResolution.setText(resolutionInfo);
                        contentFps.setText(fps);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The view is gone, so the listener is told the panel is now hidden.
        super.onDestroyView();
        if (statsListener != null) {
            statsListener.onVisibilityChanged(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Forwards hide and show changes, including the hide done by the close button.
        super.onHiddenChanged(hidden);
        if (statsListener != null) {
            statsListener.onVisibilityChanged(hidden);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // Views are looked up here rather than in initViews, so updateStats relies on initData
        // having run.
        closeButton = rootView.findViewById(R.id.btn_stats_close);
        inboundBitrate = rootView.findViewById(R.id.tv_stats_inbound_bitrate);
        inboundDelay = rootView.findViewById(R.id.tv_stats_inbound_delay);
        inboundEncoder = rootView.findViewById(R.id.tv_stats_inbound_encoder);
        inboundFps = rootView.findViewById(R.id.tv_stats_inbound_fps);
        inboundResolution = rootView.findViewById(R.id.tv_stats_inbound_res);
        inboundLossRate = rootView.findViewById(R.id.tv_stats_inbound_loserate);
        inboundJitter = rootView.findViewById(R.id.tv_stats_inbound_jitter);
        outboundBitrate = rootView.findViewById(R.id.tv_stats_outbound_bitrate);
        outboundDelay = rootView.findViewById(R.id.tv_stats_outbound_delay);
        outboundFps = rootView.findViewById(R.id.tv_stats_outbound_fps);
        outboundLossRate = rootView.findViewById(R.id.tv_stats_outbound_loserate);
        outboundJitter = rootView.findViewById(R.id.tv_stats_outbound_jitter);
        outboundResolution = rootView.findViewById(R.id.tv_stats_outbound_res);
        outboundEncoder = rootView.findViewById(R.id.tv_stats_outbound_encoder);
        contentBitrate = rootView.findViewById(R.id.tv_stats_content_bitrate);
        contentDelay = rootView.findViewById(R.id.tv_stats_content_delay);
        contentEncoder = rootView.findViewById(R.id.tv_stats_content_encoder);
        contentFps = rootView.findViewById(R.id.tv_stats_content_fps);
        contentJitter = rootView.findViewById(R.id.tv_stats_content_jitter);
        contentLossRate = rootView.findViewById(R.id.tv_stats_content_loserate);
        contentResolution = rootView.findViewById(R.id.tv_stats_content_res);
        contentRecvLayout = rootView.findViewById(R.id.ll_content_recv_stats);

        sentStatsLayout = rootView.findViewById(R.id.ll_sent_stats);
        recvStatsLayout = rootView.findViewById(R.id.ll_recv_stats);
        // Pads the sent section below the status bar and lifts the close button above the
        // navigation bar; the casts require their parents to be a LinearLayout and a
        // RelativeLayout.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        int navBarHeight = ImmersionBar.getNavigationBarHeight(this);
        LinearLayout.LayoutParams sentStatsParams = (LinearLayout.LayoutParams) sentStatsLayout.getLayoutParams();
        sentStatsParams.topMargin = statusBarHeight;
        sentStatsLayout.setLayoutParams(sentStatsParams);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        buttonParams.bottomMargin = navBarHeight;
        closeButton.setLayoutParams(buttonParams);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    // Hides rather than removes the fragment, so the stored totals survive and a
                    // later show resumes the deltas; commitAllowingStateLoss lets this run after
                    // state has been saved.
                    getFragmentManager().beginTransaction().hide(SFUStatsFragment.this).commitAllowingStateLoss();
                }
            }
        });

        // Announces the panel as shown once its views are ready.
        if (statsListener != null) {
            statsListener.onVisibilityChanged(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sfu_stats;
    }
}
