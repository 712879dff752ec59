/*
 * Models a custom IM message made of a single text value, tagged with the NONE flag. The text is
 * set through obtain and serialised by encode into a one-key JSON object as UTF-8 bytes. It is
 * reconstructed from raw bytes or, through CREATOR, from a Parcel.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULINK:SyncHandleMessage", flag = MessageTag.NONE)
public class SyncHandleMessage extends MessageContent {
    /**
     * 消息的内容
     */
    private String content;


    /**
     * Private, leaving obtain and the two rebuilding constructors as the only ways to create
     * instances.
     */
    private SyncHandleMessage() {
    }

    /**
     * 创建实例
     *
     * @return 消息的实例
     */
    public static SyncHandleMessage obtain(String content) {
        SyncHandleMessage model = new SyncHandleMessage();
        model.content = content;
        return model;
    }

    @Override
    public byte[] encode() {
        // For "t" this returns the UTF-8 form of {"content":"t"}; if put throws JSONException, the
        // result is null.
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

    public SyncHandleMessage(byte[] data) {
        // The whole decoded string becomes content, with no parsing of JSON; a null array throws,
        // the empty catch swallows it, and content stays null.
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    /**
     * Pairs with writeToParcel, which writes only content, so the read order matches.
     */
    public SyncHandleMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<SyncHandleMessage> CREATOR = new Creator<SyncHandleMessage>() {

        @Override
        public SyncHandleMessage createFromParcel(Parcel source) {
            return new SyncHandleMessage(source);
        }

        @Override
        public SyncHandleMessage[] newArray(int size) {
            return new SyncHandleMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }
}
