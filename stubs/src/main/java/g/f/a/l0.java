/*
 * Stand-in for FlutterBoost's (repackaged, obfuscated) listener handle (not served by any registry
 * here): remove() unregisters the event listener it was returned for.
 */
package g.f.a;

public interface l0 {
    void remove();
}
