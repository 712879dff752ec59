/*
 * Represents a custom IM message whose whole payload is one string. It is created with obtain and
 * serialised by encode as a UTF-8 JSON object holding that string under "content". It is restored
 * either from raw received bytes or from a Parcel through CREATOR.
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
 * Registered under this tag value with the ISCOUNTED flag.
 */
@MessageTag(value = "ULink:NewsMsg", flag = MessageTag.ISCOUNTED)
public class NewsMessage extends MessageContent {
    /**
     * 消息的内容
     */
    private String content;


    private NewsMessage() {
    }

    /**
     * 创建实例
     *
     * @return 消息的实例
     */
    public static NewsMessage obtain(String content) {
        // Stores the given string as is, null included; no validation happens here.
        NewsMessage model = new NewsMessage();
        model.content = content;
        return model;
    }

    @Override
    public byte[] encode() {
        // A null content is dropped by put, so the output becomes {}; otherwise, for "x", it is
        // {"content":"x"} in UTF-8.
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
     * Turns the whole byte array into a string with no JSON parsing; if data is null, the
     * exception is swallowed and content stays null.
     */
    public NewsMessage(byte[] data) {
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors writeToParcel, which writes only this one string.
     */
    public NewsMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<NewsMessage> CREATOR = new Creator<NewsMessage>() {

        @Override
        public NewsMessage createFromParcel(Parcel source) {
            return new NewsMessage(source);
        }

        @Override
        public NewsMessage[] newArray(int size) {
            return new NewsMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }
}
