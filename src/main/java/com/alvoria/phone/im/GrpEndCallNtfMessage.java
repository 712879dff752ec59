/*
 * Wraps one string as an io.rong message of type "ULink:GrpEndCallNtf". encode places it under
 * "content" in a JSON object and returns the UTF-8 bytes, and the byte[] constructor keeps
 * incoming bytes as plain text. writeToParcel and the Parcel constructor move only the string,
 * which getContent returns.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "ULink:GrpEndCallNtf", flag = 1)
public class GrpEndCallNtfMessage extends MessageContent {
    private String content;

    private GrpEndCallNtfMessage() {
    }

    public static GrpEndCallNtfMessage obtain(String content) {
        GrpEndCallNtfMessage model = new GrpEndCallNtfMessage();
        model.content = content;
        return model;
    }

    public GrpEndCallNtfMessage(byte[] data) {
        // For bytes from encode with content "end", content becomes {"content":"end"}, since
        // nothing is parsed; null data leaves content null after the silent catch.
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
            // A null content is dropped by put, giving {}; the null return is reached only if put
            // throws.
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

    /**
     * Reads the one string writeToParcel wrote, so both must change together.
     */
    public GrpEndCallNtfMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<GrpEndCallNtfMessage> CREATOR = new Creator<GrpEndCallNtfMessage>() {
        @Override
        public GrpEndCallNtfMessage createFromParcel(Parcel source) {
            return new GrpEndCallNtfMessage(source);
        }

        @Override
        public GrpEndCallNtfMessage[] newArray(int size) {
            return new GrpEndCallNtfMessage[size];
        }
    };
}
