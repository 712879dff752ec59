package api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A node of the organization tree, read from JSON and carried inside User as a Parcelable. The
 * contact list also builds shortcut rows with new Organization(type) for types 1 to 3.
 */
public class Organization implements Parcelable {
    private String id;
    private String name;
    private String parentId;
    private boolean leafNode;
    private boolean root;
    private int type;
    private String show;

    public Organization(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean getLeafNode() {
        return leafNode;
    }

    public boolean getRoot() {
        return root;
    }

    public int getType() {
        return type;
    }

    public void setShow(String show) {
        this.show = show;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, name, parentId, leafNode, root, type, show, and the constructor reads them
     * the same way. Each boolean takes one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.parentId);
        dest.writeByte(this.leafNode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.root ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeString(this.show);
    }

    protected Organization(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.parentId = in.readString();
        this.leafNode = in.readByte() != 0;
        this.root = in.readByte() != 0;
        this.type = in.readInt();
        this.show = in.readString();
    }

    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel source) {
            return new Organization(source);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
