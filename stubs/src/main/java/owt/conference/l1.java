/*
 * Stand-in for the OWT conference SDK (not served by any registry): the obfuscated subscription,
 * a = id. h() stops it and tells its observers; applying options and stats answer "media not
 * available here".
 */
package owt.conference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.MediaConstraints;
import owt.base.OwtError;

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
    private boolean ended;
    private final transient List<a> observers = new CopyOnWriteArrayList<>();

    public void a(a observer) {
        observers.add(observer);
    }

    public void b(b_2 options, ActionCallback<Void> callback) {
        OwtError.noMedia(callback);
    }

    public void c(ActionCallback<RTCStatsReport> callback) {
        OwtError.noMedia(callback);
    }

    public void h() {
        if (ended) {
            return;
        }
        ended = true;
        for (a observer : observers) {
            observer.a();
        }
    }
}
