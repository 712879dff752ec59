/*
 * Describes an account holder with identity, contact and organization details, plus nested tenant,
 * organization, terminal and room objects. It is filled by Gson from JSON and passed between
 * Android components as a Parcelable. Identity rests on id alone: equals and hashCode look only at
 * it, so instances with the same id collide in sets and maps whatever their other fields hold.
 * writeToParcel and the Parcel constructor walk the fields in one fixed order, with booleans as
 * single bytes and nested objects handed to their own parcel code. A new field must sit at the
 * same position on both sides.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mideto.base.json.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class User implements Parcelable {
    /**
     * Gson writes this field under "name" but also accepts "username" when reading, so either key
     * in the input fills it.
     */
    @SerializedName(value="name", alternate={"username"})
    private String name;
    private String loginId;
    private String loginName;
    /**
     * Maps the snake_case JSON key onto this camelCase field.
     */
    @SerializedName("master_loginname")
    private String masterLoginName;
    private String orgId;
    private String id;
    private String loginType;
    private String userCode;
    private String email;
    private String orgName;
    /**
     * Read from either "mobilephone" or "phoneNumber"; Gson writes it back only as "mobilephone".
     */
    @SerializedName(value="mobilephone", alternate={"phoneNumber"})
    private String mobilephone;
    private String contactPhone;
    private boolean ciscoEmeeting;
    private String onlineStatus;
    private boolean isStar;
    private String photoPath;
    private Tenant tenant;
    private Organization organization;
    private List<Terminal> terminals;
    private List<CloudRoom> cloudRooms;

    public List<CloudRoom> getCloudRooms() {
        return cloudRooms;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMasterLoginName() {
        return masterLoginName;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public Organization getOrganization() {
        return organization;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public List<Terminal> getTerminals() {
        return terminals;
    }

    public String getUserCode() {
        return userCode;
    }

    public boolean isCiscoEmeeting() {
        return ciscoEmeeting;
    }

    public boolean isStar() {
        return isStar;
    }

    public void setCiscoEmeeting(boolean ciscoEmeeting) {
        this.ciscoEmeeting = ciscoEmeeting;
    }

    public void setCloudRooms(List<CloudRoom> cloudRooms) {
        this.cloudRooms = cloudRooms;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMasterLoginName(String masterLoginName) {
        this.masterLoginName = masterLoginName;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setStar(boolean star) {
        isStar = star;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public void setTerminals(List<Terminal> terminals) {
        this.terminals = terminals;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public User() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check uses getClass rather than instanceof, so a subclass instance never equals a
        // plain User, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        // Objects.equals treats two null ids as equal, so two Users that both lack an id compare
        // equal.
        return Objects.equals(id, user.id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, which keeps it consistent with equals. For a null id, Objects.hash(null)
        // yields 31, the same for every User without an id.
        return  Objects.hash(id);
    }

    @Override
    public String toString() {
        // The string form comes from JsonUtils.toJson applied to this object, not from a
        // hand-built summary.
        return JsonUtils.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.loginId);
        dest.writeString(this.loginName);
        dest.writeString(this.masterLoginName);
        dest.writeString(this.orgId);
        dest.writeString(this.id);
        dest.writeString(this.loginType);
        dest.writeString(this.userCode);
        dest.writeString(this.email);
        dest.writeString(this.orgName);
        dest.writeString(this.mobilephone);
        dest.writeString(this.contactPhone);
        // Booleans go out as one byte, 1 for true and 0 for false. The constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.ciscoEmeeting ? (byte) 1 : (byte) 0);
        dest.writeString(this.onlineStatus);
        dest.writeByte(this.isStar ? (byte) 1 : (byte) 0);
        dest.writeString(this.photoPath);
        // writeParcelable records the concrete class name alongside the object. That is why the
        // constructor passes a class loader to readParcelable.
        dest.writeParcelable(this.tenant, flags);
        dest.writeParcelable(this.organization, flags);
        // writeTypedList stores only the element contents, not their classes. Reading them back
        // therefore needs each element type's CREATOR rather than a class loader.
        dest.writeTypedList(this.terminals);
        dest.writeTypedList(this.cloudRooms);
    }

    protected User(Parcel in) {
        this.name = in.readString();
        this.loginId = in.readString();
        this.loginName = in.readString();
        this.masterLoginName = in.readString();
        this.orgId = in.readString();
        this.id = in.readString();
        this.loginType = in.readString();
        this.userCode = in.readString();
        this.email = in.readString();
        this.orgName = in.readString();
        this.mobilephone = in.readString();
        this.contactPhone = in.readString();
        this.ciscoEmeeting = in.readByte() != 0;
        this.onlineStatus = in.readString();
        this.isStar = in.readByte() != 0;
        this.photoPath = in.readString();
        // Tenant's class loader resolves the class name stored by writeParcelable. This read must
        // stay at the same position as the matching write.
        this.tenant = in.readParcelable(Tenant.class.getClassLoader());
        this.organization = in.readParcelable(Organization.class.getClassLoader());
        // createTypedArrayList rebuilds each element through Terminal.CREATOR, matching the
        // writeTypedList call on the write side.
        this.terminals = in.createTypedArrayList(Terminal.CREATOR);
        this.cloudRooms = in.createTypedArrayList(CloudRoom.CREATOR);
    }

    /**
     * Android finds this public static field when rebuilding a User, including when readParcelable
     * encounters one nested inside another Parcelable.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
