/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated conference info, a() participants, b() streams, c() id, d() self; the client keeps it current. */
package owt.conference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a1 {
    final List<d1> participants = new CopyOnWriteArrayList<>();
    final List<i1> streams = new CopyOnWriteArrayList<>();
    String id;
    d1 self;

    public List<d1> a() {
        return participants;
    }

    public List<i1> b() {
        return streams;
    }

    public String c() {
        return id;
    }

    public d1 d() {
        return self;
    }
}
