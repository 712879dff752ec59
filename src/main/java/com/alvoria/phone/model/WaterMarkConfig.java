/*
 * Describes how a watermark is drawn: whether it shows, its rotation in degrees, a color string
 * and a font size. It can travel between Android components as a Parcelable, and the parcel
 * constructor reads the fields back in the order writeToParcel writes them.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WaterMarkConfig implements Parcelable {

    private boolean show;
    private int degree;
    private String color;
    private int font;

    public static WaterMarkConfig getDefaultConfig() {

        // Returns a new object on every call, so a caller changing it through the setters does not
        // alter later defaults.
        return new WaterMarkConfig(true, -15, "#32666666", 14);
    }

    public WaterMarkConfig(boolean show, int degree, String color, int font) {
        this.show = show;
        this.degree = degree;
        this.color = color;
        this.font = font;
    }

    public String getColor() {
        return color;
    }

    public int getDegree() {
        return degree;
    }

    public int getFont() {
        return font;
    }

    public boolean isShow() {
        return show;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // show is written as the byte 1 or 0 and read back as true for any nonzero byte; the write
        // order here must match the read order in the Parcel constructor, or fields will be
        // misread.
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
        dest.writeInt(this.degree);
        dest.writeString(this.color);
        dest.writeInt(this.font);
    }

    protected WaterMarkConfig(Parcel in) {
        this.show = in.readByte() != 0;
        this.degree = in.readInt();
        this.color = in.readString();
        this.font = in.readInt();
    }

    public static final Creator<WaterMarkConfig> CREATOR = new Creator<WaterMarkConfig>() {
        @Override
        public WaterMarkConfig createFromParcel(Parcel source) {
            return new WaterMarkConfig(source);
        }

        @Override
        public WaterMarkConfig[] newArray(int size) {
            return new WaterMarkConfig[size];
        }
    };
}
