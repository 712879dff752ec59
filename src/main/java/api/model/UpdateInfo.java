/*
 * Holds update metadata and carries it between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so the two must always change together. The nullable Long and Integer
 * fields travel behind a one-byte presence flag so that null survives the round trip.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UpdateInfo implements Parcelable {

    private String type;
    private String version;
    private String download;
    /**
     * Boxed so it can be null; writeToParcel and the Parcel constructor handle that case with a
     * presence byte.
     */
    private Long code;
    private Integer isupdate;
    private String extra;
    private String availableFunction;
    private List<String> updateInfo;

    public String getAvailableFunction() {
        return availableFunction;
    }

    public Long getCode() {
        return code;
    }

    public String getDownload() {
        return download;
    }

    public String getExtra() {
        return extra;
    }

    public Integer getIsupdate() {
        return isupdate;
    }

    public String getType() {
        return type;
    }

    public List<String> getUpdateInfo() {
        return updateInfo;
    }

    public String getVersion() {
        return version;
    }

    public void setAvailableFunction(String availableFunction) {
        this.availableFunction = availableFunction;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIsupdate(Integer isupdate) {
        this.isupdate = isupdate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateInfo(List<String> updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public UpdateInfo() {
    }


    /**
     * Android looks up this public static field to rebuild instances. createFromParcel delegates
     * to the Parcel constructor, and newArray only allocates an empty typed array.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.version);
        dest.writeString(this.download);
        // The flag byte comes first. For example, a null code writes only 0 (one byte in total),
        // while code 42 writes 1 and then the 8-byte long 42. The constructor reads the flag
        // before deciding whether to read a long.
        if (this.code == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.code);
        }
        if (this.isupdate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.isupdate);
        }
        dest.writeString(this.extra);
        dest.writeString(this.availableFunction);
        // Written last, so the constructor must read it last with createStringArrayList.
        dest.writeStringList(this.updateInfo);
    }

    protected UpdateInfo(Parcel in) {
        this.type = in.readString();
        this.version = in.readString();
        this.download = in.readString();
        // Mirrors the presence byte. Reading a long here when 0 was written would shift every
        // field read after it.
        if (in.readByte() == 0) {
            this.code = null;
        } else {
            this.code = in.readLong();
        }
        if (in.readByte() == 0) {
            this.isupdate = null;
        } else {
            this.isupdate = in.readInt();
        }
        this.extra = in.readString();
        this.availableFunction = in.readString();
        this.updateInfo = in.createStringArrayList();
    }
}
