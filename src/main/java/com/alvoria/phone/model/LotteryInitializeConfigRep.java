package com.alvoria.phone.model;

import java.util.List;

/**
 * The lottery configuration of a live broadcast: its lottery awards.
 */
public class LotteryInitializeConfigRep {
    private List<LotteryAward> initialLotteryConfigList;

    public List<LotteryAward> getInitialLotteryConfigList() {
        return initialLotteryConfigList;
    }
}
