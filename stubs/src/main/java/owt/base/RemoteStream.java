/* Stand-in for the OWT conference SDK (not served by any registry): a remote stream (only the SDK makes them, from what the server tells). */
package owt.base;

import java.util.Map;

public abstract class RemoteStream extends Stream {
    protected StreamSourceInfo sourceInfo = new StreamSourceInfo();
    protected Map<String, String> attributes;

    public StreamSourceInfo i() {
        return sourceInfo;
    }

    public Map<String, String> h() {
        return attributes;
    }
}
