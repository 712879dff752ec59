/*
 * Immutable pair of a notice's text and its type, which PopupMessageView uses to pick the notice's
 * background colour.
 */
package com.alvoria.phone.view.popupmessageview;

/**
 * One notice shown by PopupMessageView.
 */
public class PopupMessage {

    private final PopupMessageType type;
    private final String content;

    public PopupMessage(PopupMessageType type, String content) {
        this.type = type;
        this.content = content;
    }

    public PopupMessageType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
