/*
 * Stand-in for FlutterBoost's (obfuscated) page container (not served by any registry here):
 * f() the activity that shows it, o() closes it with a result.
 */
package com.idlefish.flutterboost.containers;

import android.app.Activity;

import java.util.Map;

public interface d_2 {
    Activity f();

    void o(Map<String, Object> result);
}
