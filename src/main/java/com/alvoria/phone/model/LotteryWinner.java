package com.alvoria.phone.model;

import java.util.List;

/**
 * The winners of one lottery activity, shown as a message in the live chat and as a winner list.
 */
public class LotteryWinner {
    private String id;
    private String name;
    private List<WinnerSummary> winners;

    public LotteryWinner(String id, String name, List<WinnerSummary> winners) {
        this.id = id;
        this.name = name;
        this.winners = winners;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<WinnerSummary> getWinners() {
        return winners;
    }

    /**
     * One winner: phone number and name.
     */
    public static class WinnerSummary {
        private String phone;
        private String name;

        public WinnerSummary(String phone, String name) {
            this.phone = phone;
            this.name = name;
        }
    }
}
