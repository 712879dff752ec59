package com.alvoria.phone.view.popupmessageview;

/**
 * What a popup notice tells the host: someone entered the waiting room, or someone joined.
 */
public enum PopupMessageType {
    WAITING_ROOM,
    JOINED_ROOM
}
