package com.alvoria.phone.model;

/**
 * A launched lottery activity, shown as a message in the live chat: its id and name.
 */
public class LotterySummary {
    private String id;
    private String name;

    public LotterySummary(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
