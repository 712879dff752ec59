/*
 * Stand-in for FlutterBoost's (repackaged, obfuscated) routing delegate (not served by any registry
 * here), which the app implements: a = open a Flutter page, b = close one (true when handled),
 * c = open a native page.
 */
package g.f.a;

public interface g0 {
    void a(i0 options);

    boolean b(i0 options);

    void c(i0 options);
}
