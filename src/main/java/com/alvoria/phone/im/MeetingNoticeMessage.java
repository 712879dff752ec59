/*
 * Carries one text payload as a custom Rong IM message. obtain builds an outgoing instance and
 * encode wraps the text in a JSON object for sending. The byte-array constructor rebuilds an
 * instance from received bytes, and the Parcel constructor with CREATOR copies it between Android
 * components.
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
 * The tag value identifies this type when messages are sent and received, and it is flagged
 * ISCOUNTED.
 */
@MessageTag(value = "Ulink:MeetingNotice", flag = MessageTag.ISCOUNTED)
public class MeetingNoticeMessage extends MessageContent {
    /**
     * 消息的内容
     */
    private String content;


    private MeetingNoticeMessage() {
    }

    /**
     * 创建实例
     *
     * @return 消息的实例
     */
    public static MeetingNoticeMessage obtain(String content) {
        MeetingNoticeMessage model = new MeetingNoticeMessage();
        model.content = content;
        return model;
    }

    @Override
    public byte[] encode() {
        // For content "hi" this yields the UTF-8 bytes of {"content":"hi"}; a null content leaves
        // the key out and yields {}.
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

    public MeetingNoticeMessage(byte[] data) {
        try {
            // Keeps the decoded text whole without reading any JSON key; a null array throws
            // inside the try, and the empty catch leaves content null.
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the single string that writeToParcel wrote, so the two must change together.
     */
    public MeetingNoticeMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<MeetingNoticeMessage> CREATOR = new Creator<MeetingNoticeMessage>() {

        @Override
        public MeetingNoticeMessage createFromParcel(Parcel source) {
            return new MeetingNoticeMessage(source);
        }

        @Override
        public MeetingNoticeMessage[] newArray(int size) {
            return new MeetingNoticeMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
