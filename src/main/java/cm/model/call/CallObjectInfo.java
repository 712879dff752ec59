/*
 * Holds one party entry of a call side, filled by Gson from the info JSON. The SerializedName
 * alternates let the same fields read payloads that send displayName and payloads that send
 * roomname.
 */
package cm.model.call;

import com.google.gson.annotations.SerializedName;

public class CallObjectInfo {

    /*
           "info": {
                    "displayName": "testsip_1",
                    "callURI": "77778888",
                    "sipout": true/false
                    "gw": "the IP address of one gateway",
                    "gwid": "the id of one gateway"
                }
    */

    @SerializedName(value = "callName", alternate = "displayName")
    private String callName;
    /**
     * For room kinds OneCall returns this as the room number and as each caller or called id.
     */
    @SerializedName(value = "callURI", alternate = "roomname")
    private String callURI;
    private String gw;
    private String gwid;
    /**
     * Used by OneCall as the party id for non-room kinds and as the sip URI when callURI is empty.
     */
    private String id;
    private String role;
    /**
     * Boxed, so it is null rather than false when the JSON omits sipout.
     */
    private Boolean sipout;
    /**
     * Read only for ulink kinds, where its name and uri stand in for callName and callURI.
     */
    private UserInfo userInfo;

    public CallObjectInfo(String id, String role, UserInfo userInfo) {
        this.id = id;
        this.role = role;
        this.userInfo = userInfo;
    }

    public String getCallName() {
        return callName;
    }

    public String getCallURI() {
        return callURI;
    }

    public String getGw() {
        return gw;
    }

    public String getGwid() {
        return gwid;
    }

    public String getId() {
        return id;
    }

    public String getRole() {
        return role;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Boolean isSipout() {
        return sipout;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public void setCallURI(String callURI) {
        this.callURI = callURI;
    }

    public void setGw(String gw) {
        this.gw = gw;
    }

    public void setGwid(String gwid) {
        this.gwid = gwid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSipout(Boolean sipout) {
        this.sipout = sipout;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
