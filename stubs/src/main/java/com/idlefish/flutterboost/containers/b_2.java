/*
 * Stand-in for FlutterBoost's (obfuscated) container registry (not served by any registry here):
 * the open containers by unique id; c() finds one, or returns null.
 */
package com.idlefish.flutterboost.containers;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private final Map<String, d_2> containers = new HashMap<>();

    public static b_2 g() {
        return INSTANCE;
    }

    public d_2 c(String uniqueId) {
        return containers.get(uniqueId);
    }

    void add(String uniqueId, d_2 container) {
        containers.put(uniqueId, container);
    }

    void remove(String uniqueId, d_2 container) {
        containers.remove(uniqueId, container);
    }
}
