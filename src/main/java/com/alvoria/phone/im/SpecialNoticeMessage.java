/*
 * Defines a custom IM message type holding one text field. Outgoing instances come from obtain and
 * are turned into bytes by encode, which nests the text under a "content" key of a JSON object.
 * Incoming bytes go through the byte-array constructor, and Parcel copies go through writeToParcel
 * and CREATOR.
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
 * The tag value names this type for the IM library, and the ISCOUNTED flag is set here.
 */
@MessageTag(value = "Ulink:SpecialNotice", flag = MessageTag.ISCOUNTED)
public class SpecialNoticeMessage extends MessageContent {
    /**
     * 消息的内容
     */
    private String content;


    /**
     * Kept private so that callers build instances through obtain.
     */
    private SpecialNoticeMessage() {
    }

    /**
     * 创建实例
     *
     * @return 消息的实例
     */
    public static SpecialNoticeMessage obtain(String content) {
        SpecialNoticeMessage model = new SpecialNoticeMessage();
        model.content = content;
        return model;
    }

    @Override
    public byte[] encode() {
        // With content "ok" the returned bytes spell {"content":"ok"} in UTF-8; a JSONException
        // from put makes the method return null instead.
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

    public SpecialNoticeMessage(byte[] data) {
        // Stores the decoded text as content without extracting a JSON key; a null array leaves
        // content null because the catch is empty.
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    public SpecialNoticeMessage(Parcel in) {
        // Must read exactly what writeToParcel wrote: one string and nothing else.
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<SpecialNoticeMessage> CREATOR = new Creator<SpecialNoticeMessage>() {

        @Override
        public SpecialNoticeMessage createFromParcel(Parcel source) {
            return new SpecialNoticeMessage(source);
        }

        @Override
        public SpecialNoticeMessage[] newArray(int size) {
            return new SpecialNoticeMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
