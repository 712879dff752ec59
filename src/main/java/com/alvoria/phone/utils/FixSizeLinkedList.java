/*
 * Extends LinkedList with a capacity number that callers can query through isFull; the inherited
 * add methods do not consult it. Only capacity is parceled, so a list recreated from a parcel
 * starts empty.
 */
package com.alvoria.phone.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class FixSizeLinkedList<T> extends LinkedList<T> implements Parcelable {

    public volatile int capacity;

    public FixSizeLinkedList(int capacity) {
        super();
        this.capacity = capacity;
    }

    public synchronized boolean isFull() {
        // True once one more element would pass capacity: with capacity 3, size 2 gives false and
        // size 3 gives true.
        return this.size() + 1 > capacity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.capacity);
    }

    protected FixSizeLinkedList(Parcel in) {
        this.capacity = in.readInt();
    }

    public static final Parcelable.Creator<FixSizeLinkedList> CREATOR = new Parcelable.Creator<FixSizeLinkedList>() {
        @Override
        public FixSizeLinkedList createFromParcel(Parcel source) {
            return new FixSizeLinkedList(source);
        }

        @Override
        public FixSizeLinkedList[] newArray(int size) {
            return new FixSizeLinkedList[size];
        }
    };
}
