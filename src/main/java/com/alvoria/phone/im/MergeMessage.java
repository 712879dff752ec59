/*
 * Wraps a single string as custom IM message content. obtain creates it for sending, and encode
 * turns it into a UTF-8 JSON object with one content key. The byte-array and Parcel constructors
 * rebuild it from received bytes or from a Parcel.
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
 * 合并消息 Message
 */
@MessageTag(value = "ULINK:MergeMsg", flag = MessageTag.ISCOUNTED)
public class MergeMessage extends MessageContent {
    /**
     * 消息的内容
     */
    private String content;

    /**
     * Private, so new instances come from obtain or from the two rebuilding constructors.
     */
    private MergeMessage() {
    }

    /**
     * 创建实例
     *
     * @return 消息的实例
     */
    public static MergeMessage obtain(String content) {
        MergeMessage model = new MergeMessage();
        model.content = content;
        return model;
    }

    @Override
    public byte[] encode() {
        // Example: content "a" encodes to the bytes of {"content":"a"}; the catch only runs if put
        // throws, and then encode returns null.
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

    /**
     * Keeps the received bytes as UTF-8 text without parsing them as JSON; when data is null, the
     * swallowed exception leaves content null.
     */
    public MergeMessage(byte[] data) {
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    public MergeMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor and to allocate typed
     * arrays.
     */
    public static final Creator<MergeMessage> CREATOR = new Creator<MergeMessage>() {

        @Override
        public MergeMessage createFromParcel(Parcel source) {
            return new MergeMessage(source);
        }

        @Override
        public MergeMessage[] newArray(int size) {
            return new MergeMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
