/*
 * Extends the conference room with the local-publication controls and the rebuild of remote
 * subscriptions. The mute and unmute methods ask the local publication to change one track kind.
 * When that succeeds, each one updates the stream's track state, reports to the caller, updates
 * the tile in the view manager and updates the local participant's entry. Remote streams and their
 * renderers come from the view manager's stream-to-view map. So setVideoLayout must have installed
 * a manager before any method that reads viewManager runs. u() tears down every remote
 * subscription and renderer, then subscribes again to each conference stream whose owner is a
 * known participant.
 */
package app.conference;

import android.content.Context;
import android.text.TextUtils;

import api.model.ParticipantInfo;
import api.view.RendererView;
import api.view.VideoLayout;

import cm.model.UlinkError;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;

import app.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.PeerConnection;
import org.webrtc.VideoProcessor;

import owt.base.MediaCodecs.MediaCodecs$AudioCodec;
import owt.base.MediaCodecs.MediaCodecs$VideoCodec;
import owt.base.MediaConstraints.MediaConstraints$TrackKind;
import owt.base.Stream;
import owt.base.f0;
import owt.base.q;
import owt.base.r;
import owt.base.w;
import owt.base.z;
import owt.conference.f1;
import owt.conference.h1;
import owt.conference.i1;
import owt.conference.k1;
import owt.conference.l1;

public class ConferenceController2 extends ConferenceRoom {

    private static final String TAG = "h";

    public ConferenceController2(Context context, List<PeerConnection.IceServer> iceServers) {
        super(context, iceServers);
    }

    /**
     * Builds the options used when subscribing to a conference stream. Width, height and bitrate
     * come from the stream's video source when present and stay 0 otherwise. They are only written
     * to the log and do not change the options returned.
     */
    @Override
    protected k1 buildSubscribeOptions(i1 conferenceStream, boolean audio, boolean video) {
        int width = 0;
        int height = 0;
        int bitrate = 0;
        f1.b_2 videoTrackSource = conferenceStream.i.b;
        if (videoTrackSource != null) {
            width = videoTrackSource.b;
            height = videoTrackSource.c;
            bitrate = videoTrackSource.d;
        }
        LogUtils.info("getBestOptions ", width + "," + height + "," + bitrate);
        // Video codecs are added in the order H264 then VP8, and audio codecs OPUS then PCMU. Both
        // lists are passed to k1 together with the caller's audio and video flags.
        k1.d_2 videoOptions = k1.d_2.f()
                .a(new f0(MediaCodecs$VideoCodec.H264)) // 加上H264
                .a(new f0(MediaCodecs$VideoCodec.VP8))
                .b();

        k1.b_2 audioOptions = k1.b_2.a()
                .a(new r(MediaCodecs$AudioCodec.OPUS))
                .a(new r(MediaCodecs$AudioCodec.PCMU))// ✅ PCM 音频
                .b();

        return k1.a(audio, video)
                .b(audioOptions)
                .c(videoOptions)
                .a();
    }

    @Override
    public void b() {
        super.b();
    }

    public w getLocalStream() {
        return localStream;
    }

    /**
     * Builds a new list on every call from the keys of the view manager's map, so a stream counts
     * only while it has a view. Keys that are instances of w are skipped. The result is empty when
     * no views exist.
     */
    public List<Stream> getRemoteStreams() {
        List<Stream> remoteStreams = new ArrayList<>();
        for (Stream stream : viewManager.getViewsByStream().keySet()) {
            if (!(stream instanceof w)) {
                remoteStreams.add(stream);
            }
        }
        return remoteStreams;
    }

    public VideoProcessor getVideoProcessor() {
        return mlKitHelper;
    }

    /**
     * Replaces the view manager with a fresh, empty one. Views held by the previous manager are no
     * longer tracked here, so this should run before any stream view is added.
     */
    public void setVideoLayout(VideoLayout videoLayout) {
        viewManager = new VideoViewManager(videoLayout, VideoSourceProvider.getEglBase());
    }

