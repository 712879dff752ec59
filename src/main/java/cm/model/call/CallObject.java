/*
 * Describes one side of a call as a kind string and a list of info entries. The nested
 * deserializer normalizes the JSON so that info is a list whether the payload sent one object or
 * an array. OneCall later reads kind and, for most values, the first info entry to derive names,
 * URIs and gateways.
 */
package cm.model.call;

import com.mideto.base.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallObject {

    /*
            "called": {
                "info": {
                    "callURI": "97771611",
                    "displayName": "testsip_2",
                    "gw": "the IP address of one gateway",
                    "gwid": "the id of one gateway"
                },
                "kind": "sip"
            },
    */

    private String kind;
    /**
     * Null when the JSON had no info or info was neither an object nor an array; otherwise holds
     * one entry per JSON element.
     */
    private List<CallObjectInfo> info;

    public CallObject() {
    }

    public List<CallObjectInfo> getInfo() {
        return info;
    }

    public String getKind() {
        return kind;
    }

    public void setInfo(List<CallObjectInfo> info) {
        this.info = info;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public CallObject(String kind, List<CallObjectInfo> info) {
        this.kind = kind;
        this.info = info;
    }

    public static class CallObjectDeserializer implements JsonDeserializer<CallObject> {
        @Override
        public CallObject deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            LogUtils.d("CallObjectDeserializer", "deserialize: " + json.toString());
            CallObject callObject = new CallObject();
            JsonObject jsonObject = json.getAsJsonObject();

            if (jsonObject.has("kind")) {
                JsonElement kindEl = jsonObject.get("kind");
                // An explicit JSON null kind is skipped so getAsString is not called on it; kind
                // then stays null.
                if (!kindEl.isJsonNull()) {
                    callObject.setKind(kindEl.getAsString());
                }
            }

            // "info" may arrive as a single object or as an array
            if (jsonObject.has("info")) {
                JsonElement infoElement = jsonObject.get("info");
                if (infoElement.isJsonObject()) {
                    JsonObject infoObj = infoElement.getAsJsonObject();
                    // A lone object becomes a one-element list, so readers can take element 0
                    // without checking the JSON shape.
                    CallObjectInfo info = new Gson().fromJson(infoObj, CallObjectInfo.class);
                    List<CallObjectInfo> infoList = new ArrayList<>();
                    infoList.add(info);
                    callObject.setInfo(infoList);
                } else if (infoElement.isJsonArray()) {
                    JsonArray infoArray = infoElement.getAsJsonArray();
                    // The TypeToken keeps the element type at runtime, so elements come out as
                    // CallObjectInfo instead of generic maps.
                    List<CallObjectInfo> infoList = new Gson().fromJson(infoArray, new TypeToken<ArrayList<CallObjectInfo>>() {
                    }.getType());
                    callObject.setInfo(infoList);
                }
            }

            return callObject;
        }
    }
}
