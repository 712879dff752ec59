package com.alvoria.phone.model;

/**
 * Posted on the event bus when the user's online status changes.
 */
public class UserStatusNotify {
    private Integer status;

    public UserStatusNotify(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }
}
