/*
 * Holds a single text field as an io.rong MessageContent typed "ULINK:GroupNoteMsg". Sending goes
 * through encode, which puts the text under "content" in a JSON object and returns its UTF-8
 * bytes, while receiving goes through the byte[] constructor, which keeps the bytes as one string
 * without parsing. Parcel transfer writes and reads only that string.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULINK:GroupNoteMsg", flag = 3)
public class GroupNoteMessage extends MessageContent {
    private String content;

    private GroupNoteMessage() {
    }

    public static GroupNoteMessage obtain(String content) {
        GroupNoteMessage model = new GroupNoteMessage();
        model.content = content;
        return model;
    }

    public GroupNoteMessage(byte[] data) {
        try {
            // Decoding encode's output does not give back the original text: for content "a" the
            // bytes decode to {"content":"a"}. Null input is caught and leaves content null.
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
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

    public GroupNoteMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR to rebuild instances through
     * the Parcel constructor.
     */
    public static final Creator<GroupNoteMessage> CREATOR = new Creator<GroupNoteMessage>() {
        @Override
        public GroupNoteMessage createFromParcel(Parcel source) {
            return new GroupNoteMessage(source);
        }

        @Override
        public GroupNoteMessage[] newArray(int size) {
            return new GroupNoteMessage[size];
        }
    };
}
