/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated publish options, a() builder, a(g0) adds encoding, b() builds. */
package owt.conference;

import java.util.ArrayList;
import java.util.List;

import owt.base.g0;

public class g1 {
    private final List<g0> videoEncodings = new ArrayList<>();

    public static g1 a() {
        return new g1();
    }

    public g1 a(g0 encoding) {
        videoEncodings.add(encoding);
        return this;
    }

    public g1 b() {
        return this;
    }
}
