package com.mideto.base.http.parser;

import com.google.gson.Gson;
import com.mideto.base.json.JsonUtils;

import java.lang.reflect.Type;

/**
 * Reads the reply as JSON into the requested type with the app's Gson setup (JsonUtils, whose type
 * adapter turns a value it cannot read into null). Without a requested type the text itself is
 * the value.
 */
public class JsonParser<T> extends Parser<T> {
    private static final Gson GSON = JsonUtils.createBuilder(true).create();

    @Override
    @SuppressWarnings("unchecked")
    public T parse(String text, Type type) throws Exception {
        if (type == null || type == String.class) {
            return (T) text;
        }
        return GSON.fromJson(text, type);
    }
}
