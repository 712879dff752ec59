/*
 * Holds one live event's record as plain fields with getters and setters, and flattens it to and
 * from an Android Parcel. writeToParcel writes every field in a fixed sequence, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in exactly that sequence. Text
 * values are Strings, flag-like and count values are ints, the start timestamp is a long, and
 * authorizedList is a list of Strings. Getters and setters only read and replace fields, with no
 * checks or conversions.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Instances are mutable and unsynchronized; any field can be null or zero unless a caller or the
 * parcel reader set it.
 */
public class LiveInfo implements Parcelable {
    /**
     * The lower-case createuserid, createtime, updateuserid, updatetime and tenant_id sit beside
     * the camel-case createUserId, createTime, updateUserId, updateTime and tenantId further down;
     * each spelling is a separate field with its own accessors and its own parcel slot, and
     * nothing copies one into the other.
     */
    private String createuserid;
    private String createtime;
    private String updateuserid;
    private String updatetime;
    /**
     * isactive, isdel, iscloud and switchIsactive are Strings, unlike the int isXxx fields below;
     * nothing in this class converts between the two forms.
     */
    private String isactive;
    private String isdel;
    private String tenant_id;
    private String iscloud;
    private String switchIsactive;
    private String id;
    private String subject;
    private String sponsor;
    /**
     * startTime is text and startTimeStamp is a separate long; neither is derived from the other,
     * so setting one leaves the other unchanged.
     */
    private String startTime;
    private long startTimeStamp;
    private String description;
    private String fkLiveType;
    /**
     * The isXxx int fields default to 0 on a new instance and are parceled as plain ints, so any
     * int value, not only 0 or 1, survives a round trip.
     */
    private int isLoginNeed;
    private int isLiveChat;
    private int isOnlineCount;
    private int isThumbsUp;
    private int isPreRegister;
    private int isSatisfaction;
    private String createTime;
    private String createUserId;
    private String createUserName;
    private String updateTime;
    private String updateUserId;
    private String updateUserName;
    private String url;
    private String tenantId;
    private String conferenceId;
    private String coverUrl;
    private int status;
    private int isWeChatShow;
    private int isBannerShow;
    /**
     * startTimeSearch and endTimeSearch are independent Strings; no method here validates or
     * orders them.
     */
    private String startTimeSearch;
    private String endTimeSearch;
    private String recordFilePath;
    private int watchCount;
    private int isRecordControl;
    private int isDefaultCover;
    private String topMessage;
    private int hasStream;
    private int isRecordPlay;
    private int isRecordReady;
    /**
     * Starts null and stays null until setAuthorizedList or the parcel constructor assigns it.
     */
    private List<String> authorizedList;
    /**
     * Returns the stored list itself, so changes made through it are seen by this object and by
     * any later writeToParcel.
     */
    public List<String> getAuthorizedList() {
        return authorizedList;
    }
    public String getConferenceId() {
        return this.conferenceId;
    }
    public String getCoverUrl() {
        return this.coverUrl;
    }
    public String getCreateTime() {
        return this.createTime;
    }
    public String getCreateUserId() {
        return this.createUserId;
    }
    public String getCreateUserName() {
        return this.createUserName;
    }
    public String getCreatetime() {
        return this.createtime;
    }
    public String getCreateuserid() {
        return this.createuserid;
    }
    public String getDescription() {
        return this.description;
    }
    public String getEndTimeSearch() {
        return this.endTimeSearch;
    }
    public String getFkLiveType() {
        return this.fkLiveType;
    }
    public int getHasStream() {
        return this.hasStream;
    }
    public String getId() {
        return this.id;
    }
    public int getIsBannerShow() {
        return this.isBannerShow;
    }
    public int getIsDefaultCover() {
        return this.isDefaultCover;
    }
    public int getIsLiveChat() {
        return this.isLiveChat;
    }
    public int getIsLoginNeed() {
        return this.isLoginNeed;
    }
    public int getIsOnlineCount() {
        return this.isOnlineCount;
    }
    public int getIsPreRegister() {
        return this.isPreRegister;
    }
    public int getIsRecordControl() {
        return this.isRecordControl;
    }
    public int getIsRecordPlay() {
        return this.isRecordPlay;
    }
    public int getIsRecordReady() {
        return this.isRecordReady;
    }
    public int getIsSatisfaction() {
        return this.isSatisfaction;
    }
    public int getIsThumbsUp() {
        return this.isThumbsUp;
    }
    public int getIsWeChatShow() {
        return this.isWeChatShow;
    }
    public String getIsactive() {
        return this.isactive;
    }
    public String getIscloud() {
        return this.iscloud;
    }
    public String getIsdel() {
        return this.isdel;
    }
    public String getRecordFilePath() {
        return this.recordFilePath;
    }
    public String getSponsor() {
        return this.sponsor;
    }
    public String getStartTime() {
        return this.startTime;
    }
    public String getStartTimeSearch() {
        return this.startTimeSearch;
    }
    public long getStartTimeStamp() {
        return this.startTimeStamp;
    }
    public int getStatus() {
        return this.status;
    }
    public String getSubject() {
        return this.subject;
    }
    public String getSwitchIsactive() {
        return this.switchIsactive;
    }
    public String getTenantId() {
        return this.tenantId;
    }
    public String getTenant_id() {
        return this.tenant_id;
    }
    public String getTopMessage() {
        return this.topMessage;
    }
    public String getUpdateTime() {
        return this.updateTime;
    }
    public String getUpdateUserId() {
        return this.updateUserId;
    }
    public String getUpdateUserName() {
        return this.updateUserName;
    }
    public String getUpdatetime() {
        return this.updatetime;
    }
    public String getUpdateuserid() {
        return this.updateuserid;
    }
    public String getUrl() {
        return this.url;
    }
    public int getWatchCount() {
        return this.watchCount;
    }
    /**
     * Keeps the caller's list reference without copying, so later edits to that list show through
     * this object.
     */
    public void setAuthorizedList(List<String> authorizedList) {
        this.authorizedList = authorizedList;
    }
    
    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }
    
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    
    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }
    
    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
    
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    
    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setEndTimeSearch(String endTimeSearch) {
        this.endTimeSearch = endTimeSearch;
    }
    
    public void setFkLiveType(String fkLiveType) {
        this.fkLiveType = fkLiveType;
    }
    
    public void setHasStream(int hasStream) {
        this.hasStream = hasStream;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setIsBannerShow(int isBannerShow) {
        this.isBannerShow = isBannerShow;
    }
    
    public void setIsDefaultCover(int isDefaultCover) {
        this.isDefaultCover = isDefaultCover;
    }
    
    public void setIsLiveChat(int isLiveChat) {
        this.isLiveChat = isLiveChat;
    }
    
    public void setIsLoginNeed(int isLoginNeed) {
        this.isLoginNeed = isLoginNeed;
    }
    
    public void setIsOnlineCount(int isOnlineCount) {
        this.isOnlineCount = isOnlineCount;
    }
    
    public void setIsPreRegister(int isPreRegister) {
        this.isPreRegister = isPreRegister;
    }
    
    public void setIsRecordControl(int isRecordControl) {
        this.isRecordControl = isRecordControl;
    }
    
    public void setIsRecordPlay(int isRecordPlay) {
        this.isRecordPlay = isRecordPlay;
    }
    
    public void setIsRecordReady(int isRecordReady) {
        this.isRecordReady = isRecordReady;
    }
    
    public void setIsSatisfaction(int isSatisfaction) {
        this.isSatisfaction = isSatisfaction;
    }
    
    public void setIsThumbsUp(int isThumbsUp) {
        this.isThumbsUp = isThumbsUp;
    }
    
    public void setIsWeChatShow(int isWeChatShow) {
        this.isWeChatShow = isWeChatShow;
    }
    
    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }
    
    public void setIscloud(String iscloud) {
        this.iscloud = iscloud;
    }
    
    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }
    
    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }
    
    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }
    
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    
    public void setStartTimeSearch(String startTimeSearch) {
        this.startTimeSearch = startTimeSearch;
    }
    
    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    public void setSwitchIsactive(String switchIsactive) {
        this.switchIsactive = switchIsactive;
    }
    
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    
    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }
    
    public void setTopMessage(String topMessage) {
        this.topMessage = topMessage;
    }
    
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
    
    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }
    
    public void setUpdateUserName(String updateUserName) {
        this.updateUserName = updateUserName;
    }
    
    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
    
    public void setUpdateuserid(String updateuserid) {
        this.updateuserid = updateuserid;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }
    
    /**
     * Leaves every String and the list null and every number 0; fields are filled through setters
     * afterwards.
     */
    public LiveInfo() {
        
    }
    
    /**
     * A Parcel carries no field names, only values in write order, so this sequence is the format:
     * each write must match the read at the same position in LiveInfo(Parcel), in order and in
     * type. For example, adding a writeString after description without a matching read would hand
     * that value to fkLiveType and shift every later field, so the int reads would start on a
     * string's bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createuserid);
        dest.writeString(this.createtime);
        dest.writeString(this.updateuserid);
        dest.writeString(this.updatetime);
        dest.writeString(this.isactive);
        dest.writeString(this.isdel);
        dest.writeString(this.tenant_id);
        dest.writeString(this.iscloud);
        dest.writeString(this.switchIsactive);
        dest.writeString(this.id);
        dest.writeString(this.subject);
        dest.writeString(this.sponsor);
        dest.writeString(this.startTime);
        // The only long in the sequence; it must stay paired with readLong, since reading it with
        // readInt would consume half its bytes and misalign every field after it.
        dest.writeLong(this.startTimeStamp);
        dest.writeString(this.description);
        dest.writeString(this.fkLiveType);
        dest.writeInt(this.isLoginNeed);
        dest.writeInt(this.isLiveChat);
        dest.writeInt(this.isOnlineCount);
        dest.writeInt(this.isThumbsUp);
        dest.writeInt(this.isPreRegister);
        dest.writeInt(this.isSatisfaction);
        dest.writeString(this.createTime);
        dest.writeString(this.createUserId);
        dest.writeString(this.createUserName);
        dest.writeString(this.updateTime);
        dest.writeString(this.updateUserId);
        dest.writeString(this.updateUserName);
        dest.writeString(this.url);
        dest.writeString(this.tenantId);
        dest.writeString(this.conferenceId);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.status);
        dest.writeInt(this.isWeChatShow);
        dest.writeInt(this.isBannerShow);
        dest.writeString(this.startTimeSearch);
        dest.writeString(this.endTimeSearch);
        dest.writeString(this.recordFilePath);
        dest.writeInt(this.watchCount);
        dest.writeInt(this.isRecordControl);
        dest.writeInt(this.isDefaultCover);
        dest.writeString(this.topMessage);
        dest.writeInt(this.hasStream);
        dest.writeInt(this.isRecordPlay);
        dest.writeInt(this.isRecordReady);
        // Written last; a null list is written as a length of -1, and a non-null one as its count
        // followed by each element.
        dest.writeStringList(this.authorizedList);
    }
    
    /**
     * Mirrors writeToParcel with one read per write in the same order; each call advances the
     * Parcel's read position, so the parcel must be positioned at the start of this object's data,
     * as CREATOR arranges.
     */
    protected LiveInfo(Parcel in) {
        this.createuserid = in.readString();
        this.createtime = in.readString();
        this.updateuserid = in.readString();
        this.updatetime = in.readString();
        this.isactive = in.readString();
        this.isdel = in.readString();
        this.tenant_id = in.readString();
        this.iscloud = in.readString();
        this.switchIsactive = in.readString();
        this.id = in.readString();
        this.subject = in.readString();
        this.sponsor = in.readString();
        this.startTime = in.readString();
        // readLong here matches the single writeLong and sits between the startTime and
        // description reads exactly as they were written.
        this.startTimeStamp = in.readLong();
        this.description = in.readString();
        this.fkLiveType = in.readString();
        this.isLoginNeed = in.readInt();
        this.isLiveChat = in.readInt();
        this.isOnlineCount = in.readInt();
        this.isThumbsUp = in.readInt();
        this.isPreRegister = in.readInt();
        this.isSatisfaction = in.readInt();
        this.createTime = in.readString();
        this.createUserId = in.readString();
        this.createUserName = in.readString();
        this.updateTime = in.readString();
        this.updateUserId = in.readString();
        this.updateUserName = in.readString();
        this.url = in.readString();
        this.tenantId = in.readString();
        this.conferenceId = in.readString();
        this.coverUrl = in.readString();
        this.status = in.readInt();
        this.isWeChatShow = in.readInt();
        this.isBannerShow = in.readInt();
        this.startTimeSearch = in.readString();
        this.endTimeSearch = in.readString();
        this.recordFilePath = in.readString();
        this.watchCount = in.readInt();
        this.isRecordControl = in.readInt();
        this.isDefaultCover = in.readInt();
        this.topMessage = in.readString();
        this.hasStream = in.readInt();
        this.isRecordPlay = in.readInt();
        this.isRecordReady = in.readInt();
        // createStringArrayList returns null when -1 was written, and otherwise a fresh ArrayList,
        // so the rebuilt object never shares a list with the original.
        this.authorizedList = in.createStringArrayList();
    }
    
    /**
     * Android finds this public static final field by the name CREATOR when unparceling LiveInfo,
     * so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<LiveInfo> CREATOR = new Parcelable.Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel source) {
            return new LiveInfo(source);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
    
    /**
     * 0 marks that no file descriptors are part of the flattened content.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