    /**
     * Without a local publication the callback gets error code 500 at once, and this path does not
     * check the callback for null.
     */
    public void muteAudio(final ResultCallback<Void> callback) {
        if (localPublication == null) {
            callback.onFailure(new UlinkError(500, "流不存在"));
            return;
        }

        localPublication.i(MediaConstraints$TrackKind.AUDIO, new q<Void>() {
            @Override
            public void a(z errorInfo) {
                if (callback != null) {
                    callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }
            }

            @Override
            public void onSuccess(Void unused) {
                // The flag passed here and to the view manager means "muted", so muting passes
                // true. The participant's own flag means "enabled" and is set to false: muting
                // audio gives view status true and participant audio false.
                updateStreamTracks(localPublication.a(), MediaConstraints$TrackKind.AUDIO, true, null);
                if (callback != null) {
                    callback.onSuccess(unused);
                }
                viewManager.setAudioStatus(localStream, true);
                // Only the participant whose id equals the current conference's own id is changed,
                // and the listener hears about it just once because the loop stops at the first
                // match.
                for (ParticipantInfo participant : participants) {
                    if (TextUtils.equals(participant.getId(), currentConference.d().a)) {
                        participant.setAudio(false);
                        listener.onParticipantTrackChanged(participant, MediaConstraints$TrackKind.AUDIO, true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Same sequence as muteAudio, applied to the video track kind and the video status of the
     * tile.
     */
    public void muteVideo(final ResultCallback<Void> callback) {
        if (localPublication == null) {
            callback.onFailure(new UlinkError(500, "流不存在"));
            return;
        }

        localPublication.i(MediaConstraints$TrackKind.VIDEO, new q<Void>() {
            @Override
            public void a(z errorInfo) {
                if (callback != null) {
                    callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }
            }

            @Override
            public void onSuccess(Void unused) {
                updateStreamTracks(localPublication.a(), MediaConstraints$TrackKind.VIDEO, true, null);
                if (callback != null) {
                    callback.onSuccess(unused);
                }
                viewManager.setVideoStatus(localStream, true);
                for (ParticipantInfo participant : participants) {
                    if (TextUtils.equals(participant.getId(), currentConference.d().a)) {
                        participant.setVideo(false);
                        listener.onParticipantTrackChanged(participant, MediaConstraints$TrackKind.VIDEO, true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Reverse of muteAudio. The muted flag goes back to false, and the local participant's audio
     * flag goes back to true.
     */
    public void unmuteAudio(final ResultCallback<Void> callback) {
        if (localPublication == null) {
            callback.onFailure(new UlinkError(500, "流不存在"));
            return;
        }

        localPublication.n(MediaConstraints$TrackKind.AUDIO, new q<Void>() {
            @Override
            public void a(z errorInfo) {
                if (callback != null) {
                    callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }
            }

            @Override
            public void onSuccess(Void unused) {
                updateStreamTracks(localPublication.a(), MediaConstraints$TrackKind.AUDIO, false, null);
                if (callback != null) {
                    callback.onSuccess(unused);
                }
                viewManager.setAudioStatus(localStream, false);
                for (ParticipantInfo participant : participants) {
                    if (TextUtils.equals(participant.getId(), currentConference.d().a)) {
                        participant.setAudio(true);
                        listener.onParticipantTrackChanged(participant, MediaConstraints$TrackKind.AUDIO, false);
                        break;
                    }
                }
            }
        });
    }

    public void unmuteVideo(final ResultCallback<Void> callback) {
        if (localPublication == null) {
            callback.onFailure(new UlinkError(500, "流不存在"));
            return;
        }
        // When the camera is marked blocked, capture is started again with 640, 360 and 15 before
        // the publication is asked to resume video.
        if (cameraBlocked) {
            localCapturer.startCapture(640, 360, 15);
        }
        localPublication.n(MediaConstraints$TrackKind.VIDEO, new q<Void>() {
            @Override
            public void a(z errorInfo) {
                if (callback != null) {
                    callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }
            }

            @Override
            public void onSuccess(Void unused) {
                updateStreamTracks(localPublication.a(), MediaConstraints$TrackKind.VIDEO, false, null);
                if (callback != null) {
                    callback.onSuccess(unused);
                }
                viewManager.setVideoStatus(localStream, false);
                for (ParticipantInfo participant : participants) {
                    if (TextUtils.equals(participant.getId(), currentConference.d().a)) {
                        participant.setVideo(true);
                        listener.onParticipantTrackChanged(participant, MediaConstraints$TrackKind.VIDEO, false);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every remote subscription. It does nothing while the local participant is waiting.
     */
    @Override
    public void u() {
        if (selfParticipant != null && selfParticipant.isWaiting()) {
            return;
        }
        super.u();

        // Calls h() on the subscription of each remote stream that is still present, before any
        // renderer is released.
        for (Stream stream : remoteStreams.keySet()) {
            l1 remoteStream = remoteStreams.get(stream);
            if (remoteStream != null) {
                LogUtils.debug(TAG, "停止订阅：" + remoteStream.a);
                // 中断所有stream连接
                remoteStream.h();
            }
        }

        // This is the manager's live map, not a copy. Removals made by the posted task show up in
        // later reads of it.
        final Map<Stream, RendererView> viewsByStream = viewManager.getViewsByStream();
        // Releasing renderers and removing views runs later on the main handler, so it may not
        // have finished when the resubscribe loop below starts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Stream stream : viewsByStream.keySet()) {
                    RendererView rendererView = viewsByStream.get(stream);
                    // The local tile is left in place, so only remote and screen-share renderers
                    // are released and removed.
                    if (rendererView != null && rendererView.getViewType() != RendererView.ViewType.LOCAL) {
                        LogUtils.debug(TAG, "释放renderer：" + rendererView.getParticipantName());
                        rendererView.getRenderer().release();
                        viewManager.removeStreamView(stream);
                    }
                }
            }
        });

        // 重新订阅
        for (i1 stream : currentConference.b()) {

            // Streams of type h1 are never subscribed again.
            if (stream instanceof h1) {
                continue;
            }

            // A stream is subscribed again only if its q() value matches a participant id. The
            // break keeps one stream from being subscribed twice when ids repeat.
            for (ParticipantInfo participant : participants) {
                if (TextUtils.equals(participant.getId(), stream.q())) {
                    subscribeToStream(stream, new ResultCallback<Void>() {
                        @Override
                        public void onFailure(UlinkError error) {
                            LogUtils.info(TAG, "订阅: " + JsonUtils.toJson(stream) + "失败: " + error.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void result) {
                            LogUtils.debug(TAG, "订阅成功: " + JsonUtils.toJson(stream));
                        }
                    });
                    break;
                }
            }
        }
    }
}
