/*
 * Provides static JSON helpers backed by shared Gson instances, each registering
 * GsonTypeAdapterFactory and disabling HTML escaping. The parse and serialize methods log any
 * exception message under TAG and return null, so callers must treat null as either an absent
 * value or a failure.
 */
package com.mideto.base.json;

import com.mideto.base.log.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final String TAG = "a";

    /**
     * gson serves toJson, and gsonForParsing serves fromJson and fromJsonAs. gsonSerializingNulls
     * also writes fields whose value is null.
     */
    private static final Gson gson;
    private static final Gson gsonForParsing;
    private static final Gson gsonSerializingNulls;

    static {
        gson = createBuilder(true).create();
        gsonForParsing = createBuilder(true).create();
        gsonSerializingNulls = createBuilder(true).serializeNulls().create();
    }

    /**
     * The factory is registered whatever the flag says. register only turns on
     * disableHtmlEscaping, which writes characters such as < > & and = literally rather than as
     * unicode escapes.
     */
    public static GsonBuilder createBuilder(boolean register) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(new GsonTypeAdapterFactory());
        if (register) {
            builder.disableHtmlEscaping();
        }
        return builder;
    }

    public static <T> T fromJson(String src, Class<T> clazz) {
        return fromJsonWith(src, clazz, gsonForParsing);
    }

    public static <T> T fromJsonAs(String src, Type typeOfT) {
        return fromJsonAsWith(src, typeOfT, gsonForParsing);
    }

    public static <T> T fromJsonAsWith(String src, Type typeOfT, Gson gson) {
        T object = null;
        // A null gson skips parsing and gives null. Gson itself also returns null for a null src.
        if (gson != null) {
            try {
                object = gson.fromJson(src, typeOfT);
            } catch (Exception e) {
                LogUtil.error(TAG, "fromJson: " + e.getMessage());
            }
        }
        return object;
    }

    public static <T> T fromJsonWith(String src, Class<T> clazz, Gson gson) {
        T object = null;
        if (gson != null) {
            try {
                object = gson.fromJson(src, clazz);
            } catch (Exception e) {
                LogUtil.error(TAG, "fromJson: " + e.getMessage());
            }
        }
        return object;
    }

    /**
     * 是否为有效JSON字符串
     *
     * @param json JSON字符串
     * @return 判断结果
     */
    public static boolean isValidJson(String json) {
        JsonElement el;
        try {
            // Null or malformed text throws here and gives false. An empty string parses to a JSON
            // null.
            el = new JsonParser().parse(json);
        } catch (Exception e) {
            return false;
        }
        if (el == null) {
            return false;
        }
        // Only objects count: "{}" gives true, while "[1,2]", "42" or an empty string give false.
        if (!el.isJsonObject()) {
            return false;
        }
        return true;
    }

    public static String toJson(Object src) {
        return toJsonWith(src, gson);
    }

    public static String toJsonWith(Object src, Gson gson) {
        String json = null;
        // Returns null when gson is null or serialization throws. A null src still serializes to
        // the text null.
        if (gson != null) {
            try {
                json = gson.toJson(src);
            } catch (Exception e) {
                LogUtil.error(TAG, "toJson: " + e.getMessage());
            }
        }
        return json;
    }
}
