/*
 * Pairs an event name such as callIn, answer or hangup with its JSON payload, fixed at
 * construction.
 */
package com.mideto.cmview.core;

import org.json.JSONObject;

public class CmEvent {
    private String name;
    private JSONObject data;

    public CmEvent(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }
}
