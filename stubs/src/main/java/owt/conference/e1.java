/*
 * Stand-in for the OWT conference SDK (not served by any registry): the obfuscated publication.
 * m() stops it and tells its observers; muting, unmuting and stats answer "media not available here".
 */
package owt.conference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.MediaConstraints;
import owt.base.OwtError;

public class e1 {
    public interface a {
        void a();

        void b(MediaConstraints.TrackKind trackKind);

        void c(MediaConstraints.TrackKind trackKind);
    }

    private String id;
    private boolean ended;
    private final transient List<a> observers = new CopyOnWriteArrayList<>();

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
        for (a observer : observers) {
            observer.a();
        }
    }

    public void i(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        OwtError.noMedia(callback);
    }

    public void n(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        OwtError.noMedia(callback);
    }

    public void d(ActionCallback<RTCStatsReport> callback) {
        OwtError.noMedia(callback);
    }
}
