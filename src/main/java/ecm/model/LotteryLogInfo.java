package ecm.model;

/**
 * One winner entry of a lottery log: phone number and name.
 */
public class LotteryLogInfo {
    private String phone;
    private String name;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
