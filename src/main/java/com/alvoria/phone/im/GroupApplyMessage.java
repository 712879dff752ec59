/*
 * Wraps one string in an io.rong MessageContent whose type name is "MIDETO:GrpApplyNft". Instances
 * come from obtain, from raw bytes or from a Parcel. encode turns the text into UTF-8 JSON with a
 * single "content" key, while writeToParcel and the Parcel constructor pass the bare string.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "MIDETO:GrpApplyNft", flag = 0)
public class GroupApplyMessage extends MessageContent {
    private String content;

    private GroupApplyMessage() {
    }

    public static GroupApplyMessage obtain(String content) {
        GroupApplyMessage model = new GroupApplyMessage();
        model.content = content;
        return model;
    }
    
    /**
     * The received bytes are kept whole as text: bytes produced by encode for "x" come back as
     * content {"content":"x"}. A null array makes new String throw, and the empty catch leaves
     * content null.
     */
    public GroupApplyMessage(byte[] data) {
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A null content makes org.json's put drop the key, so the payload is {}.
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

    public GroupApplyMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<GroupApplyMessage> CREATOR = new Creator<GroupApplyMessage>() {
        @Override
        public GroupApplyMessage createFromParcel(Parcel source) {
            return new GroupApplyMessage(source);
        }

        @Override
        public GroupApplyMessage[] newArray(int size) {
            return new GroupApplyMessage[size];
        }
    };
}
