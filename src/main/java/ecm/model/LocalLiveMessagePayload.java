/*
 * Extends the message payload with a localUri and parcels it after the parent's fields, so reading
 * must run the parent constructor first.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalLiveMessagePayload extends LiveMessagePayload implements Parcelable {
    private String localUri;

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public LocalLiveMessagePayload() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, so the read side, which calls super(in) before reading localUri,
        // stays aligned.
        super.writeToParcel(dest, flags);
        dest.writeString(this.localUri);
    }

    protected LocalLiveMessagePayload(Parcel in) {
        super(in);
        this.localUri = in.readString();
    }

    /**
     * Its own CREATOR makes unparceling build this subclass and read localUri back.
     */
    public static final Parcelable.Creator<LocalLiveMessagePayload> CREATOR = new Parcelable.Creator<LocalLiveMessagePayload>() {
        @Override
        public LocalLiveMessagePayload createFromParcel(Parcel source) {
            return new LocalLiveMessagePayload(source);
        }

        @Override
        public LocalLiveMessagePayload[] newArray(int size) {
            return new LocalLiveMessagePayload[size];
        }
    };
}
