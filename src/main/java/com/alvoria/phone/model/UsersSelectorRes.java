/*
 * Carries one page of user-selector results: the page number, page size, a record count, the rows
 * on that page and an overall total. Values are stored and returned exactly as set, with no checks
 * between them.
 */
package com.alvoria.phone.model;

import java.util.List;

public class UsersSelectorRes {
    private int currentPage;
    private int maxResults;
    private int record;
    /**
     * Stays null until setRows is called; getRows hands back that same list object.
     */
    private List<UserSelector> rows;
    private int total;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getRecord() {
        return record;
    }

    public List<UserSelector> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public void setRows(List<UserSelector> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
