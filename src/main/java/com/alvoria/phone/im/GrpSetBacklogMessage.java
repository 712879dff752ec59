/*
 * Wraps a single string in an io.rong message typed "ULink:GrpSetBacklogNtf". obtain assigns it
 * and encode writes it as a one-key JSON object in UTF-8. The byte[] constructor keeps received
 * bytes as text unparsed, and writeToParcel with the Parcel constructor copy only that string.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULink:GrpSetBacklogNtf", flag = 1)
public class GrpSetBacklogMessage extends MessageContent {
    private String content;

    private GrpSetBacklogMessage() {
    }

    public static GrpSetBacklogMessage obtain(String content) {
        GrpSetBacklogMessage model = new GrpSetBacklogMessage();
        model.content = content;
        return model;
    }

    /**
     * Decoding is not the inverse of encode: content "set" encoded and passed back here becomes
     * {"content":"set"}. Null data leaves content null via the empty catch.
     */
    public GrpSetBacklogMessage(byte[] data) {
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // put removes the key when content is null, so encode returns the bytes of {}.
            jsonObj.put("content", this.content);
            return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * 获取消息内容
     */
    public String getContent() {
        return this.content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.content);
    }

    public GrpSetBacklogMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    /**
     * Used by Parcelable to recreate instances through the Parcel constructor.
     */
    public static final Creator<GrpSetBacklogMessage> CREATOR = new Creator<GrpSetBacklogMessage>() {
        @Override
        public GrpSetBacklogMessage createFromParcel(Parcel source) {
            return new GrpSetBacklogMessage(source);
        }

        @Override
        public GrpSetBacklogMessage[] newArray(int size) {
            return new GrpSetBacklogMessage[size];
        }
    };
}
