/*
 * Holds one conference's booking, schedule, room, media-control and join details as a plain data
 * object that can be filled from JSON and passed between Android components as a Parcel. JSON keys
 * map to field names, with @SerializedName giving alternate keys for id, confNum,
 * allConferenceType and participants and a fixed key for tenantId. writeToParcel and the Parcel
 * constructor write and read the same fields in one fixed order. The nested LifcyleData, Data,
 * Conferences and SubConf classes follow the same pattern for their own fields. toString renders
 * the whole object as JSON through JsonUtils.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import api.model.UserInvite;

import com.mideto.base.json.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Parcelable by hand, so every field added here needs a matching write in writeToParcel
 * and a matching read in the Parcel constructor at the same position; otherwise every later field
 * is read from the wrong bytes.
 */
public class ConfInfo implements Parcelable {
    /**
     * When parsing, either the key "id" or "confId" fills this field; when writing JSON, only "id"
     * is used.
     */
    @SerializedName(alternate = {"confId"}, value = "id")
    private String id;
    /**
     * startTime, realStartTime, endTime and realEndTime are plain longs that this class never
     * converts; the parcel carries them in exactly this order.
     */
    private long startTime;
    private long realStartTime;
    private long endTime;
    private long realEndTime;
    /**
     * Parsed from "confNum" or "number"; serialized as "confNum".
     */
    @SerializedName(alternate = {"number"}, value = "confNum")
    private String confNum;
    private String description;
    private int status;
    private String cloudRoomId;
    private String cloudRoomName;
    private String cloudRoomType;
    private int lifecycle;
    private int prepareMin;
    private int prepareSecond;
    private String bookingUserId;
    private String bookingUserName;
    private String hostMail;
    private String speaker;
    private String scene;
    private LifcyleData lifcyleData;
    /**
     * Typed as ArrayList, which matches what createStringArrayList returns in the Parcel
     * constructor; a null value is still null after a parcel round trip.
     */
    private ArrayList<String> hands; //举手的人
    private boolean needWaterMark; //是否需要水印
    private boolean needLogin; //会议是否需要鉴权才可进入
    private boolean designatedParticipants; //是否受控会议
    private boolean joinAudioMuteOverride; //进会静音
    private boolean joinVideoMuteOverride; //进会关闭视频
    private boolean vmsForceRxAudioMute; //静音所有与会人员
    private String vmsForceRxAudioMuteMsg;
    private String shareStream; //共享内容
    private String shareStreamMsg;
    private boolean record;
    private boolean live;
    private boolean recording;
    private boolean living;
    private boolean confTalk;
    private int confTalkLength;
    private boolean confTalkEnable;
    private boolean joinWaitingRoom;
    private int confType;
    /**
     * Parsed from "allConferenceType" or "all_conference_type"; through the setter it changes only
     * when the new value is non-empty.
     */
    @SerializedName(alternate = {"all_conference_type"}, value = "allConferenceType")
    private String allConferenceType;
    private String pin;
    private String emeeing_joinurl;//入会url
    private String liveUrl;
    private String fkTemplateConfig;
    private String parametersConfig; //会议附加信息
    private String remoteIp;
    /**
     * Only the key "tenant_id" maps to this field, so a JSON key spelled "tenantId" is not picked
     * up.
     */
    @SerializedName(value = "tenant_id")
    private String tenantId; //租户ID

    /**
     * Both auth-type fields start at 1 for objects made with the no-arg constructor. Gson uses an
     * available no-arg constructor, so JSON without these keys leaves them at 1. The Parcel
     * constructor always overwrites them with the stored values.
     */
    private int joinConfAuthType = 1;
    private int joinLiveAuthType = 1;
    /**
     * After a parcel round trip this holds an ArrayList, or null if it was null when written.
     */
    private List<String> terminalList;
    //参会人
    @SerializedName(alternate = {"bookingParticipants"}, value = "participants")
    private List<UserInvite> participants;
    //并行会议
    private List<SubConf> subConferenceList;

    /**
     * Leaves every field at its Java default except the two auth types, which start at 1.
     */
    public ConfInfo() {
    }

