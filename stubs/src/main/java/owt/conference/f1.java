/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated track info, a = audio, b = video (b/c/d ints). */
package owt.conference;

public class f1 {
    public static class b_2 {
        public int b;
        public int c;
        public int d;
    }

    public Object a;
    public b_2 b;
}
