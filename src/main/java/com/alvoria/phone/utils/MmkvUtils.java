/*
 * Thin static wrappers over the default MMKV instance for storing and reading strings, string
 * sets, booleans, ints, longs and Parcelables by key. Every call goes through MMKV.defaultMMKV(),
 * so all callers share a single key space; AppStateUtils, for example, reads "im_token" through
 * getString.
 */
package com.alvoria.phone.utils;

import android.os.Parcelable;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

public class  MmkvUtils {
    public static void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return MMKV.defaultMMKV().decodeString(key, defaultValue);
    }

    //    putStringSet
    public static void putStringSet(String key, Set<String> value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    //    getStringSet
    public static Set<String> getStringSet(String key) {
        // A missing key returns a new empty set instead of null.
        return MMKV.defaultMMKV().decodeStringSet(key, new HashSet());
    }

    //    putBoolean
    public static void putBoolean(String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    //    getBoolean
    public static boolean getBoolean(String key, boolean defaultValue) {
        return MMKV.defaultMMKV().decodeBool(key, defaultValue);
    }

    //    putInt
    public static void putInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    //    getInt
    public static int getInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    //    getLong
    public static long getLong(String key, long defaultValue) {
        return MMKV.defaultMMKV().decodeLong(key, defaultValue);
    }

    //    putParcelable
    public static void putParcelable(String key, Parcelable value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    //    getParcelable
    public static <T extends Parcelable>T getParcelable(String key, Class<T> clazz) {
        // Decodes the stored bytes into an instance of the given class; the call passes no default
        // value.
        return MMKV.defaultMMKV().decodeParcelable(key, clazz);
    }

    public static void remove2(String key) {
         // Deletes the key from the default instance, after which reads return their default
         // values.
         MMKV.defaultMMKV().remove(key);
    }

}
