/*
 * Stand-in for the OWT conference SDK (not served by any registry): the obfuscated conference
 * stream, h = settings, i = track info, j/k = audio/video status, read from the server's stream
 * object; a mixed one is an h1. Its observers hear d() on an update and a() on its removal.
 */
package owt.conference;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * from() makes an h1 when type is "mixed", sets id and owner, then read() fills a mixed stream's
 * label, the source, string attributes, audio and video status and a fresh list of resolutions,
 * frame rates and bitrates; hasVideo holds only when a resolution was given.
 */
public class i1 extends RemoteStream {
    public m1 h = new m1();
    public f1 i = new f1();
    public String j;
    public String k;

    static i1 from(JSONObject data) {
        i1 stream = "mixed".equals(data.optString("type")) ? new h1() : new i1();
        stream.id = data.optString("id");
        stream.origin = data.optString("owner");
        stream.read(data);
        return stream;
    }

    void read(JSONObject data) {
        if (this instanceof RemoteMixedStream) {
            ((RemoteMixedStream) this).l = data.optString("label");
        }
        String source = data.optString("source");
        sourceInfo.a = "mixed".equals(source) ? StreamSourceInfo.VideoSourceInfo.MIXED
                : "screen-cast".equals(source) ? StreamSourceInfo.VideoSourceInfo.SCREEN_CAST : null;
        attributes = new HashMap<>();
        JSONObject given = data.optJSONObject("attributes");
        if (given != null) {
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, given.optString(key));
            }
        }
        j = data.optString("audio");
        k = data.optString("video");
        m1.b_2 video = new m1.b_2();
        JSONArray list = data.optJSONArray("resolutions");
        for (int n = 0; list != null && n < list.length(); n++) {
            HashMap<String, Integer> resolution = new HashMap<>();
            resolution.put("width", list.optJSONObject(n).optInt("width"));
            resolution.put("height", list.optJSONObject(n).optInt("height"));
            video.b.add(resolution);
        }
        list = data.optJSONArray("frameRates");
        for (int n = 0; list != null && n < list.length(); n++) {
            video.c.add(list.optInt(n));
        }
        list = data.optJSONArray("bitrates");
        for (int n = 0; list != null && n < list.length(); n++) {
            video.d.add(list.optDouble(n));
        }
        h.b = video;
        hasVideo = !video.b.isEmpty();
    }

    void updated() {
        for (a observer : observers) {
            observer.d();
        }
    }

    void ended() {
        for (a observer : observers) {
            observer.a();
        }
    }
}
