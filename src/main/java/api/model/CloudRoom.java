package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A cloud meeting room (or meeting account), read from JSON and passed around as a Parcelable.
 * busyInfo lists the bookings that occupy it; it is null or empty when the room is free.
 * CloudRoomSelector extends this class and writes its own fields after these.
 */
public class CloudRoom implements Parcelable {
    private String id;
    private String name;
    private List<BusyInfo> busyInfo;

    public CloudRoom() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BusyInfo> getBusyInfo() {
        return busyInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, name, busyInfo, and the Parcel constructor reads them the same way. The list
     * carries no class names and is rebuilt through BusyInfo.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.busyInfo);
    }

    protected CloudRoom(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.busyInfo = in.createTypedArrayList(BusyInfo.CREATOR);
    }

    public static final Parcelable.Creator<CloudRoom> CREATOR = new Parcelable.Creator<CloudRoom>() {
        @Override
        public CloudRoom createFromParcel(Parcel source) {
            return new CloudRoom(source);
        }

        @Override
        public CloudRoom[] newArray(int size) {
            return new CloudRoom[size];
        }
    };

    /**
     * One booking that occupies the room: the meeting's description and times (epoch
     * milliseconds) and who booked it.
     */
    public static class BusyInfo implements Parcelable {
        private String description;
        private long startTime;
        private long endTime;
        private String userName;
        private String userEmail;
        private String userMobilephone;

        public String getDescription() {
            return description;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserMobilephone() {
            return userMobilephone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.description);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
            dest.writeString(this.userName);
            dest.writeString(this.userEmail);
            dest.writeString(this.userMobilephone);
        }

        protected BusyInfo(Parcel in) {
            this.description = in.readString();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
            this.userName = in.readString();
            this.userEmail = in.readString();
            this.userMobilephone = in.readString();
        }

        public static final Parcelable.Creator<BusyInfo> CREATOR = new Parcelable.Creator<BusyInfo>() {
            @Override
            public BusyInfo createFromParcel(Parcel source) {
                return new BusyInfo(source);
            }

            @Override
            public BusyInfo[] newArray(int size) {
                return new BusyInfo[size];
            }
        };
    }
}
