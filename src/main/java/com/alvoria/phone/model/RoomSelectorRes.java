package com.alvoria.phone.model;

import java.util.List;

/**
 * One page of rooms from the room query.
 */
public class RoomSelectorRes {
    private List<CloudRoomSelector> rows;

    public List<CloudRoomSelector> getRows() {
        return rows;
    }
}
