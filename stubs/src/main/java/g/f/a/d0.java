/*
 * Stand-in for FlutterBoost's (repackaged, obfuscated) event listener (not served by any registry
 * here): called with the event key and its arguments.
 */
package g.f.a;

import java.util.Map;

public interface d0 {
    void a(String key, Map<String, Object> args);
}