    /**
     * Never returns null. When nothing is stored it returns a new empty list that is not kept, so
     * adding to that list leaves this object unchanged. Otherwise it returns the stored list
     * itself, so edits to it do change this object.
     */
    public List<SubConf> getSubConferenceList() {
        if (subConferenceList == null) {
            return new ArrayList<>();
        }
        return subConferenceList;
    }

    public void setSubConferenceList(List<SubConf> subConferenceList) {
        // Null or empty input is ignored, so this setter cannot clear an existing list. For
        // example, passing an empty list while two SubConf entries are stored keeps both entries.
        if (subConferenceList != null && !subConferenceList.isEmpty()) {
            this.subConferenceList = subConferenceList;
        }
    }

    /**
     * Unlike getSubConferenceList, this returns null when no participants were parsed, set or
     * unparcelled.
     */
    public List<UserInvite> getParticipants() {
        return participants;
    }

    public void setParticipants(List<UserInvite> participants) {
        this.participants = participants;
    }

    public String getAllConferenceType() {
        return allConferenceType;
    }

    /**
     * 只有不为空的时候才设置,否则会覆盖原有量
     */
    public void setAllConferenceType(String allConferenceType) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither value resets the stored
        // one through this method.
        if (!TextUtils.isEmpty(allConferenceType)) {
            this.allConferenceType = allConferenceType;
        }
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        this.realStartTime = realStartTime;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        this.realEndTime = realEndTime;
    }

    public int getJoinConfAuthType() {
        return joinConfAuthType;
    }

    public void setJoinConfAuthType(int joinConfAuthType) {
        this.joinConfAuthType = joinConfAuthType;
    }

    public int getJoinLiveAuthType() {
        return joinLiveAuthType;
    }

    public void setJoinLiveAuthType(int joinLiveAuthType) {
        this.joinLiveAuthType = joinLiveAuthType;
    }

    public int getConfType() {
        return confType;
    }

    public void setConfType(int confType) {
        this.confType = confType;
    }

    public String getFkTemplateConfig() {
        return fkTemplateConfig;
    }

    public void setFkTemplateConfig(String fkTemplateConfig) {
        this.fkTemplateConfig = fkTemplateConfig;
    }

    public String getParametersConfig() {
        return parametersConfig;
    }

    public void setParametersConfig(String parametersConfig) {
        this.parametersConfig = parametersConfig;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public boolean isJoinWaitingRoom() {
        return joinWaitingRoom;
    }

    public void setJoinWaitingRoom(boolean joinWaitingRoom) {
        this.joinWaitingRoom = joinWaitingRoom;
    }

    public boolean isConfTalkEnable() {
        return confTalkEnable;
    }

    public void setConfTalkEnable(boolean confTalkEnable) {
        this.confTalkEnable = confTalkEnable;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public boolean isLiving() {
        return living;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setEmeeing_joinurl(String emeeing_joinurl) {
        this.emeeing_joinurl = emeeing_joinurl;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setLifcyleData(LifcyleData lifcyleData) {
        this.lifcyleData = lifcyleData;
    }

    public LifcyleData getLifcyleData() {
        return lifcyleData;
    }

    public boolean isNeedWaterMark() {
        return needWaterMark;
    }

    public void setNeedWaterMark(boolean needWaterMark) {
        this.needWaterMark = needWaterMark;
    }

    public boolean isVmsForceRxAudioMute() {
        return vmsForceRxAudioMute;
    }

    public void setVmsForceRxAudioMute(boolean vmsForceRxAudioMute) {
        this.vmsForceRxAudioMute = vmsForceRxAudioMute;
    }

    public String getVmsForceRxAudioMuteMsg() {
        return vmsForceRxAudioMuteMsg;
    }

    public void setVmsForceRxAudioMuteMsg(String vmsForceRxAudioMuteMsg) {
        this.vmsForceRxAudioMuteMsg = vmsForceRxAudioMuteMsg;
    }

    public String getShareStream() {
        return shareStream;
    }

    public void setShareStream(String shareStream) {
        this.shareStream = shareStream;
    }

    public String getShareStreamMsg() {
        return shareStreamMsg;
    }

    public void setShareStreamMsg(String shareStreamMsg) {
        this.shareStreamMsg = shareStreamMsg;
    }

    public boolean isJoinVideoMuteOverride() {
        return joinVideoMuteOverride;
    }

    public void setJoinVideoMuteOverride(boolean joinVideoMuteOverride) {
        this.joinVideoMuteOverride = joinVideoMuteOverride;
    }

    public boolean isJoinAudioMuteOverride() {
        return joinAudioMuteOverride;
    }

    public void setJoinAudioMuteOverride(boolean joinAudioMuteOverride) {
        this.joinAudioMuteOverride = joinAudioMuteOverride;
    }

    public List<String> getTerminalList() {
        return terminalList;
    }

    public void setTerminalList(List<String> terminalList) {
        this.terminalList = terminalList;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public String getEmeeing_joinurl() {
        return emeeing_joinurl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setHostMail(String hostMail) {
        this.hostMail = hostMail;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getHostMail() {
        return hostMail;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setDesignatedParticipants(boolean designatedParticipants) {
        this.designatedParticipants = designatedParticipants;
    }

    public boolean isDesignatedParticipants() {
        return designatedParticipants;
    }

    /**
     * Stores the given list itself without copying it, so later changes the caller makes show up
     * here and in the next parcel written.
     */
    public void setHands(ArrayList<String> hands) {
        this.hands = hands;
    }

    public ArrayList<String> getHands() {
        return hands;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getConfNum() {
        return confNum;
    }

    public void setConfNum(String confNum) {
        this.confNum = confNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCloudRoomId() {
        return cloudRoomId;
    }

    public void setCloudRoomId(String cloudRoomId) {
        this.cloudRoomId = cloudRoomId;
    }

    public String getCloudRoomName() {
        return cloudRoomName;
    }

    public void setCloudRoomName(String cloudRoomName) {
        this.cloudRoomName = cloudRoomName;
    }

    public String getCloudRoomType() {
        return cloudRoomType;
    }

    public void setCloudRoomType(String cloudRoomType) {
        this.cloudRoomType = cloudRoomType;
    }

    public int getPrepareMin() {
        return prepareMin;
    }

    public void setPrepareMin(int prepareMin) {
        this.prepareMin = prepareMin;
    }

    public int getPrepareSecond() {
        return prepareSecond;
    }

    public void setPrepareSecond(int prepareSecond) {
        this.prepareSecond = prepareSecond;
    }

    public String getBookingUserId() {
        return bookingUserId;
    }

    public void setBookingUserId(String bookingUserId) {
        this.bookingUserId = bookingUserId;
    }

    public String getBookingUserName() {
        return bookingUserName;
    }

    public void setBookingUserName(String bookingUserName) {
        this.bookingUserName = bookingUserName;
    }

    public boolean isConfTalk() {
        return confTalk;
    }

    public void setConfTalk(boolean confTalk) {
        this.confTalk = confTalk;
    }

    public int getConfTalkLength() {
        return confTalkLength;
    }

    public void setConfTalkLength(int confTalkLength) {
        this.confTalkLength = confTalkLength;
    }

    @Override
    public String toString() {
        // Builds its text with JsonUtils.toJson on the whole object, so the output follows that
        // utility's JSON rules rather than a hand-written field list.
        return JsonUtils.toJson(this);
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR to rebuild a ConfInfo.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<ConfInfo> CREATOR = new Parcelable.Creator<ConfInfo>() {
        @Override
        public ConfInfo createFromParcel(Parcel source) {
            return new ConfInfo(source);
        }

        @Override
        public ConfInfo[] newArray(int size) {
            return new ConfInfo[size];
        }
    };

    /**
     * Returns 0 because none of the fields written to the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor reads back one for one.
     * Changing the type or position of any write here requires the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.startTime);
        dest.writeLong(this.realStartTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.realEndTime);
        dest.writeString(this.confNum);
        dest.writeString(this.description);
        dest.writeInt(this.status);
        dest.writeString(this.cloudRoomId);
        dest.writeString(this.cloudRoomName);
        dest.writeString(this.cloudRoomType);
        dest.writeInt(this.lifecycle);
        dest.writeInt(this.prepareMin);
        dest.writeInt(this.prepareSecond);
        dest.writeString(this.bookingUserId);
        dest.writeString(this.bookingUserName);
        dest.writeString(this.hostMail);
        dest.writeString(this.speaker);
        dest.writeString(this.scene);
        // writeParcelable records the class name before the contents, so a null lifcyleData is
        // written too and comes back as null; flags are passed through unchanged.
        dest.writeParcelable(this.lifcyleData, flags);
        // writeStringList writes a length of -1 for a null list, which createStringArrayList turns
        // back into null.
        dest.writeStringList(this.hands);
        // Each boolean takes one byte: true becomes 1 and false becomes 0. For example, needLogin
        // true goes out as 1 and is read back as true because 1 != 0.
        dest.writeByte((byte) (this.needWaterMark ? 1 : 0));
        dest.writeByte((byte) (this.needLogin ? 1 : 0));
        dest.writeByte((byte) (this.designatedParticipants ? 1 : 0));
        dest.writeByte((byte) (this.joinAudioMuteOverride ? 1 : 0));
        dest.writeByte((byte) (this.joinVideoMuteOverride ? 1 : 0));
        dest.writeByte((byte) (this.vmsForceRxAudioMute ? 1 : 0));
        dest.writeString(this.vmsForceRxAudioMuteMsg);
        dest.writeString(this.shareStream);
        dest.writeString(this.shareStreamMsg);
        dest.writeByte((byte) (this.record ? 1 : 0));
        dest.writeByte((byte) (this.live ? 1 : 0));
        dest.writeByte((byte) (this.recording ? 1 : 0));
        dest.writeByte((byte) (this.living ? 1 : 0));
        dest.writeByte((byte) (this.confTalk ? 1 : 0));
        // confTalkLength sits between the confTalk and confTalkEnable bytes, and the reader must
        // keep it in that same position.
        dest.writeInt(this.confTalkLength);
        dest.writeByte((byte) (this.confTalkEnable ? 1 : 0));
        dest.writeByte((byte) (this.joinWaitingRoom ? 1 : 0));
        dest.writeInt(this.confType);
        dest.writeString(this.allConferenceType);
        dest.writeString(this.pin);
        dest.writeString(this.emeeing_joinurl);
        dest.writeString(this.liveUrl);
        dest.writeString(this.fkTemplateConfig);
        dest.writeString(this.parametersConfig);
        dest.writeString(this.remoteIp);
        dest.writeString(this.tenantId);
        dest.writeInt(this.joinConfAuthType);
        dest.writeInt(this.joinLiveAuthType);
        // The last three entries are variable-length lists, so nothing can be appended safely
        // after them unless the reader appends the same read in the same place.
        dest.writeStringList(this.terminalList);
        // writeTypedList writes the list size and then, for each element, a marker followed by
        // that element's own writeToParcel. The reader must use the matching CREATOR for each
        // list.
        dest.writeTypedList(this.participants);
        dest.writeTypedList(this.subConferenceList);
    }

    /**
     * Used by CREATOR.createFromParcel. Each read mirrors a write in writeToParcel in type and
     * order; for example, the four longs after id come back as startTime, realStartTime, endTime
     * and realEndTime.
     */
    protected ConfInfo(Parcel in) {
        this.id = in.readString();
        this.startTime = in.readLong();
        this.realStartTime = in.readLong();
        this.endTime = in.readLong();
        this.realEndTime = in.readLong();
        this.confNum = in.readString();
        this.description = in.readString();
        this.status = in.readInt();
        this.cloudRoomId = in.readString();
        this.cloudRoomName = in.readString();
        this.cloudRoomType = in.readString();
        this.lifecycle = in.readInt();
        this.prepareMin = in.readInt();
        this.prepareSecond = in.readInt();
        this.bookingUserId = in.readString();
        this.bookingUserName = in.readString();
        this.hostMail = in.readString();
        this.speaker = in.readString();
        this.scene = in.readString();
        // readParcelable resolves the class name stored by writeParcelable through the given
        // loader, here the one that loaded LifcyleData.
        this.lifcyleData = in.readParcelable(LifcyleData.class.getClassLoader());
        this.hands = in.createStringArrayList();
        // Any non-zero byte is read as true, so the 1 written for true restores the value exactly.
        this.needWaterMark = in.readByte() != 0;
        this.needLogin = in.readByte() != 0;
        this.designatedParticipants = in.readByte() != 0;
        this.joinAudioMuteOverride = in.readByte() != 0;
        this.joinVideoMuteOverride = in.readByte() != 0;
        this.vmsForceRxAudioMute = in.readByte() != 0;
        this.vmsForceRxAudioMuteMsg = in.readString();
        this.shareStream = in.readString();
        this.shareStreamMsg = in.readString();
        this.record = in.readByte() != 0;
        this.live = in.readByte() != 0;
        this.recording = in.readByte() != 0;
        this.living = in.readByte() != 0;
        this.confTalk = in.readByte() != 0;
        this.confTalkLength = in.readInt();
        this.confTalkEnable = in.readByte() != 0;
        this.joinWaitingRoom = in.readByte() != 0;
        this.confType = in.readInt();
        this.allConferenceType = in.readString();
        this.pin = in.readString();
        this.emeeing_joinurl = in.readString();
        this.liveUrl = in.readString();
        this.fkTemplateConfig = in.readString();
        this.parametersConfig = in.readString();
        this.remoteIp = in.readString();
        this.tenantId = in.readString();
        this.joinConfAuthType = in.readInt();
        this.joinLiveAuthType = in.readInt();
        this.terminalList = in.createStringArrayList();
        // createTypedArrayList returns null for a list written as null, so participants and
        // subConferenceList can be null after unparcelling; getSubConferenceList still returns an
        // empty list in that case.
        this.participants = in.createTypedArrayList(UserInvite.CREATOR);
        this.subConferenceList = in.createTypedArrayList(SubConf.CREATOR);
    }


    /**
     * Nested Parcelable holding a code, a message and a list of Data entries. It declares only a
     * Parcel constructor, and ConfInfo stores it through writeParcelable and readParcelable.
     */
    public static class LifcyleData implements Parcelable {

        private int code;
        private String message;
        private List<Data> data;

        /**
         * Reads code, message and data in the same order that writeToParcel writes them.
         */
        protected LifcyleData(Parcel in) {
            this.code = in.readInt();
            this.message = in.readString();
            this.data = in.createTypedArrayList(Data.CREATOR);
        }

        /**
         * readParcelable in ConfInfo's Parcel constructor uses this CREATOR to rebuild the nested
         * object.
         */
        public static final Creator<LifcyleData> CREATOR = new Creator<LifcyleData>() {
            @Override
            public LifcyleData createFromParcel(Parcel in) {
                return new LifcyleData(in);
            }

            @Override
            public LifcyleData[] newArray(int size) {
                return new LifcyleData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order must match the Parcel constructor: int code, string message, then the Data
         * list through writeTypedList.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.code);
            dest.writeString(this.message);
            dest.writeTypedList(this.data);
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<Data> getData() {
            return data;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }

        /**
         * One LifcyleData entry with an id, a name, a busy value kept as a string, and its own
         * Conferences list, parcelled in that order.
         */
        public static class Data implements Parcelable {

            private String id;
            private String name;
            private String busy;
            private List<Conferences> conferences;

            /**
             * Mirrors writeToParcel: id, name and busy as strings, then the typed Conferences
             * list.
             */
            protected Data(Parcel in) {
                this.id = in.readString();
                this.name = in.readString();
                this.busy = in.readString();
                this.conferences = in.createTypedArrayList(Conferences.CREATOR);
            }

            /**
             * LifcyleData's Parcel constructor passes this CREATOR to createTypedArrayList to
             * rebuild its data list.
             */
            public static final Creator<Data> CREATOR = new Creator<Data>() {
                @Override
                public Data createFromParcel(Parcel in) {
                    return new Data(in);
                }

                @Override
                public Data[] newArray(int size) {
                    return new Data[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // A null conferences list is written by writeTypedList as a length of -1 and comes
                // back as null.
                dest.writeString(this.id);
                dest.writeString(this.name);
                dest.writeString(this.busy);
                dest.writeTypedList(this.conferences);
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getBusy() {
                return busy;
            }

            public void setBusy(String busy) {
                this.busy = busy;
            }

            public List<Conferences> getConferences() {
                return conferences;
            }

            public void setConferences(List<Conferences> conferences) {
                this.conferences = conferences;
            }

            /**
             * Declares no fields: writeToParcel writes nothing and the Parcel constructor reads
             * nothing, so the two stay in step. A typed list of these still records its size and a
             * per-item marker, so the list keeps its length across a round trip.
             */
            public static class Conferences implements Parcelable {


                protected Conferences(Parcel in) {
                }

                /**
                 * Data's Parcel constructor passes this CREATOR to createTypedArrayList when
                 * reading its conferences list.
                 */
                public static final Creator<Conferences> CREATOR = new Creator<Conferences>() {
                    @Override
                    public Conferences createFromParcel(Parcel in) {
                        return new Conferences(in);
                    }

                    @Override
                    public Conferences[] newArray(int size) {
                        return new Conferences[size];
                    }
                };

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Writes no bytes. A field added to this class needs a write here and a read in
                 * the constructor at the same position.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }
            }
        }
    }



    /**
     * One sub-conference entry holding its type, config template id, config, meeting code and join
     * URL as strings. The field names, some of them underscored, are the JSON keys matched by
     * default, while the getters and setters use camel-case names.
     */
    public static class SubConf implements Parcelable {

        private String sub_conference_type;
        private String subConfConfigTemplateId;
        private String subConfConfig;
        private String meeting_code;
        private String join_url;

        /**
         * Reads the five strings in the same order that writeToParcel writes them.
         */
        protected SubConf(Parcel in) {
            this.sub_conference_type = in.readString();
            this.subConfConfigTemplateId = in.readString();
            this.subConfConfig = in.readString();
            this.meeting_code = in.readString();
            this.join_url = in.readString();
        }

        /**
         * ConfInfo's Parcel constructor passes this CREATOR to createTypedArrayList to rebuild
         * subConferenceList.
         */
        public static final Creator<SubConf> CREATOR = new Creator<SubConf>() {
            @Override
            public SubConf createFromParcel(Parcel in) {
                return new SubConf(in);
            }

            @Override
            public SubConf[] newArray(int size) {
                return new SubConf[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.sub_conference_type);
            dest.writeString(this.subConfConfigTemplateId);
            dest.writeString(this.subConfConfig);
            dest.writeString(this.meeting_code);
            dest.writeString(this.join_url);
        }

        /**
         * The accessor names differ from the field names, so JSON keys follow the fields
         * (sub_conference_type, meeting_code, join_url), not these methods.
         */
        public String getSubConferenceType() {
            return sub_conference_type;
        }

        public void setSubConferenceType(String sub_conference_type) {
            this.sub_conference_type = sub_conference_type;
        }

        public String getSubConfConfigTemplateId() {
            return subConfConfigTemplateId;
        }

        public void setSubConfConfigTemplateId(String subConfConfigTemplateId) {
            this.subConfConfigTemplateId = subConfConfigTemplateId;
        }

        public String getSubConfConfig() {
            return subConfConfig;
        }

        public void setSubConfConfig(String subConfConfig) {
            this.subConfConfig = subConfConfig;
        }

        public String getMeetingCode() {
            return meeting_code;
        }

        public void setMeetingCode(String meeting_code) {
            this.meeting_code = meeting_code;
        }

        public String getJoinUrl() {
            return join_url;
        }

        public void setJoinUrl(String url) {
            this.join_url = url;
        }
    }
}
