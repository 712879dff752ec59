/*
 * Carries a single string as an io.rong message tagged "ULink:GrpJoinCallNtf". obtain sets the
 * string, encode emits it as {"content": ...} in UTF-8, and the byte[] constructor stores raw
 * incoming bytes as the string without reading JSON. Parcel writing and reading handle that one
 * field in matching order.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULink:GrpJoinCallNtf", flag = 0)
public class GrpJoinCallNtfMessage extends MessageContent {
    private String content;

    private GrpJoinCallNtfMessage() {
    }

    public static GrpJoinCallNtfMessage obtain(String content) {
        GrpJoinCallNtfMessage model = new GrpJoinCallNtfMessage();
        model.content = content;
        return model;
    }

    /**
     * Feeding encode's bytes back here is not a round trip: content "join" comes back as
     * {"content":"join"}. A null array is swallowed by the catch, leaving content null.
     */
    public GrpJoinCallNtfMessage(byte[] data) {
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // If content is null the key is omitted and the payload is {}.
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

    public GrpJoinCallNtfMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    /**
     * Parcelable needs this CREATOR to rebuild instances via the Parcel constructor.
     */
    public static final Creator<GrpJoinCallNtfMessage> CREATOR = new Creator<GrpJoinCallNtfMessage>() {
        @Override
        public GrpJoinCallNtfMessage createFromParcel(Parcel source) {
            return new GrpJoinCallNtfMessage(source);
        }

        @Override
        public GrpJoinCallNtfMessage[] newArray(int size) {
            return new GrpJoinCallNtfMessage[size];
        }
    };
}
