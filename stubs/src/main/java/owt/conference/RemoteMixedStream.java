/* Stand-in for the OWT conference SDK (not served by any registry): a mixed conference stream, l = its view label. */
package owt.conference;

public class RemoteMixedStream extends i1 {
    public String l;
}
