/*
 * Packs one string into a custom IM message content tagged with the NONE flag. encode wraps it as
 * {"content": value} and returns the UTF-8 bytes, while the byte-array constructor restores the
 * text from incoming bytes. The Parcel constructor, writeToParcel and CREATOR let Android pass the
 * object between components.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name used when this message is sent or received.
 */
@MessageTag(value = "ULINK:UserStatusChangeMsg", flag = MessageTag.NONE)
public class UserStatusChangeMessage extends MessageContent {
    /**
     * 消息的内容
     */
    private String content;


    private UserStatusChangeMessage() {
    }

    /**
     * 创建实例
     *
     * @return 消息的实例
     */
    public static UserStatusChangeMessage obtain(String content) {
        // Accepts the string unchanged, null included; nothing is checked before it is stored.
        UserStatusChangeMessage model = new UserStatusChangeMessage();
        model.content = content;
        return model;
    }

    @Override
    public byte[] encode() {
        // Example: "on" yields the bytes of {"content":"on"}; because put removes null values, a
        // null content yields {}.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", this.content);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }

    public UserStatusChangeMessage(byte[] data) {
        // Decodes the bytes as UTF-8 and keeps the entire text as content without JSON parsing;
        // when data is null, the caught exception leaves content null.
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the single string written by writeToParcel; both sides must keep the same fields in
     * the same order.
     */
    public UserStatusChangeMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    /**
     * Used by Android to recreate instances from a Parcel and to allocate arrays of this type.
     */
    public static final Creator<UserStatusChangeMessage> CREATOR = new Creator<UserStatusChangeMessage>() {

        @Override
        public UserStatusChangeMessage createFromParcel(Parcel source) {
            return new UserStatusChangeMessage(source);
        }

        @Override
        public UserStatusChangeMessage[] newArray(int size) {
            return new UserStatusChangeMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
