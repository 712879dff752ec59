/*
 * Value holder for one call: its id, time, video and audio flags and VideoChatType, all set by the
 * constructor and read back through getters; it has no setters, so an instance does not change
 * after construction.
 */
package com.mideto.cmview.core;

public class CallInfo {

    private String callId;
    private long callTime;
    private boolean video;
    private boolean audio;
    private VideoChatType chatType;

    public CallInfo(String callId, long callTime, boolean video, boolean audio, VideoChatType chatType) {
        this.callId = callId;
        this.callTime = callTime;
        this.video = video;
        this.audio = audio;
        this.chatType = chatType;
    }

    public String getCallId() {
        return callId;
    }

    public long getCallTime() {
        return callTime;
    }

    public VideoChatType getChatType() {
        return chatType;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isAudio() {
        return audio;
    }
}
