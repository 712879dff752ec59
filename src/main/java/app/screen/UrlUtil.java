package app.screen;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 校验服务器地址
 */
public class UrlUtil {

    /**
     * True for an http or https address with a host, e.g. "https://emcu.example.com:3004".
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && !TextUtils.isEmpty(uri.getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
