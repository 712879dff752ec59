/*
 * Carries an id, a type and an untyped info value, and its toString returns the JSON text produced
 * by JsonUtils.toJson for this object.
 */
package ecm.model;

import com.mideto.base.json.JsonUtils;

public class SubscribeMessage {
    private String id;
    private String type;
    private Object info;

    public String getId() {
        return id;
    }

    public Object getInfo() {
        return info;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SubscribeMessage() {
    }

    /**
     * Leaves info null until setInfo is called.
     */
    public SubscribeMessage(String id, String type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
