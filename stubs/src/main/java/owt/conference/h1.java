/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated mixed stream and its observer and region types. */
package owt.conference;

import java.util.List;

import owt.base.d0;

public class h1 extends RemoteMixedStream {
    public static class a {
    }

    public interface b_2 extends d0.a {
        void c(List<a> regions);

        void b(String activeAudioInput);
    }
}
