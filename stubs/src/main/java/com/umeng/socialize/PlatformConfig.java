/*
 * Stand-in for Umeng's platform keys (not served by any registry here): no platform is reached from
 * here, so the keys are not used.
 */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXWork(String appId, String appSecret, String agentId, String schema) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setWXWorkFileProvider(String authority) {
    }
}
