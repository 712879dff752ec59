/*
 * Holds one page of a cloud room listing: the selectable rooms plus paging counters. Every counter
 * is a boxed Integer, so a missing value stays null rather than 0, and callers must check it
 * before unboxing.
 */
package com.alvoria.phone.model;

import java.util.List;

public class CloudRoomSelectorRes {
    /**
     * Null until set; this class never creates an empty list.
     */
    private List<CloudRoomSelector> cloudRooms;
    private Integer currentPage;
    private Integer maxResults;
    private Integer record;
    private Integer total;

    public List<CloudRoomSelector> getCloudRooms() {
        return cloudRooms;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public Integer getRecord() {
        return record;
    }

    public Integer getTotal() {
        return total;
    }

    public void setCloudRooms(List<CloudRoomSelector> cloudRooms) {
        this.cloudRooms = cloudRooms;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    public void setRecord(Integer record) {
        this.record = record;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
