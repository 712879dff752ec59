package ecm.model;

import java.util.List;

/**
 * The data of a "lottery_info" live operation: the action ("launch", "end" or "log"), the
 * lottery activity, and for "log" the winners.
 */
public class LotteryOperator {
    private String action;
    private String activityId;
    private String activityName;
    private List<LotteryLogInfo> lotteryLogListInfo;

    public String getAction() {
        return action;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public List<LotteryLogInfo> getLotteryLogListInfo() {
        return lotteryLogListInfo;
    }
}
