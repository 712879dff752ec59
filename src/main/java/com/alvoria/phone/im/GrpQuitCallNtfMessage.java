/*
 * Defines an io.rong message of type "ULink:GrpQuitCallNtf" that wraps one string. encode nests
 * the string under "content" in JSON and returns UTF-8 bytes, while the byte[] constructor stores
 * whatever bytes arrive as text. Parceling covers the string alone, written and read in one
 * matching step.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULink:GrpQuitCallNtf", flag = 0)
public class GrpQuitCallNtfMessage extends MessageContent {
    private String content;

    /**
     * Private so instances come from obtain, raw bytes or a Parcel.
     */
    private GrpQuitCallNtfMessage() {
    }

    public static GrpQuitCallNtfMessage obtain(String content) {
        GrpQuitCallNtfMessage model = new GrpQuitCallNtfMessage();
        model.content = content;
        return model;
    }

    /**
     * Bytes are taken as the whole string: encode's output for content "quit" decodes to
     * {"content":"quit"}. null data throws inside the try and leaves content null.
     */
    public GrpQuitCallNtfMessage(byte[] data) {
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Null content makes put drop the key, so the bytes spell {}.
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

    public GrpQuitCallNtfMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<GrpQuitCallNtfMessage> CREATOR = new Creator<GrpQuitCallNtfMessage>() {
        @Override
        public GrpQuitCallNtfMessage createFromParcel(Parcel source) {
            return new GrpQuitCallNtfMessage(source);
        }

        @Override
        public GrpQuitCallNtfMessage[] newArray(int size) {
            return new GrpQuitCallNtfMessage[size];
        }
    };
}
