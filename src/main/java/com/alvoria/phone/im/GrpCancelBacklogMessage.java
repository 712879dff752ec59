/*
 * Models an io.rong message of type "ULink:GrpCancelBacklogNtf" that carries one string. obtain
 * fills it directly, and encode serializes it as a one-key JSON object in UTF-8. The byte[]
 * constructor takes incoming bytes verbatim as the string, and Parcel round trips copy just that
 * field.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULink:GrpCancelBacklogNtf", flag = 1)
public class GrpCancelBacklogMessage extends MessageContent {
    private String content;

    private GrpCancelBacklogMessage() {
    }

    public static GrpCancelBacklogMessage obtain(String content) {
        GrpCancelBacklogMessage model = new GrpCancelBacklogMessage();
        model.content = content;
        return model;
    }

    /**
     * No JSON parsing happens here, so bytes from encode with content "b" give content
     * {"content":"b"}; null bytes are caught and leave content null.
     */
    public GrpCancelBacklogMessage(byte[] data) {
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // With null content the key is left out and the bytes are those of {}; null is
            // returned only when put throws.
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

    public GrpCancelBacklogMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<GrpCancelBacklogMessage> CREATOR = new Creator<GrpCancelBacklogMessage>() {
        @Override
        public GrpCancelBacklogMessage createFromParcel(Parcel source) {
            return new GrpCancelBacklogMessage(source);
        }

        @Override
        public GrpCancelBacklogMessage[] newArray(int size) {
            return new GrpCancelBacklogMessage[size];
        }
    };
}
