/*
 * Polls WebRTC statistics every 3 seconds for the local publication, the mixed subscription and
 * the screen subscription, all taken from the SipConferenceConnection singleton. Each report is
 * turned into bitrate, frame rate, resolution, codec, loss and jitter by differencing against
 * counters kept in fields, and the results fill one of three view groups. Polling runs from
 * onStart or being shown until onStop or being hidden. Reports arrive off the UI thread, so every
 * view change is posted through activity.runOnUiThread. A stream that is absent on a tick has its
 * group hidden.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.mideto.ulink.cicem.R;

import app.bridge.SipConferenceConnection;

import java.math.BigInteger;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

import owt.base.q;
import owt.base.z;
import owt.conference.e1;
import owt.conference.l1;

public class StatsFragment extends BaseFragment {

    private static final String TAG = StatsFragment.class.getSimpleName();

    @BindView(R.id.tv_stats_inbound_bitrate)
    TextView tvStatsInboundBitrate;
    @BindView(R.id.tv_stats_inbound_encoder)
    TextView tvStatsInboundEncoder;
    @BindView(R.id.tv_stats_inbound_fps)
    TextView tvStatsInboundFps;
    @BindView(R.id.tv_stats_inbound_res)
    TextView tvStatsInboundRes;
    @BindView(R.id.tv_stats_inbound_packet_lose)
    TextView tvStatsInboundLoserate;
    @BindView(R.id.tv_stats_inbound_jitter)
    TextView tvStatsInboundJitter;
    @BindView(R.id.tv_stats_inbound_delay)
    TextView tvStatsInboundDelay;

    @BindView(R.id.tv_stats_outbound_bitrate)
    TextView tvStatsOutboundBitrate;
    @BindView(R.id.tv_stats_outbound_fps)
    TextView tvStatsOutboundFps;
    @BindView(R.id.tv_stats_outbound_packet_lose)
    TextView tvStatsOutboundLoseRate;
    @BindView(R.id.tv_stats_outbound_jitter)
    TextView tvStatsOutboundJitter;
    @BindView(R.id.tv_stats_outbound_res)
    TextView tvStatsOutboundRes;
    @BindView(R.id.tv_stats_outbound_encoder)
    TextView tvStatsOutboundEncoder;
    @BindView(R.id.tv_stats_outbound_delay)
    TextView tvStatsOutboundDelay;

    @BindView(R.id.tv_stats_content_bitrate)
    TextView tvStatsContentBitrate;
    @BindView(R.id.tv_stats_content_encoder)
    TextView tvStatsContentEncoder;
    @BindView(R.id.tv_stats_content_fps)
    TextView tvStatsContentFps;
    @BindView(R.id.tv_stats_content_jitter)
    TextView tvStatsContentJitter;
    @BindView(R.id.tv_stats_content_packet_lose)
    TextView getTvStatsContentLoserate;
    @BindView(R.id.tv_stats_content_res)
    TextView tvStatsContentRes;
    @BindView(R.id.tv_stats_content_delay)
    TextView tvStatsContentDelay;
    @BindView(R.id.group_content_stats)
    Group contentRecvStats;
    @BindView(R.id.group_send_stats)
    Group sentStats;
    @BindView(R.id.group_receive_stats)
    Group recvStats;

    /**
     * Counters from the previous report, kept as one set per stream: sent bytes and frames for the
     * publication, received bytes and frames for the mixed stream, and separate content counters
     * for the screen stream. This stops the three reports polled each tick from subtracting
     * against each other's totals.
     */
    private int lastPacketsLost;
    private long lastPacketsReceived;
    /**
     * Last jitter seen in a mixed-stream report, in seconds; it persists between polls, so it is
     * still shown when a report carries none.
     */
    private double jitter;
    private BigInteger lastBytesSent;
    private BigInteger lastBytesReceived;
    private BigInteger lastContentBytesReceived;
    private long lastFramesSent;
    private long lastFramesReceived;
    private long lastContentFramesReceived;

    /**
     * Non-null only while polling; startPolling creates it and stopPolling clears it.
     */
    private Timer timer;

    /**
     * All counters start at zero, so the first report's deltas are the full totals since the
     * stream began. For example, 3,000,000 bytes already sent shows as 8000 kbps for one tick.
     */
    public StatsFragment() {
        this.jitter = 0;
        this.lastBytesSent = BigInteger.valueOf(0);
        this.lastBytesReceived = BigInteger.valueOf(0);
        this.lastContentBytesReceived = BigInteger.valueOf(0);
        this.lastFramesSent = 0;
        this.lastFramesReceived = 0;
        this.lastContentFramesReceived = 0;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }


    /**
     * Runs on the timer thread each tick. For each stream present it passes a callback whose
     * onSuccess forwards the report with flags naming the stream: (true,false) for the
     * publication, (false,false) for mixed and (false,true) for content. The other override is
     * empty, so nothing changes on screen when it is called. A null stream hides its group
     * instead.
     */
    private void subscribeStats(final e1 pub, final l1 sub, final l1 subContent) {
        if (pub != null) {
            pub.d(new q<RTCStatsReport>() {
                @Override
                public void onSuccess(final RTCStatsReport statsReport) {
                    processStatsReport(statsReport, true, false);
                }

                @Override
                public void a(final z error) {
                }
            });
        } else {
            hideStats(true, false);
        }

        if (sub != null) {
            sub.c(new q<RTCStatsReport>() {
                @Override
                public void onSuccess(final RTCStatsReport statsReport) {
                    processStatsReport(statsReport, false, false);
                }

                @Override
                public void a(final z error) {
                }
            });
        } else {
            hideStats(false, false);
        }

        if (subContent != null) {
            subContent.c(new q<RTCStatsReport>() {
                @Override
                public void onSuccess(final RTCStatsReport statsReport) {
                    processStatsReport(statsReport, false, true);
                }

                @Override
                public void a(final z error) {
                }
            });
        } else {
            hideStats(false, true);
        }
    }

    /**
     * The flags are checked in order, so hideSend wins over hideContent, and both false hides the
     * mixed-receive group, matching the flag pairs used in subscribeStats.
     */
    private void applyStatsVisibility(final boolean hideSend, final boolean hideContent) {
        if (hideSend) {
            sentStats.setVisibility(View.GONE);
        } else if (hideContent) {
            contentRecvStats.setVisibility(View.GONE);
        } else {
            recvStats.setVisibility(View.GONE);
        }
    }

    /**
     * Only the mixed-receive branch shows loss rate and jitter; the lossRate argument is ignored
     * for the publication and content groups.
     */
    private void updateStatsViews(final boolean isSend, final String bitrate,
                                  final String encoder, final String resolution,
                                  final String fps, final boolean isContent,
                                  final String lossRate) {
        if (isSend) {
            sentStats.setVisibility(View.VISIBLE);
            tvStatsOutboundBitrate.setText(bitrate);
            tvStatsOutboundEncoder.setText(encoder);
            tvStatsOutboundRes.setText(resolution);
            tvStatsOutboundFps.setText(fps);
        } else if (!isContent) {
            recvStats.setVisibility(View.VISIBLE);
            tvStatsInboundBitrate.setText(bitrate);
            tvStatsInboundEncoder.setText(encoder);
            tvStatsInboundRes.setText(resolution);
            tvStatsInboundFps.setText(fps);
            tvStatsInboundLoserate.setText(lossRate);
            // jitter is in seconds, so 0.0125 displays as "12.5ms"; the double is concatenated
            // without rounding.
            tvStatsInboundJitter.setText(jitter * 1000 + "ms");
        } else {
            contentRecvStats.setVisibility(View.VISIBLE);
            tvStatsContentBitrate.setText(bitrate);
            tvStatsContentEncoder.setText(encoder);
            tvStatsContentRes.setText(resolution);
            tvStatsContentFps.setText(fps);

        }
    }

    /**
     * Called from the timer thread through subscribeStats, so the visibility change is posted to
     * the UI thread.
     */
    public void hideStats(final boolean isSend, final boolean isContent) {
        activity.runOnUiThread(() -> applyStatsVisibility(isSend, isContent));
    }

    /**
     * The first tick runs immediately, then every 3000 ms on the Timer's own thread; the 3000 and
     * 3 divisors in processStatsReport assume this period. The null check keeps a repeated start
     * from adding a second timer.
     */
    public void startPolling() {
        if (timer == null) {
            timer = new Timer();
            // poll publication, mixed and content subscription stats every 3 seconds
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The singleton is queried on every tick, so a publication or subscription
                    // that appears or ends between ticks is picked up on the next one.
                    SipConferenceConnection conn = SipConferenceConnection.getInstance();
                    subscribeStats(conn.getPublication(), conn.getMixSubscription(), conn.getScreenSubscription());
                }
            }, 0, 3000);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is dropped and startPolling builds a new one.
     */
    public void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Walks every stat in the report once and keeps the values from the stats that match the
     * stream, then builds display strings from differences against the stored counters. When
     * several stats match, the last one in map iteration order wins. Called from the stats
     * callbacks, off the UI thread.
     */
    public void processStatsReport(final RTCStatsReport statsReport, final boolean isSend, final boolean isContent) {
        String mediaCodec = "";
        String codecId = null;
        long bitsDelta = 0L;
        long videoWidth = 0L;
        long videoHeight = 0L;
        long framesDelta = 0L;
        long lossRate = 0L;
        for (RTCStats stat : statsReport.getStatsMap().values()) {
            Map<String, Object> mem = stat.getMembers();
            // Publication reports are read from outbound-rtp stats; both receive streams are read
            // from inbound-rtp stats.
            if (stat.getType().equals(isSend ? "outbound-rtp" : "inbound-rtp")) {
                if ("video".equals(mem.get("mediaType"))) {
                    codecId = (String) mem.get("codecId");
                    if (isSend) {
                        BigInteger bytesSent = (BigInteger) mem.get("bytesSent");
                        // bitsDelta holds a byte difference here and becomes bits at the bitrate
                        // step below. Storing the new total means the next tick measures only
                        // newly sent bytes.
                        bitsDelta = bytesSent.longValue() - lastBytesSent.longValue();
                        lastBytesSent = bytesSent;
                    } else if (!isContent) {
                        BigInteger bytesReceived = (BigInteger) mem.get("bytesReceived");
                        bitsDelta = bytesReceived.longValue() - lastBytesReceived.longValue();
                        lastBytesReceived = bytesReceived;
                    } else {
                        final BigInteger bytesReceived = (BigInteger) mem.get("bytesReceived");
                        bitsDelta = bytesReceived.longValue() - lastContentBytesReceived.longValue();
                        lastContentBytesReceived = bytesReceived;
                    }
                }
            }
            // Frame size and frame counters come from video track stats; a counter missing from
            // the stat leaves framesDelta at 0 and the stored value unchanged.
            if ("track".equals(stat.getType()) && "video".equals(mem.get("kind"))) {
                videoWidth = (long) mem.get("frameWidth");
                videoHeight = (long) mem.get("frameHeight");
                if (isSend && mem.get("framesSent") != null) {
                    final long framesSent = (long) mem.get("framesSent");
                    framesDelta = framesSent - lastFramesSent;
                    lastFramesSent = framesSent;
                } else if (!isSend && !isContent && mem.get("framesReceived") != null) {
                    final long framesReceived = (long) mem.get("framesReceived");
                    framesDelta = framesReceived - lastFramesReceived;
                    lastFramesReceived = framesReceived;
                } else if (!isSend && isContent && mem.get("framesReceived") != null) {
                    final long framesReceived = (long) mem.get("framesReceived");
                    framesDelta = framesReceived - lastContentFramesReceived;
                    lastContentFramesReceived = framesReceived;
                }
            }
            // These checks do not filter by stat type. Any stat in a mixed-stream report with kind
            // video and both packet counters updates the loss values, and any stat with a jitter
            // member updates jitter.
            if (!isSend && !isContent) {
                if ("video".equals(mem.get("kind")) && mem.get("packetsReceived") != null && mem.get("packetsLost") != null) {
                    final long packetsReceived = (long) mem.get("packetsReceived");
                    final int packetsLost = (int) mem.get("packetsLost");
                    final long receivedDelta = packetsReceived - lastPacketsReceived;
                    // With no new packets the division is skipped and lossRate stays 0. Example:
                    // lost going from 5 to 7 while received goes from 1000 to 1200 gives 2*100/200
                    // = 1%, with integer division truncating any fraction.
                    if (receivedDelta != 0) {
                        lossRate = (packetsLost - lastPacketsLost) * 100L / receivedDelta;
                    }
                    lastPacketsReceived = packetsReceived;
                    lastPacketsLost = packetsLost;
                }
                if (mem.get("jitter") != null) {
                    jitter = (double) mem.get("jitter");
                }
            }
        }
        // codecId is the key of the codec stat in the same report; without a matching video rtp
        // stat the codec stays the empty string.
        if (codecId != null) {
            final RTCStats codecStat = (RTCStats) statsReport.getStatsMap().get(codecId);
            final Map<String, Object> mem2 = codecStat.getMembers();
            mediaCodec = (String) mem2.get("mimeType");
        }
        final String codec = mediaCodec;
        // Bytes times 8 over 3000 ms gives kbit/s: 375000 bytes in one tick gives 375000*8/3000 =
        // 1000 kbps.
        final String bitrate = bitsDelta * 8L / 3000L + "kbps";
        final String resolution = videoWidth + "x" + videoHeight;
        // Frames per tick divided by the 3-second period, truncated: 75 frames gives 25.
        final String fps = "" + framesDelta / 3L;
        final String lossRateString = lossRate + "%";
        activity.runOnUiThread(() -> updateStatsViews(isSend, bitrate, codec, resolution, fps, isContent, lossRateString));
    }

    /**
     * Hiding triggers onHiddenChanged(true), which stops polling. commitAllowingStateLoss lets the
     * hide go through even after the activity state has been saved.
     */
    @OnClick(R.id.btn_stats_close)
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .hide(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Polling follows visibility, so a hidden panel stops querying stats and resumes when shown.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopPolling();
        } else {
            startPolling();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startPolling();
    }

    /**
     * Stops the timer when the fragment stops; onStart starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stats;
    }
}
