/*
 * Stand-in for the OWT conference SDK (not served by any registry): the obfuscated publication.
 * i()/n() mute/unmute a track through the server ("stream-control") and tell its observers b()/c();
 * m() unpublishes it and tells them a(). No media flows, so its stats report has no entries.
 */
package owt.conference;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.MediaConstraints;

public class e1 {
    public interface a {
        void a();

        void b(MediaConstraints.TrackKind trackKind);

        void c(MediaConstraints.TrackKind trackKind);
    }

    private final transient ConferenceClient client;
    private final String id;
    private boolean ended;
    private final transient List<a> observers = new CopyOnWriteArrayList<>();

    e1(ConferenceClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public String a() {
        return id;
    }

    public void b(a observer) {
        observers.add(observer);
    }

    public void l(a observer) {
        observers.remove(observer);
    }

    public void m() {
        if (ended) {
            return;
        }
        ended = true;
        client.emit("unpublish", ConferenceClient.json("id", id), result -> { }, message -> { });
        for (a observer : observers) {
            observer.a();
        }
    }

    public void i(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        control(trackKind, "inactive", callback);
    }

    public void n(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        control(trackKind, "active", callback);
    }

    public void d(ActionCallback<RTCStatsReport> callback) {
        // In this stub the callback runs at once on the calling thread, before d() returns; in the
        // OWT SDK the report comes back later, from the peer connection.
        callback.onSuccess(new RTCStatsReport(new HashMap<>()));
    }

    private void control(MediaConstraints.TrackKind trackKind, String status, ActionCallback<Void> callback) {
        client.emit("stream-control", ConferenceClient.json("id", id, "track", trackKind.kind, "status", status), result -> {
            for (a observer : observers) {
                if ("active".equals(status)) {
                    observer.c(trackKind);
                } else {
                    observer.b(trackKind);
                }
            }
            if (callback != null) {
                callback.onSuccess(null);
            }
        }, message -> ConferenceClient.fail(callback, message));
    }
}
