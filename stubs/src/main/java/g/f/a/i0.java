/*
 * Stand-in for FlutterBoost's (repackaged, obfuscated) route options (not served by any registry
 * here): a() the arguments, b() whether the page is opaque, c() the page name, d() the unique id
 * of the page's container.
 */
package g.f.a;

import java.util.Map;

public class i0 {
    private final String pageName;
    private final String uniqueId;
    private final Map<String, Object> arguments;
    private final boolean opaque;

    public i0(String pageName, String uniqueId, Map<String, Object> arguments, boolean opaque) {
        this.pageName = pageName;
        this.uniqueId = uniqueId;
        this.arguments = arguments;
        this.opaque = opaque;
    }

    public Map<String, Object> a() {
        return arguments;
    }

    public boolean b() {
        return opaque;
    }

    public String c() {
        return pageName;
    }

    public String d() {
        return uniqueId;
    }
}
