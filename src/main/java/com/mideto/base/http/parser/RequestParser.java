package com.mideto.base.http.parser;

import com.mideto.base.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a request body object into the JSON text sent: a String is sent as it is, org.json values
 * with their toString(), anything else (request models, Maps, Lists) through the app's Gson setup.
 * Every request uses one; HttpRequest.requestParser replaces the default with a subclass.
 */
public class RequestParser {

    public String toText(Object body) {
        if (body == null) {
            return "";
        }
        if (body instanceof String) {
            return (String) body;
        }
        if (body instanceof JSONObject || body instanceof JSONArray) {
            return body.toString();
        }
        String json = JsonUtils.toJson(body);
        if (json == null) {
            throw new IllegalArgumentException("request body cannot be written as JSON: " + body.getClass().getName());
        }
        return json;
    }
}
