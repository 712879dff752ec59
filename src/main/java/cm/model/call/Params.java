/*
 * Holds one free-form extra string, otherInfo, which starts empty rather than null.
 */
package cm.model.call;

public class Params {


    /**
     * 其他未知信息字符串
     */
    private String otherInfo = "";

    public Params() {
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}
