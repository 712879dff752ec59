package com.alvoria.phone.model;

/**
 * Posted on the event bus with the number of pending group join applications.
 */
public class GroupApplyNotify {
    private Integer count;

    public GroupApplyNotify(Integer count) {
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }
}
