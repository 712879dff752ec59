package com.mideto.base.http.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Type;

/**
 * Reads the reply into an org.json JSONObject or JSONArray. Any other reply (plain text, a bare
 * value) is a parse failure. The requested type is not used.
 */
public class JsonResponseParser extends Parser<Object> {

    @Override
    public Object parse(String text, Type type) throws JSONException {
        Object value = new JSONTokener(text).nextValue();
        if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            throw new JSONException("reply is not a JSON object or array");
        }
        return value;
    }
}
