package cm.model;

/**
 * Builds a URL from a format and its parts, e.g. assembly("%s/rooms/name:%s", server, name).
 */
public class UrlWrapper {

    public static String assembly(String format, Object... args) {
        return String.format(format, args);
    }
}
