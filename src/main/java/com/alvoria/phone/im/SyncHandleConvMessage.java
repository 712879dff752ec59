/*
 * Holds one string as a custom IM message type tagged with the NONE flag. obtain makes an instance
 * to send, encode emits {"content": value} as UTF-8 JSON, and the byte-array constructor restores
 * the text from received bytes. writeToParcel, the Parcel constructor and CREATOR let the object
 * cross Android process or component boundaries.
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
 * Flag NONE here, while the notice and merge types are flagged ISCOUNTED.
 */
@MessageTag(value = "ULINK:SyncHandleConv", flag = MessageTag.NONE)
public class SyncHandleConvMessage extends MessageContent {
    /**
     * 消息的内容
     */
    private String content;


    private SyncHandleConvMessage() {
    }

    /**
     * 创建实例
     *
     * @return 消息的实例
     */
    public static SyncHandleConvMessage obtain(String content) {
        SyncHandleConvMessage model = new SyncHandleConvMessage();
        model.content = content;
        return model;
    }

    @Override
    public byte[] encode() {
        // Example: "s" becomes the bytes of {"content":"s"}; null content gives {} because put
        // drops null values.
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
     * Takes the received bytes as plain UTF-8 text and assigns it directly, with no JSON lookup;
     * null data is caught and content remains null.
     */
    public SyncHandleConvMessage(byte[] data) {
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    /**
     * Reads back the one string written by writeToParcel; adding fields means changing both in the
     * same order.
     */
    public SyncHandleConvMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    /**
     * Called by Android to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Creator<SyncHandleConvMessage> CREATOR = new Creator<SyncHandleConvMessage>() {

        @Override
        public SyncHandleConvMessage createFromParcel(Parcel source) {
            return new SyncHandleConvMessage(source);
        }

        @Override
        public SyncHandleConvMessage[] newArray(int size) {
            return new SyncHandleConvMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
