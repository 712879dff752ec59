/*
 * Carries a domain, a user id and a password as three strings that can be passed between Android
 * components as a Parcel, using a matching write and read order.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmcuInfo implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<EmcuInfo> CREATOR = new Parcelable.Creator<EmcuInfo>() {
        @Override
        public EmcuInfo createFromParcel(Parcel source) {
            return new EmcuInfo(source);
        }

        @Override
        public EmcuInfo[] newArray(int size) {
            return new EmcuInfo[size];
        }
    };

    private String domain;
    private String userId;
    private String password;

    public EmcuInfo() {
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes domain, userId and password in that order, and the Parcel constructor reads them back
     * in the same order. Reordering only one side would swap values between fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.domain);
        dest.writeString(this.userId);
        dest.writeString(this.password);
    }

    protected EmcuInfo(Parcel in) {
        this.domain = in.readString();
        this.userId = in.readString();
        this.password = in.readString();
    }
}
