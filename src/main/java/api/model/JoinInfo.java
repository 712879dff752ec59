package api.model;

import java.util.Map;

/**
 * What a conference controller needs to join a room: who joins (terminal name, user id, display
 * name), which room (number and password), the ISP, the VMS address, whether to enter the waiting
 * room, the media server address and token used when no VMS address is given, and extra entries
 * copied into the participant's user JSON.
 */
public class JoinInfo {
    private String terminalName;
    private String userId;
    private String userName;
    private String roomNumber;
    private String password;
    private String isp;
    private String vmsUrl;
    private boolean joinWaitingRoom;
    private String token;
    private String emcuUrl;
    /**
     * May be null.
     */
    private Map<String, Object> extra;

    public JoinInfo(String terminalName, String userId, String userName, String roomNumber,
                    String password, String isp, String vmsUrl, boolean joinWaitingRoom,
                    String token, String emcuUrl, Map<String, Object> extra) {
        this.terminalName = terminalName;
        this.userId = userId;
        this.userName = userName;
        this.roomNumber = roomNumber;
        this.password = password;
        this.isp = isp;
        this.vmsUrl = vmsUrl;
        this.joinWaitingRoom = joinWaitingRoom;
        this.token = token;
        this.emcuUrl = emcuUrl;
        this.extra = extra;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getPassword() {
        return password;
    }

    public String getIsp() {
        return isp;
    }

    public String getVmsUrl() {
        return vmsUrl;
    }

    public boolean isJoinWaitingRoom() {
        return joinWaitingRoom;
    }

    public String getToken() {
        return token;
    }

    public String getEmcuUrl() {
        return emcuUrl;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }
}
