package com.alvoria.phone.model;

import com.mideto.cmview.core.VideoChatType;

/**
 * Posted (sticky) to the screen-sharing overlay when a meeting screen goes to the background or
 * comes back: the label to show, the meeting timer's base, whether the meeting or the sharing is
 * running in the background, and which kind of meeting screen to return to.
 */
public class MeetingBackgroundModel {
    private String label;
    private long time;
    private boolean meetingBackground;
    private boolean sharingBackground;
    private VideoChatType videoChatType;

    public MeetingBackgroundModel(String label, long time, boolean meetingBackground,
                                  boolean sharingBackground, VideoChatType videoChatType) {
        this.label = label;
        this.time = time;
        this.meetingBackground = meetingBackground;
        this.sharingBackground = sharingBackground;
        this.videoChatType = videoChatType;
    }

    public String getLabel() {
        return label;
    }

    public long getTime() {
        return time;
    }

    public boolean isMeetingBackground() {
        return meetingBackground;
    }

    public boolean isSharingBackground() {
        return sharingBackground;
    }

    public VideoChatType getVideoChatType() {
        return videoChatType;
    }
}
