/*
 * Describes one call as a mutable bean that Gson fills by field name when it parses a OneCall,
 * while the two constructors set only uri, bridge, media and params for building a call locally.
 * Every other field stays null, or false for bridge, until a setter or parsed JSON supplies it, so
 * readers of the boxed Long and Integer fields must expect null. OneCall reads caller, called,
 * media and params from it to derive names, URIs and media flags.
 */
package cm.model.call;

import java.util.List;

public class CallData {

    private boolean bridge;
    private String bridgegwid;
    private CallObject called;
    private CallObject caller;
    private String callid;
    private Long calltime;
    private CallType calltype;
    private CMNode cmnode;
    private Integer connecttime;
    private Integer endtime;
    private String from;
    private CallMedia media;
    private String message;
    /**
     * Typed as Object, so Gson gives it a generic value such as a String or a map;
     * OneCall.getCallerName uses it as the caller name only when it is a non-empty String.
     */
    private Object params;
    private Integer status;
    private String tag;
    /**
     * Object so it can hold either a single String or a List<String>, depending on which
     * constructor built the call.
     */
    private Object uri;

    public CallData(String uri, boolean bridge, CallMedia media, Object params) {
        this.uri = uri;
        this.bridge = bridge;
        this.media = media;
        this.params = params;
    }

    public boolean getBridge() {
        return bridge;
    }

    public String getBridgegwid() {
        return bridgegwid;
    }

    public CallObject getCalled() {
        return called;
    }

    public CallObject getCaller() {
        return caller;
    }

    public String getCallid() {
        return callid;
    }

    public Long getCalltime() {
        return calltime;
    }

    public CallType getCalltype() {
        return calltype;
    }

    public CMNode getCmnode() {
        return cmnode;
    }

    public Integer getConnecttime() {
        return connecttime;
    }

    public Integer getEndtime() {
        return endtime;
    }

    public String getFrom() {
        return from;
    }

    public CallMedia getMedia() {
        return media;
    }

    public String getMessage() {
        return message;
    }

    public Object getParams() {
        return params;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public Object getUri() {
        return uri;
    }

    public void setBridge(boolean bridge) {
        this.bridge = bridge;
    }

    public void setBridgegwid(String bridgegwid) {
        this.bridgegwid = bridgegwid;
    }

    public void setCalled(CallObject called) {
        this.called = called;
    }

    public void setCaller(CallObject caller) {
        this.caller = caller;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public void setCalltime(Long calltime) {
        this.calltime = calltime;
    }

    public void setCalltype(CallType calltype) {
        this.calltype = calltype;
    }

    public void setCmnode(CMNode cmnode) {
        this.cmnode = cmnode;
    }

    public void setConnecttime(Integer connecttime) {
        this.connecttime = connecttime;
    }

    public void setEndtime(Integer endtime) {
        this.endtime = endtime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMedia(CallMedia media) {
        this.media = media;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUri(Object uri) {
        this.uri = uri;
    }

    /**
     * Same as the String constructor but stores a list of targets in uri; code reading getUri must
     * check the runtime type.
     */
    public CallData(List<String> uri, boolean bridge, CallMedia media, Object params) {
        this.uri = uri;
        this.bridge = bridge;
        this.media = media;
        this.params = params;
    }
}
