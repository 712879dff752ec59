/*
 * Adds a three-state selection flag to a cloud room, so room lists can mark chosen entries, and
 * lets the result be parceled and printed as JSON. The flag travels as one byte after the base
 * room's own parcel data. wrapUserInvite turns an invited user into a selected entry by copying
 * its id and name into this object.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import api.model.CloudRoom;
import api.model.UserInvite;

import com.mideto.base.json.JsonUtils;

public class CloudRoomSelector extends CloudRoom implements Parcelable {
    /**
     * A boxed Boolean, so null stands for unset, distinct from true and false.
     */
    private Boolean selected;

    public CloudRoomSelector() {
    }

    public CloudRoomSelector(boolean select) {
        this.selected = select;
    }

    public CloudRoomSelector(boolean select, String id, String name){
        this.selected = select;
        this.setId(id);
        this.setName(name);
    }

    public Boolean isSelected() {
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public CloudRoomSelector wrapUserInvite(UserInvite bean){
        this.setSelected(true);
        this.setId(bean.getId());
        this.setName(bean.getName());
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Encodes null as 0, true as 1 and false as 2; the Parcel constructor reads this byte only
        // after super(in) has consumed the base fields.
        dest.writeByte(this.selected == null ? (byte) 0 : this.selected ? (byte) 1 : (byte) 2);
    }

    protected CloudRoomSelector(Parcel in) {
        super(in);
        byte tmpSelected = in.readByte();
        this.selected = tmpSelected == 0 ? null : tmpSelected == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CloudRoomSelector> CREATOR = new Parcelable.Creator<CloudRoomSelector>() {
        @Override
        public CloudRoomSelector createFromParcel(Parcel source) {
            return new CloudRoomSelector(source);
        }

        @Override
        public CloudRoomSelector[] newArray(int size) {
            return new CloudRoomSelector[size];
        }
    };
}
