/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated remote stream, q() = origin, p(a) = add observer. */
package owt.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class d0 extends RemoteStream {
    public interface a {
        void a();

        void d();
    }

    protected String origin;
    protected final transient List<a> observers = new CopyOnWriteArrayList<>();

    public String q() {
        return origin;
    }

    public void p(a observer) {
        observers.add(observer);
    }
}
