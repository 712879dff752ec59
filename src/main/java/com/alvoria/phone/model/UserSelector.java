/*
 * Adds selection state to User for pickers. selected and canUnSelect travel through a Parcel along
 * with the inherited fields, and the two setters return this so calls can be chained.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import api.model.User;
import api.model.UserInvite;

public class UserSelector extends User implements Parcelable {

    private boolean selected;
    /**
     * Defaults to true for objects built with new; the Parcel constructor overwrites it with the
     * value that was parcelled.
     */
    private boolean canUnSelect = true;

    public boolean isCanUnSelect() {
        return canUnSelect;
    }

    public boolean isSelected() {
        return selected;
    }

    public UserSelector setCanUnSelect(boolean canUnSelect) {
        this.canUnSelect = canUnSelect;
        return this;
    }

    public UserSelector setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The superclass fields go first, then one byte each for selected and canUnSelect (1 or 0).
     * The Parcel constructor must read in the same order, or the flag bytes would be taken from
     * User's data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canUnSelect ? (byte) 1 : (byte) 0);
    }

    public UserSelector() {
    }

    /**
     * Copies the invite's ptId into id and its name into name, and marks the result selected.
     * canUnSelect keeps its default of true, and no other User field is set here.
     */
    public static UserSelector wrapUserInvite(UserInvite invite){
        UserSelector selector = new UserSelector();
        selector.setId(invite.getPtId());
        selector.setName(invite.getName());
        selector.setSelected(true);
        return selector;
    }

    protected UserSelector(Parcel in) {
        super(in);
        // Any nonzero byte reads as true, which matches the 1 that writeToParcel writes for true.
        this.selected = in.readByte() != 0;
        this.canUnSelect = in.readByte() != 0;
    }

    /**
     * Declared here so that unparcelling through this class builds a UserSelector with both flags
     * restored, rather than a plain User.
     */
    public static final Creator<UserSelector> CREATOR = new Creator<UserSelector>() {
        @Override
        public UserSelector createFromParcel(Parcel source) {
            return new UserSelector(source);
        }

        @Override
        public UserSelector[] newArray(int size) {
            return new UserSelector[size];
        }
    };
}
