/*
 * Represents one message tied to a live event, with sender and recipient strings, a TEXT or IMAGE
 * type, a send flag and an untyped msg body, and parcels it for passing between Android
 * components. Gson reads the JSON keys live_id and from_id into liveId and fromId through
 * @SerializedName, while the other fields map by their own names. writeToParcel and the Parcel
 * constructor must keep the same field order and encodings.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveMessage implements Parcelable {
    public enum MessageType {
        TEXT,IMAGE
    }

    /**
     * liveId, fromId, from and to start as empty strings on the no-arg constructor, but
     * unparceling sets them to null if null was written.
     */
    @SerializedName("live_id")
    private String liveId = "";
    @SerializedName("from_id")
    private String fromId ="";
    private String from ="";
    private String to ="";
    private String toName;
    private MessageType messageType;
    private boolean send;
    private Object msg;

    public String getFrom() {
        return from;
    }

    public String getFromId() {
        return fromId;
    }

    public String getLiveId() {
        return liveId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public Object getMsg() {
        return msg;
    }

    public String getTo() {
        return to;
    }

    public String getToName() {
        return toName;
    }

    public boolean isSend() {
        return send;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public LiveMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveId);
        dest.writeString(this.fromId);
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.toName);
        // The boolean goes out as one byte, 1 or 0, and is read back as true for any non-zero
        // byte.
        dest.writeByte(this.send ? (byte) 1 : (byte) 0);
        // The enum is stored by ordinal, with -1 for null; for example IMAGE is written as 1 and
        // restored as values()[1], so reordering constants or inserting one before existing ones
        // changes what a stored number maps to.
        dest.writeInt(this.messageType == null ? -1 : this.messageType.ordinal());
        // writeValue tags msg with its runtime type, so msg must be a type Parcel can write, such
        // as a String or a Parcelable; other types make the write throw.
        dest.writeValue(this.msg);
    }

    protected LiveMessage(Parcel in) {
        this.liveId = in.readString();
        this.fromId = in.readString();
        this.from = in.readString();
        this.to = in.readString();
        this.toName = in.readString();
        this.send = in.readByte() != 0;
        int tmpMessageType = in.readInt();
        this.messageType = tmpMessageType == -1 ? null : MessageType.values()[tmpMessageType];
        // This class's loader is passed so that a Parcelable body can have its class resolved
        // while reading.
        this.msg = in.readValue(LiveMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<LiveMessage> CREATOR = new Parcelable.Creator<LiveMessage>() {
        @Override
        public LiveMessage createFromParcel(Parcel source) {
            return new LiveMessage(source);
        }

        @Override
        public LiveMessage[] newArray(int size) {
            return new LiveMessage[size];
        }
    };
}
