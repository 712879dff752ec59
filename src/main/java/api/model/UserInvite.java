/*
 * Describes an invited participant and moves it between Android components as a Parcelable. It is
 * filled by Gson from JSON in which the participant id and type may arrive under either of two key
 * names. writeToParcel and the Parcel constructor, reached through CREATOR, handle id, name, ptId,
 * ptType, uuid and inWaitingRoomWhiteList in one fixed order that both sides must keep.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInvite implements Parcelable {

    private Object alias;
    private String id;
    private String name;
    /**
     * Gson accepts either "ptId" or "fkParticipantId" when reading and writes only "ptId".
     */
    @SerializedName(alternate = {"fkParticipantId"}, value = "ptId")
    private String ptId;
    /**
     * Read from "ptType" or "participantType". As a primitive int, it stays 0 rather than null
     * when the key is absent.
     */
    @SerializedName(alternate = {"participantType"}, value = "ptType")
    private int ptType;
    private String uuid;
    /**
     * Also a primitive int, so it reads as 0 when never set.
     */
    private int inWaitingRoomWhiteList;

    public Object getAlias() {
        return alias;
    }

    public String getId() {
        return id;
    }

    public int getInWaitingRoomWhiteList() {
        return inWaitingRoomWhiteList;
    }

    public String getName() {
        return name;
    }

    public String getPtId() {
        return ptId;
    }

    public int getPtType() {
        return ptType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAlias(Object alias) {
        this.alias = alias;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInWaitingRoomWhiteList(int inWaitingRoomWhiteList) {
        this.inWaitingRoomWhiteList = inWaitingRoomWhiteList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPtId(String ptId) {
        this.ptId = ptId;
    }

    public void setPtType(int ptType) {
        this.ptType = ptType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.ptId);
        // ints go straight through with no presence byte, since primitives cannot be null. The
        // constructor reads them with readInt at the same positions.
        dest.writeInt(this.ptType);
        dest.writeString(this.uuid);
        dest.writeInt(this.inWaitingRoomWhiteList);
    }

    protected UserInvite(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.ptId = in.readString();
        this.ptType = in.readInt();
        this.uuid = in.readString();
        this.inWaitingRoomWhiteList = in.readInt();
    }

    public static final Creator<UserInvite> CREATOR = new Creator<UserInvite>() {
        @Override
        public UserInvite createFromParcel(Parcel source) {
            return new UserInvite(source);
        }

        @Override
        public UserInvite[] newArray(int size) {
            return new UserInvite[size];
        }
    };
}
