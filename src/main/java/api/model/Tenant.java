package api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tenant (company) a user belongs to, with its code and service period, read from JSON and
 * carried inside User as a Parcelable.
 */
public class Tenant implements Parcelable {
    private String id;
    private String name;
    private String orid;
    private String servicestart;
    private String serviceend;
    /**
     * A flag sent as a number: 1 is on, anything else off. The getter keeps the number.
     */
    private int autoCloudRoom;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrid() {
        return orid;
    }

    public String getServicestart() {
        return servicestart;
    }

    public String getServiceend() {
        return serviceend;
    }

    public int isAutoCloudRoom() {
        return autoCloudRoom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, name, orid, servicestart, serviceend, autoCloudRoom, and the constructor
     * reads them the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.orid);
        dest.writeString(this.servicestart);
        dest.writeString(this.serviceend);
        dest.writeInt(this.autoCloudRoom);
    }

    protected Tenant(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.orid = in.readString();
        this.servicestart = in.readString();
        this.serviceend = in.readString();
        this.autoCloudRoom = in.readInt();
    }

    public static final Parcelable.Creator<Tenant> CREATOR = new Parcelable.Creator<Tenant>() {
        @Override
        public Tenant createFromParcel(Parcel source) {
            return new Tenant(source);
        }

        @Override
        public Tenant[] newArray(int size) {
            return new Tenant[size];
        }
    };
}
