package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mideto.base.json.JsonUtils;

/**
 * A "call-message" of the ECM signalling. The app sends it to place a call ("makecall") and to
 * report "joinconf", "hangup" and "cancel"; the server sends it back with the conference id, the
 * EMCU credentials, the conference info and a result code and text. Passed to the meeting screens
 * as a Parcelable.
 */
public class CallMessage implements Parcelable {
    private String operator;
    private String terminalName;
    private String callerId;
    private String calleeId;
    private String virtualExtensionPhone;
    private String dtmf;
    private String confId;
    private String msgCode;
    private String msg;
    private EmcuInfo emcu;
    private ConfInfo confInfo;

    public CallMessage(String operator, String terminalName, String callerId, String calleeId,
                       String virtualExtensionPhone) {
        this.operator = operator;
        this.terminalName = terminalName;
        this.callerId = callerId;
        this.calleeId = calleeId;
        this.virtualExtensionPhone = virtualExtensionPhone;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setDtmf(String dtmf) {
        this.dtmf = dtmf;
    }

    public String getConfId() {
        return confId;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public EmcuInfo getEmcu() {
        return emcu;
    }

    public ConfInfo getConfInfo() {
        return confInfo;
    }

    public void setConfInfo(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    /**
     * The JSON text of this message, as sent on the socket.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The strings go first in field order, then emcu and confInfo with their class names (either
     * may be null); the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.operator);
        dest.writeString(this.terminalName);
        dest.writeString(this.callerId);
        dest.writeString(this.calleeId);
        dest.writeString(this.virtualExtensionPhone);
        dest.writeString(this.dtmf);
        dest.writeString(this.confId);
        dest.writeString(this.msgCode);
        dest.writeString(this.msg);
        dest.writeParcelable(this.emcu, flags);
        dest.writeParcelable(this.confInfo, flags);
    }

    protected CallMessage(Parcel in) {
        this.operator = in.readString();
        this.terminalName = in.readString();
        this.callerId = in.readString();
        this.calleeId = in.readString();
        this.virtualExtensionPhone = in.readString();
        this.dtmf = in.readString();
        this.confId = in.readString();
        this.msgCode = in.readString();
        this.msg = in.readString();
        this.emcu = in.readParcelable(EmcuInfo.class.getClassLoader());
        this.confInfo = in.readParcelable(ConfInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CallMessage> CREATOR = new Parcelable.Creator<CallMessage>() {
        @Override
        public CallMessage createFromParcel(Parcel source) {
            return new CallMessage(source);
        }

        @Override
        public CallMessage[] newArray(int size) {
            return new CallMessage[size];
        }
    };
}
