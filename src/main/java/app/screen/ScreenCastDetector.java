/*
 * Decides whether a Stream carries screen-share content: only d0 streams can qualify, and then
 * either the screen-cast checks or the slide check must match.
 */
package app.screen;

import owt.base.Stream;
import owt.base.d0;

/**
 * 判断远端流的类型
 */
public class ScreenCastDetector {
    public static boolean isScreenShare(Stream stream) {
        if (stream instanceof d0) {
            d0 stream2 = (d0) stream;
            return isScreenCast(stream2) || isSlide(stream2);
        }
        return false;
    }

    public static boolean isSlide(d0 stream) {
        // A null stream is never a slide; otherwise the result depends only on l() containing
        // "slide".
        return stream != null && stream.l().contains("slide");
    }

    public static boolean isScreenCast(d0 stream) {
        if (stream == null) {
            return false;
        }
        if (stream.i().a == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST) {
            return true;
        }
        // Without the SCREEN_CAST source, h() must be non-null and its "type" entry must equal
        // "screen-cast".
        return stream.h() != null && "screen-cast".equals(stream.h().get("type"));
    }
}
