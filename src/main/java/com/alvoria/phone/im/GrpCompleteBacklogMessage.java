/*
 * Represents an io.rong message typed "ULink:GrpCompleteBacklogNtf" holding a single string.
 * Outgoing data is encode's UTF-8 JSON object with the string under "content". Incoming bytes go
 * through the byte[] constructor, which stores them as text as they are, and Parcel transfer
 * carries only the string.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULink:GrpCompleteBacklogNtf", flag = 1)
public class GrpCompleteBacklogMessage extends MessageContent {
    private String content;

    /**
     * Private so callers go through obtain, which sets content directly without any check.
     */
    private GrpCompleteBacklogMessage() {
    }

    public static GrpCompleteBacklogMessage obtain(String content) {
        GrpCompleteBacklogMessage model = new GrpCompleteBacklogMessage();
        model.content = content;
        return model;
    }

    /**
     * Round trip example: encode of "done" yields {"content":"done"}, and those bytes passed here
     * become that whole JSON text. Null data ends in the empty catch with content null.
     */
    public GrpCompleteBacklogMessage(byte[] data) {
        try {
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
        // Must stay in step with the Parcel constructor, which reads back this one string.
        ParcelUtils.writeToParcel(dest, this.content);
    }

    public GrpCompleteBacklogMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<GrpCompleteBacklogMessage> CREATOR = new Creator<GrpCompleteBacklogMessage>() {
        @Override
        public GrpCompleteBacklogMessage createFromParcel(Parcel source) {
            return new GrpCompleteBacklogMessage(source);
        }

        @Override
        public GrpCompleteBacklogMessage[] newArray(int size) {
            return new GrpCompleteBacklogMessage[size];
        }
    };
}
