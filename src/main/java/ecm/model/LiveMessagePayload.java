/*
 * Holds the body of a live message as text fields (message type, content, uri, thumbnail, file
 * name, size, type) plus an untyped extra, and parcels the text fields in a fixed order. The
 * Parcel constructor reads them back in the same order and is reused by LocalLiveMessagePayload,
 * which appends its own field after these.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveMessagePayload implements Parcelable {

    private String msgType;
    private String content;
    private String uri;
    private String thumbnail;
    private String fileName;
    /**
     * size is kept as a String; no parsing into a number happens here.
     */
    private String size;
    private String type;
    private Object extra;

    public String getContent() {
        return content;
    }

    public Object getExtra() {
        return extra;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public LiveMessagePayload() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These seven writes form the prefix that LocalLiveMessagePayload extends, so adding or
        // reordering one must be mirrored in the constructor below, and it also moves where the
        // subclass's localUri sits.
        dest.writeString(this.msgType);
        dest.writeString(this.content);
        dest.writeString(this.uri);
        dest.writeString(this.thumbnail);
        dest.writeString(this.fileName);
        dest.writeString(this.size);
        dest.writeString(this.type);
    }

    /**
     * Protected so the subclass constructor can call it first and then continue reading from the
     * same Parcel position.
     */
    protected LiveMessagePayload(Parcel in) {
        this.msgType = in.readString();
        this.content = in.readString();
        this.uri = in.readString();
        this.thumbnail = in.readString();
        this.fileName = in.readString();
        this.size = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<LiveMessagePayload> CREATOR = new Parcelable.Creator<LiveMessagePayload>() {
        @Override
        public LiveMessagePayload createFromParcel(Parcel source) {
            return new LiveMessagePayload(source);
        }

        @Override
        public LiveMessagePayload[] newArray(int size) {
            return new LiveMessagePayload[size];
        }
    };
}
