/*
 * Turns the participant records passed to wrapParticipant into ParticipantInfo objects by copying
 * their fields a, b, c and d and parsing the user text for name, uuid, platform and waiting. The
 * id, role, user JSON and online flag come from that record, while self, host, speaker, audio,
 * video, sharing and hands start false and are changed only through their setters. Screens then
 * pass the objects in Bundles, where writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import owt.conference.d1;

/**
 * A conference participant as the screens show it: identity, the name and user JSON it joined
 * with, and its current flags (host, speaker, audio, video, sharing, hands, waiting, online).
 * Passed between screens in Bundles as a Parcelable.
 */
public class ParticipantInfo implements Parcelable {
    private String id;
    private String userName;
    private String terminalName;
    private String role;
    private String platform;
    /**
     * The participant's "user" JSON text as the media server holds it.
     */
    private String userJson;
    private boolean self;
    /**
     * Like the flags below it apart from waiting and online, this is never set by wrapParticipant,
     * so a freshly wrapped participant reads false here until a setter runs.
     */
    private boolean host;
    private boolean speaker;
    private boolean audio;
    private boolean video;
    private boolean sharing;
    private boolean hands;
    private boolean waiting;
    private boolean online;

    public ParticipantInfo() {
    }

    /**
     * Builds the info from a media-server participant: its id, role and online flag, and from its
     * "user" JSON the name, uuid (terminal name), platform and waiting flag. A user text that is
     * not JSON is taken as the name.
     */
    public static ParticipantInfo wrapParticipant(d1 participant) {
        ParticipantInfo info = new ParticipantInfo();
        info.id = participant.a;
        info.role = participant.b;
        info.userJson = participant.c;
        info.online = participant.d;
        // With null user text, name, terminalName and platform stay null and waiting stays false.
        if (participant.c != null) {
            try {
                // optString gives "" and optBoolean gives false for missing keys, so
                // {"name":"Ann"} yields userName "Ann", terminalName "", platform "" and waiting
                // false.
                JSONObject user = new JSONObject(participant.c);
                info.userName = user.optString("name");
                info.terminalName = user.optString("uuid");
                info.platform = user.optString("platform");
                info.waiting = user.optBoolean("waiting");
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so no field was set from the
                // JSON. Plain text such as "Ann" becomes the name, and terminalName and platform
                // stay null.
                info.userName = participant.c;
            }
        }
        return info;
    }

    /**
     * The result has one entry per input, in the same order. A null list throws
     * NullPointerException in the loop.
     */
    public static List<ParticipantInfo> wrapParticipantList(List<d1> participants) {
        List<ParticipantInfo> infos = new ArrayList<>();
        for (d1 participant : participants) {
            infos.add(wrapParticipant(participant));
        }
        return infos;
    }

    /** The name the chat's receiver list (an ArrayAdapter) shows. */
    @Override
    public String toString() {
        // This may be null when the user text was null, or "" when the JSON had no "name".
        return userName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getRole() {
        return role;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserJson() {
        return userJson;
    }

    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean getHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public boolean getSpeaker() {
        return speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    public boolean getAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean getVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean getSharing() {
        return sharing;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public boolean getHands() {
        return hands;
    }

    public void setHands(boolean hands) {
        this.hands = hands;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The strings go first, then the flags, one byte each; the Parcel constructor reads them back
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six strings are written first, then nine flags. Adding a field means writing it here and
        // reading it at the same position in the Parcel constructor; otherwise every later field
        // is read shifted.
        dest.writeString(this.id);
        dest.writeString(this.userName);
        dest.writeString(this.terminalName);
        dest.writeString(this.role);
        dest.writeString(this.platform);
        dest.writeString(this.userJson);
        // Each flag takes one byte, 1 or 0, and is read back as true when non-zero.
        dest.writeByte(this.self ? (byte) 1 : (byte) 0);
        dest.writeByte(this.host ? (byte) 1 : (byte) 0);
        dest.writeByte(this.speaker ? (byte) 1 : (byte) 0);
        dest.writeByte(this.audio ? (byte) 1 : (byte) 0);
        dest.writeByte(this.video ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sharing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hands ? (byte) 1 : (byte) 0);
        dest.writeByte(this.waiting ? (byte) 1 : (byte) 0);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
    }

    /**
     * The reads follow writeToParcel exactly: id, userName, terminalName, role, platform,
     * userJson, then self through online.
     */
    protected ParticipantInfo(Parcel in) {
        this.id = in.readString();
        this.userName = in.readString();
        this.terminalName = in.readString();
        this.role = in.readString();
        this.platform = in.readString();
        this.userJson = in.readString();
        this.self = in.readByte() != 0;
        this.host = in.readByte() != 0;
        this.speaker = in.readByte() != 0;
        this.audio = in.readByte() != 0;
        this.video = in.readByte() != 0;
        this.sharing = in.readByte() != 0;
        this.hands = in.readByte() != 0;
        this.waiting = in.readByte() != 0;
        this.online = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild ParticipantInfo objects from Bundles
     * and Parcels, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ParticipantInfo> CREATOR = new Parcelable.Creator<ParticipantInfo>() {
        @Override
        public ParticipantInfo createFromParcel(Parcel source) {
            return new ParticipantInfo(source);
        }

        @Override
        public ParticipantInfo[] newArray(int size) {
            return new ParticipantInfo[size];
        }
    };
}
