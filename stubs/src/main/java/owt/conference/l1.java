/*
 * Stand-in for the OWT conference SDK (not served by any registry): the obfuscated subscription,
 * a = id. h() unsubscribes it through the server and tells its observers a(), as does the removal
 * of its stream. No media flows: applying options succeeds and its stats report has no entries.
 */
package owt.conference;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.MediaConstraints;

public class l1 {
    public interface a {
        void a();

        void C(String streamId, MediaConstraints.TrackKind trackKind);

        void I(String streamId, MediaConstraints.TrackKind trackKind);
    }

    public static class b_2 {
        public int a;
        public int b;
        public int c;
        public double e;
    }

    public String a;
    final transient i1 stream;
    private final transient ConferenceClient client;
    private boolean ended;
    private final transient List<a> observers = new CopyOnWriteArrayList<>();

    l1(ConferenceClient client, String id, i1 stream) {
        this.client = client;
        this.a = id;
        this.stream = stream;
    }

    public void a(a observer) {
        observers.add(observer);
    }

    public void b(b_2 options, ActionCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void c(ActionCallback<RTCStatsReport> callback) {
        callback.onSuccess(new RTCStatsReport(new HashMap<>()));
    }

    public void h() {
        if (ended) {
            return;
        }
        ended = true;
        client.subscriptions.remove(this);
        client.emit("unsubscribe", ConferenceClient.json("id", a), result -> { }, message -> { });
        for (a observer : observers) {
            observer.a();
        }
    }
}
