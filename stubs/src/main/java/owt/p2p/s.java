/* Stand-in for the OWT peer-to-peer SDK (not served by any registry): the obfuscated publication; d() stops it and tells its observers. */
package owt.p2p;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class s {
    public interface a {
        void a();
    }

    private boolean ended;
    private final transient List<a> observers = new CopyOnWriteArrayList<>();

    public void b(a observer) {
        observers.add(observer);
    }

    public void d() {
        if (ended) {
            return;
        }
        ended = true;
        for (a observer : observers) {
            observer.a();
        }
    }
}
