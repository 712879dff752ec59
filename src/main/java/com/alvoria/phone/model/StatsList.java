/*
 * Groups the StatsInfo entries for one confId together with an overview string.
 */
package com.alvoria.phone.model;

import java.util.ArrayList;

public class StatsList {

    private String confId;
    private String overview;
    private ArrayList<StatsInfo> statsList;

    public String getConfId() {
        return confId;
    }

    public String getOverview() {
        return overview;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object. It is null
     * until setStatsList runs.
     */
    public ArrayList<StatsInfo> getStatsList() {
        return statsList;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setStatsList(ArrayList<StatsInfo> statsList) {
        this.statsList = statsList;
    }
}
