/*
 * A record of four strings that Android can pass through a Parcel. writeToParcel writes id, name,
 * typecode and configstr in that order, the protected Parcel constructor reads them back in the
 * same order, and CREATOR calls that constructor.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Template implements Parcelable {
    private String id;
    private String name;
    private String typecode;
    private String configstr;

    public Template(String id, String name, String typecode, String configstr) {
        this.id = id;
        this.name = name;
        this.typecode = typecode;
        this.configstr = configstr;
    }

    public String getConfigstr() {
        return configstr;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypecode() {
        return typecode;
    }

    public void setConfigstr(String configstr) {
        this.configstr = configstr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    /**
     * Returning 0 means no file descriptors are among the contents, which holds because only
     * strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Template(Parcel) constructor exactly: swapping two writes
     * would put, for example, the name into id on the receiving side. Parcel.writeString accepts
     * null, so unset fields come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.typecode);
        dest.writeString(this.configstr);
    }

    protected Template(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.typecode = in.readString();
        this.configstr = in.readString();
    }

    /**
     * Android's unparcelling looks up this public static field. newArray only allocates the array,
     * leaving every slot null.
     */
    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel source) {
            return new Template(source);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
