/*
 * Models one call as parsed from a call-event payload or built locally from a CallData. Parsed
 * calls keep their details in call, which Gson fills from either "call" or "confcall", while
 * locally built ones keep them in data; the media checks try call first and fall back to data. The
 * public caller and called getters guard against a null call and delegate to private helpers that
 * branch on the party kind ("sip", "ulink" or "room"). Most helpers read only the first info entry
 * and return an empty string or empty list when nothing matches.
 */
package cm.model.call;

import android.text.TextUtils;

import com.mideto.base.log.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneCall {

    /**
     * {
     "action": "callin",
     "call": {...},
     "callid": "XXXXXXXXXXXXXXXXXX"
     }
     */

    private static final String TAG = "OneCall";

    /**
     * Holds parsed call details; every caller and called getter, plus isConference, isSipCall and
     * getRoomNumber, reads only this field and never data.
     */
    @SerializedName(value = "call", alternate = "confcall")
    private CallData call;
    private String action;
    private String callid;
    private Integer code;
    private Object message;

    private CMNode cmnode;
    /**
     * Set by the local constructors; among these methods only isAudio and isVideo read it, as a
     * fallback when call is null.
     */
    private CallData data;

    /**
     * transient, so Gson neither reads nor writes it; it changes only through setOutgoingCall and
     * defaults to false.
     */
    private transient boolean outgoingCall;
    /**
     * Initialized here so it is non-null after the no-argument constructor, which Gson uses when
     * parsing; if the JSON supplies params, that value replaces it, even when it is null.
     */
    private Params params = new Params();

    public OneCall() {
    }

    public OneCall(CallData data) {
        // Each locally built call gets a fresh random UUID string as its id.
        this.callid = UUID.randomUUID().toString();
        this.data = data;
    }

    public OneCall(String callid, String action, Integer code, String message, CallData data) {
        this.callid = callid;
        this.action = action;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    private String getCallGateway(CallObject callObject) {
        if (callObject == null) {
            LogUtils.w(TAG, "callObject is NULL");
            return "";
        }
        // Only the first info entry is consulted; a null or empty list yields an empty string,
        // while a present entry may still return null if gw is unset.
        if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
            return callObject.getInfo().get(0).getGw();
        }
        return "";
    }

    private String getCallGatewayId(CallObject callObject) {
        if (callObject == null) {
            LogUtils.w(TAG, "callObject is NULL");
            return "";
        }
        if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
            return callObject.getInfo().get(0).getGwid();
        }
        return "";
    }

    private List<String> getCallId(CallObject callObject) {
        List<String> idList = new ArrayList<>();

        if (callObject == null) {
            LogUtils.w(TAG, "callObject is NULL");
            return idList;
        }

        if (callObject.getInfo() != null) {
            for (CallObjectInfo info : callObject.getInfo()) {
                // Kind is checked for each entry although it is the same for all, so a room side
                // yields every entry's callURI and any other kind yields every entry's id, nulls
                // included; for example, a room side with two entries whose roomname is "A" and
                // "B" gives ["A", "B"].
                if ("room".equalsIgnoreCase(callObject.getKind())) {
                    idList.add(info.getCallURI());
                } else {
                    idList.add(info.getId());
                }
            }
        }
        return idList;
    }

    private String getCallName(CallObject callObject) {

        if (callObject == null) {
            LogUtils.w(TAG, "callObject is NULL");
            return "";
        }

        // sip
        if ("sip".equals(callObject.getKind())) {
            // Reached only for an exact "sip" kind; matching here is case-sensitive, unlike
            // getCallURI, so a kind of "SIP" yields a URI but an empty name.
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
                return callObject.getInfo().get(0).getCallName();
            }
        }
        // ulink webrtc
        else if ("ulink".equals(callObject.getKind())) {
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0 &&
                    callObject.getInfo().get(0).getUserInfo() != null) {
                return callObject.getInfo().get(0).getUserInfo().getName();
            }
        }

        return "";
    }

    private String getCallURI(CallObject callObject) {

        if (callObject == null) {
            LogUtils.w(TAG, "callObject is NULL");
            return "";
        }

        // sip
        if ("sip".equalsIgnoreCase(callObject.getKind())) {
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
                // An empty or null callURI falls back to the entry's id; for example, callURI ""
                // with id "u42" returns "u42".
                return TextUtils.isEmpty(callObject.getInfo().get(0).getCallURI()) ? callObject.getInfo().get(0).getId() : callObject.getInfo().get(0).getCallURI();
            }
        }
        // ulink webrtc
        else if ("ulink".equalsIgnoreCase(callObject.getKind())) {
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0 &&
                    callObject.getInfo().get(0).getUserInfo() != null) {
                return callObject.getInfo().get(0).getUserInfo().getUri();
            }
        } else if ("room".equalsIgnoreCase(callObject.getKind())) {
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
                return callObject.getInfo().get(0).getCallURI();
            }
        }

        // Kinds other than sip, ulink and room, and a null kind, fall through to the empty string.
        return "";
    }

    public String getAction() {
        return action;
    }

    public CallData getCall() {
        return call;
    }

    /**
     * Like the other caller and called getters, this returns an empty value when call is null
     * instead of throwing.
     */
    public String getCalledGateway() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return "";
        }
        return getCallGateway(call.getCalled());
    }

    public String getCalledGatewayId() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return "";
        }
        return getCallGatewayId(call.getCalled());
    }

    public List<String> getCalledId() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return new ArrayList<>();
        }
        return getCallId(call.getCalled());
    }

    public String getCalledName() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return "";
        }
        return getCallName(call.getCalled());
    }

    public String getCalledUri() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return "";
        }
        return getCallURI(call.getCalled());
    }

    public String getCallerGateway() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return "";
        }
        return getCallGateway(call.getCaller());
    }

    public String getCallerGatewayId() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return "";
        }
        return getCallGatewayId(call.getCaller());
    }

    public List<String> getCallerId() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return new ArrayList<>();
        }
        return getCallId(call.getCaller());
    }

    public String getCallerName() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return "";
        }
        // A non-empty String params on the call takes precedence over the caller's info; for
        // example, params "Front Desk" is returned even when the caller entry has a display name,
        // and any other params type falls back to getCallName.
        if (call.getParams() instanceof String && !TextUtils.isEmpty((String) call.getParams())) {
            return (String) call.getParams();
        } else {
            return getCallName(call.getCaller());
        }
    }

    public String getCallerUri() {
        if (call == null) {
            LogUtils.w(TAG, "call is NULL");
            return "";
        }
        return getCallURI(call.getCaller());
    }

    public String getCallid() {
        return callid;
    }

    public CMNode getCmnode() {
        return cmnode;
    }

    public Integer getCode() {
        return code;
    }

    public CallData getData() {
        return data;
    }

    public Object getMessage() {
        return message;
    }

    public Params getParams() {
        return params;
    }

    public String getRoomNumber() {
        // The caller side is checked first, so if both sides are rooms the caller's URI is
        // returned.
        if (call != null) {
            if (call.getCaller() != null && "room".equalsIgnoreCase(call.getCaller().getKind())) {
                return getCallerUri();
            } else if (call.getCalled() != null && "room".equalsIgnoreCase(call.getCalled().getKind())) {
                return getCalledUri();
            }
        }
        return "";
    }

    public boolean isAudio() {
        // Prefers call over data and assumes the chosen one has media set; a null media throws
        // NullPointerException, and isVideo behaves the same way.
        if (call != null) return call.getMedia().isAudio();
        if (data != null) return data.getMedia().isAudio();
        return false;
    }

    public boolean isConference() {
        if (call == null) {
            return false;
        }
        // True when either side's kind is room, ignoring case.
        return (call.getCalled() != null && "room".equalsIgnoreCase(call.getCalled().getKind())) ||
                (call.getCaller() != null && "room".equalsIgnoreCase(call.getCaller().getKind()));
    }

    public boolean isOutgoingCall() {
        return outgoingCall;
    }

    public boolean isSipCall() {
        boolean isCallerSip = false;
        boolean isCalledSip = false;

        if (call != null) {
            if (call.getCaller() != null) {
                // Unlike isConference, kind matching here is case-sensitive.
                isCallerSip = "sip".equals(call.getCaller().getKind());
            }
            if (call.getCalled() != null) {
                isCalledSip = "sip".equals(call.getCalled().getKind());
            }

            return isCallerSip || isCalledSip;
        }

        // Reached only when call is null, where isCallerSip is still false.
        return isCallerSip;
    }

    public boolean isVideo() {
        if (call != null) return call.getMedia().isVideo();
        if (data != null) return data.getMedia().isVideo();
        return false;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCall(CallData call) {
        this.call = call;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public void setCmnode(CMNode cmnode) {
        this.cmnode = cmnode;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(CallData data) {
        this.data = data;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setOutgoingCall(boolean outgoingCall) {
        this.outgoingCall = outgoingCall;
    }

    public void setParams(Params params) {
        this.params = params;
    }

}
