/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated participant, a = id, b = role, c = user, d = online; a(a) adds an observer, told a() when it leaves. */
package owt.conference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d1 {
    public interface a {
        void a();
    }

    public String a;
    public String b;
    public String c;
    public boolean d;
    private final transient List<a> observers = new CopyOnWriteArrayList<>();

    public void a(a observer) {
        observers.add(observer);
    }

    public void c(a observer) {
        observers.remove(observer);
    }

    void left() {
        for (a observer : observers) {
            observer.a();
        }
    }
}
