package api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One terminal of a user: its name, type, call number and online status ("1" online), read from
 * JSON and carried inside User as a Parcelable.
 */
public class Terminal implements Parcelable {
    private String name;
    private String type;
    private String callnumber;
    private String status;

    public Terminal(String name, String status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCallnumber() {
        return callnumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is name, type, callnumber, status, and the constructor reads them the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.callnumber);
        dest.writeString(this.status);
    }

    protected Terminal(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        this.callnumber = in.readString();
        this.status = in.readString();
    }

    public static final Parcelable.Creator<Terminal> CREATOR = new Parcelable.Creator<Terminal>() {
        @Override
        public Terminal createFromParcel(Parcel source) {
            return new Terminal(source);
        }

        @Override
        public Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };
}
