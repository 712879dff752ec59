/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated conference stream, h = settings, i = track info, j/k = audio/video status. */
package owt.conference;

public class i1 extends RemoteStream {
    public m1 h = new m1();
    public f1 i = new f1();
    public String j;
    public String k;
}
