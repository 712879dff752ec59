/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated conference info, a() participants, b() streams, c() id, d() self. */
package owt.conference;

import java.util.ArrayList;
import java.util.List;

public class a1 {
    private final List<d1> participants = new ArrayList<>();
    private final List<i1> streams = new ArrayList<>();
    private String id;
    private d1 self;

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
