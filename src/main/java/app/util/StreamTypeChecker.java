/*
 * Classifies conference streams by their concrete type, their source info and their attributes.
 * isScreenShareStream combines the screen-cast and slide checks. The plain and general checks both
 * exclude mixed streams and screen shares, and the general check also excludes local streams.
 */
package app.util;

import java.util.Map;

import owt.base.LocalStream;
import owt.base.RemoteStream;
import owt.base.Stream;
import owt.conference.RemoteMixedStream;

/**
 * 视频流类型判断工具类
 */
public class StreamTypeChecker {

    /**
     * True only when stream.i().a is MIXED, the stream is a RemoteMixedStream and its l field
     * equals "common" ignoring case; any other mixed stream gives false.
     */
    public static boolean isCommonMixedStream(RemoteStream stream) {
        boolean isCommonMixedStream = false;
        if (stream.i().a == Stream.StreamSourceInfo.VideoSourceInfo.MIXED) {
            if (stream instanceof RemoteMixedStream) {
                if ("common".equalsIgnoreCase(((RemoteMixedStream) stream).l)) {
                    isCommonMixedStream = true;
                }
            }
        }
        return isCommonMixedStream;
    }

    public static boolean isLocalStream(Stream stream) {
        return stream instanceof LocalStream;
    }

    /**
     * Local streams count as plain here, whereas isGeneralStream rejects them. A null stream
     * passes both checks, because instanceof is false for null.
     */
    public static boolean isPlainStream(Stream stream) {
        return !(stream instanceof RemoteMixedStream) && !isScreenShareStream(stream);
    }

    public static boolean isGeneralStream(Stream stream) {
        return !(stream instanceof RemoteMixedStream) && !(stream instanceof LocalStream) && !isScreenShareStream(stream);
    }

    /**
     * Only RemoteStream instances can qualify, so a local stream always gives false.
     */
    public static boolean isScreenShareStream(Stream stream) {
        boolean isScreenShareStream = false;
        if (stream instanceof RemoteStream) {
            RemoteStream remoteStream = (RemoteStream) stream;
            if (isScreenCast(remoteStream) || isSlideStream(remoteStream)) {
                isScreenShareStream = true;
            }
        }
        return isScreenShareStream;
    }

    /**
     * Matches "slide" anywhere in the string from stream.l(), case-sensitively.
     */
    public static boolean isSlideStream(RemoteStream stream) {
        return stream != null && stream.l().contains("slide");
    }

    /**
     * The source check runs first and the attribute map is a fallback, so a stream counts as a
     * screen cast when either one says so.
     */
    public static boolean isScreenCast(RemoteStream stream) {
        if (stream != null) {
            if (stream.i().a == Stream.StreamSourceInfo.VideoSourceInfo.SCREEN_CAST) {
                return true;
            }
            // extraAttributes示例:{"type:screen-cast"}
            Map<String, String> extraAttributes = stream.h();
            if (extraAttributes != null && "screen-cast".equals(extraAttributes.get("type"))) {
                return true;
            }
        }
        return false;
    }
}
