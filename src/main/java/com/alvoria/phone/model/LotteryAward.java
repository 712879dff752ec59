package com.alvoria.phone.model;

/**
 * One lottery award of a live broadcast, with the lottery activity it belongs to.
 */
public class LotteryAward {
    private LotteryAwardActivity lotteryAwardActivity;

    public LotteryAwardActivity getLotteryAwardActivity() {
        return lotteryAwardActivity;
    }

    /**
     * A lottery activity: its id and name.
     */
    public static class LotteryAwardActivity {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
