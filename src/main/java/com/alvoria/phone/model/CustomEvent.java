package com.alvoria.phone.model;

/**
 * An event posted on the event bus, named by a string such as "queryUndoAgreement".
 */
public class CustomEvent {
    private String event;

    public CustomEvent(String event) {
        this.event = event;
    }
}
