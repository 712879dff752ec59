package ecm.model;

/**
 * A "live-operate" event of a live broadcast. What data holds depends on operate: a LiveInfo for
 * LIVE_INFO, the questionnaire id String for SATISFACTION_IFNO, nothing for LIVE_STATE, a Boolean
 * for CONF_TALK_ENABLE, a JSONArray of image URLs for CANCEL_IMAGE and a LotteryOperator for
 * LOTTERY_INFO.
 */
public class LiveOperator {
    private String live_id;
    private OperatorType operate;
    private Object data;

    public LiveOperator() {
    }

    public String getLive_id() {
        return live_id;
    }

    public void setLive_id(String live_id) {
        this.live_id = live_id;
    }

    public OperatorType getOperate() {
        return operate;
    }

    public void setOperate(OperatorType operate) {
        this.operate = operate;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public enum OperatorType {
        LIVE_INFO,
        SATISFACTION_IFNO,
        LIVE_STATE,
        CONF_TALK_ENABLE,
        CANCEL_IMAGE,
        LOTTERY_INFO
    }
}
