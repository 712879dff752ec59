/*
 * Holds one agreement record (type, id, text, active flag, update time and updater) and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the six fields in the same order and with matching read and write types. CREATOR
 * hands reconstruction to that constructor.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Agreement implements Parcelable {

    private String agreementType;
    private int id;
      private String info;
      private int isActive;
      private String updateTime;
      private String updateUserId;

      /**
       * Leaves the strings null and the ints 0 until the setters fill them.
       */
      public Agreement(){

      }

      @Override
      public int describeContents() {
            return 0;
      }

      @Override
      public void writeToParcel(Parcel parcel, int i) {
            // This write order is the read order of the protected constructor; adding or
            // reordering a field means changing both, or later fields are read from the wrong
            // positions.
            parcel.writeString(this.agreementType);
            parcel.writeInt(this.id);
            parcel.writeString(this.info);
            parcel.writeInt(this.isActive);
            parcel.writeString(this.updateTime);
            parcel.writeString(this.updateUserId);
      }

      public static final Creator<Agreement> CREATOR = new Creator<Agreement>() {
            @Override
            public Agreement createFromParcel(Parcel source) {
                  return new Agreement(source);
            }

            @Override
            public Agreement[] newArray(int size) {
                  return new Agreement[size];
            }
      };

      /**
       * Reads the fields back in the order writeToParcel wrote them; isActive stays an int here,
       * not a boolean.
       */
      protected Agreement(Parcel in) {
            this.agreementType = in.readString();
            this.id = in.readInt();
            this.info = in.readString();
            this.isActive = in.readInt();
            this.updateTime = in.readString();
            this.updateUserId = in.readString();
      }

      public String getAgreementType() {
            return agreementType;
      }

      public int getId() {
            return id;
      }

      public String getInfo() {
            return info;
      }

      public int getIsActive() {
            return isActive;
      }

      public String getUpdateTime() {
            return updateTime;
      }

      public String getUpdateUserId() {
            return updateUserId;
      }

      public void setAgreementType(String agreementType) {
            this.agreementType = agreementType;
      }

      public void setId(int id) {
            this.id = id;
      }

      public void setInfo(String info) {
            this.info = info;
      }

      public void setIsActive(int isActive) {
            this.isActive = isActive;
      }

      public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
      }

      public void setUpdateUserId(String updateUserId) {
            this.updateUserId = updateUserId;
      }
}
