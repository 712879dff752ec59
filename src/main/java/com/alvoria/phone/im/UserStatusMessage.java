/*
 * Carries one text value as a custom IM message content whose tag uses the MIDETO prefix, with the
 * NONE flag. obtain prepares an instance to send, and encode writes the value under a "content"
 * key in a UTF-8 JSON object. Received bytes are restored by the byte-array constructor, and
 * Parcel round trips go through writeToParcel and CREATOR.
 */
package com.alvoria.phone.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "MIDETO:ServiceUserStatusChange", flag = MessageTag.NONE)
public class UserStatusMessage extends MessageContent {
    /**
     * 消息的内容
     */
    private String content;


    /**
     * Private, so code outside this class goes through obtain or the rebuilding constructors.
     */
    private UserStatusMessage() {
    }

    /**
     * 创建实例
     *
     * @return 消息的实例
     */
    public static UserStatusMessage obtain(String content) {
        UserStatusMessage model = new UserStatusMessage();
        model.content = content;
        return model;
    }

    @Override
    public byte[] encode() {
        // For "busy" the result is the UTF-8 bytes of {"content":"busy"}; a JSONException from put
        // makes encode return null.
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

    public UserStatusMessage(byte[] data) {
        // Stores the full decoded text as content and does not look for a JSON key; null data
        // throws, the exception is ignored, and content stays null.
        try {
            this.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    /**
     * Reads back exactly the one string that writeToParcel puts in the parcel.
     */
    public UserStatusMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<UserStatusMessage> CREATOR = new Creator<UserStatusMessage>() {

        @Override
        public UserStatusMessage createFromParcel(Parcel source) {
            return new UserStatusMessage(source);
        }

        @Override
        public UserStatusMessage[] newArray(int size) {
            return new UserStatusMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
