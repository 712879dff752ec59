/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated error, a = code, b = message. */
package owt.base;

public class z {
    public final int a;
    public final String b;

    public z(int code, String message) {
        a = code;
        b = message;
    }

    public z(String message) {
        this(0, message);
    }
}
