/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated argument checks; b() refuses null, e() lets it pass. */
package owt.base;

public final class t {
    private t() {
    }

    public static void b(Object value) {
        if (value == null) {
            throw new IllegalStateException("required value is null");
        }
    }

    public static void e(Object value) {
    }
}
