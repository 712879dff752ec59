/*
 * Wraps a named event and its payload, with a Gson deserializer that picks the payload type from
 * the event name. For "call-event" the data element is parsed into a OneCall with a fresh default
 * Gson, and for "owt-message" it is kept as the raw JsonObject.
 */
package cm.model.call;

import com.mideto.base.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CallEvent<T> {

    private T data;

    private String event;

    public CallEvent() {
    }

    public T getData() {
        return data;
    }

    public String getEvent() {
        return event;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public CallEvent(String event, T data) {
        this.event = event;
        this.data = data;
    }

    /**
     * Reads "event", stores it on the result and chooses how to read "data". An unknown or absent
     * event leaves data null.
     */
    public static class CallEventDeserializer implements JsonDeserializer<CallEvent<Object>> {
        @Override
        public CallEvent<Object> deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            LogUtils.d("CallObjectDeserializer", "deserialize: " + json.toString());
            CallEvent<Object> callEvent = new CallEvent<>();
            // getAsJsonObject throws IllegalStateException when the root is not a JSON object, so
            // non-object input fails here.
            JsonObject jsonObject = json.getAsJsonObject();

            if (jsonObject.has("event")) {
                JsonElement eventEl = jsonObject.get("event");
                JsonElement dataEl = jsonObject.get("data");
                callEvent.setEvent(eventEl.getAsString());

                // Compared by exact string, so a differently cased event name falls through and
                // keeps its name with null data.
                if ("call-event".equals(eventEl.getAsString())) {
                    // A new Gson with default settings means adapters registered on the caller's
                    // Gson are not applied while reading the OneCall.
                    OneCall oneCall = new Gson().fromJson(dataEl, OneCall.class);
                    callEvent.setData(oneCall);
                } else if ("owt-message".equals(eventEl.getAsString())) {
                    callEvent.setData(dataEl.getAsJsonObject());
                }
            }

            return callEvent;
        }
    }

}
