package com.alvoria.phone.model;

/**
 * A system notice shown in the live chat, such as "warning", with its text.
 */
public class LiveSystemMessage {
    private String type;
    private String content;

    public LiveSystemMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
