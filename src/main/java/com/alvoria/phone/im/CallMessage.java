/*
 * Carries one string as an io.rong MessageContent tagged "ULINK:CallMsg". obtain sets the text,
 * encode wraps it as {"content": ...} in UTF-8, and writeToParcel with the Parcel constructor copy
 * that single field. The byte[] constructor does not unwrap JSON, so decoding encode's output for
 * "hi" leaves content as {"content":"hi"}.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULINK:CallMsg", flag = 3)
public class CallMessage extends MessageContent {
    private String content;

    /**
     * Private so instances come only from obtain, the byte[] constructor or a Parcel.
     */
    private CallMessage() {
    }

    public static CallMessage obtain(String content) {
        CallMessage model = new CallMessage();
        model.content = content;
        return model;
    }
    
    public CallMessage(byte[] data) {
        try {
            // Null data throws inside the try and leaves content null; malformed UTF-8 sequences
            // become replacement characters.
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

    public CallMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<CallMessage> CREATOR = new Creator<CallMessage>() {
        @Override
        public CallMessage createFromParcel(Parcel source) {
            return new CallMessage(source);
        }

        @Override
        public CallMessage[] newArray(int size) {
            return new CallMessage[size];
        }
    };
}
