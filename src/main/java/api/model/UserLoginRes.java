/*
 * Carries the result of a login, an expiry value, two token strings and the signed-in User, and
 * moves it between Android components as a Parcelable. The long and the strings are written first
 * and the nested User last. The Parcel constructor reads them in that order.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLoginRes implements Parcelable {
    /**
     * A primitive long, so it is 0 when never set.
     */
    private long expiredIn;
    private String acessToken;
    private String imToken;
    private User user;

    public String getAcessToken() {
        return acessToken;
    }

    public long getExpiredIn() {
        return expiredIn;
    }

    public String getImToken() {
        return imToken;
    }

    public User getUser() {
        return user;
    }

    public void setAcessToken(String acessToken) {
        this.acessToken = acessToken;
    }

    public void setExpiredIn(long expiredIn) {
        this.expiredIn = expiredIn;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.expiredIn);
        dest.writeString(this.acessToken);
        dest.writeString(this.imToken);
        // Hands off to User's own writeToParcel after recording its class name. A null user is
        // written as null and read back as null.
        dest.writeParcelable(this.user, flags);
    }

    protected UserLoginRes(Parcel in) {
        this.expiredIn = in.readLong();
        this.acessToken = in.readString();
        this.imToken = in.readString();
        // User's class loader is needed to resolve the class name stored by writeParcelable.
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserLoginRes> CREATOR = new Parcelable.Creator<UserLoginRes>() {
        @Override
        public UserLoginRes createFromParcel(Parcel source) {
            return new UserLoginRes(source);
        }

        @Override
        public UserLoginRes[] newArray(int size) {
            return new UserLoginRes[size];
        }
    };
}
