package com.alvoria.phone.utils;

/**
 * Parses whole numbers from text that may be null, empty or not a number, giving a default then
 * instead of throwing.
 */
public class NumberUtils {

    /** The number in value, or defaultValue when it is null or not a whole number. */
    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Same as {@link #parseInt(String, int)} with 0 as the default. */
    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /** Same as {@link #parseInt(String, int)}. */
    public static int parseIntOrDefault(String value, int defaultValue) {
        return parseInt(value, defaultValue);
    }

    /** Same as {@link #parseInt(String)}. */
    public static int toInt(String value) {
        return parseInt(value);
    }

    /** Same as {@link #parseInt(String)}; used for result codes such as "100". */
    public static int parseResultCode(String value) {
        return parseInt(value);
    }

    /** A port number, or -1, as stored for no port, when value is empty or not a number. */
    public static int parsePort(String value) {
        return parseInt(value, -1);
    }
}
