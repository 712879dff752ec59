/*
 * Describes one conference invitation or booking as a flat bag of properties: timing strings, the
 * booking user, room and conference identifiers, participants, live-stream and recording details,
 * help and support texts, and periodic scheduling values. Each field has a plain getter and setter
 * with no checks or conversions, so values are stored exactly as given. The nested BookingUser
 * holds the booker's identity strings. Lists are kept by reference, so a caller that changes a
 * list after setting it also changes what this model returns.
 */
package com.alvoria.phone.model;

import api.model.UserInvite;

import java.util.List;

public class ConfInviteModel {
    /**
     * Times and duration are plain strings; nothing here parses or checks them, so any format the
     * producer uses passes through unchanged.
     */
    private String bookingTime;
    private String duration;
    private String endTime;
    private String startTime;

    /**
     * Null until setBookingUser is called; nothing here creates a default user.
     */
    private BookingUser bookingUser;
    /**
     * confId and confNumber are separate strings; nothing here ties one to the other.
     */
    private String confId;
    private String cloudRoomName;
    /**
     * A numeric code with no named constants here; as a primitive it defaults to 0, so an unset
     * value reads the same as a code of 0.
     */
    private int cloudRoomType;
    private String confName;
    private String confNumber;
    /**
     * confType follows the same rule and reads 0 when never set.
     */
    private int confType;
    private String tenantId;
    /**
     * The participant invites as given by the caller; null when unset rather than empty.
     */
    private List<UserInvite> participants;
    /**
     * The wildcard element type means readers get Object elements and must cast to whatever type
     * was stored.
     */
    private List<?> roomList;
    /**
     * The boolean record and the String recording are separate fields with their own accessors and
     * are not kept in sync.
     */
    private boolean record;

    /**
     * As with the other int codes, 0 is both the default and a possible real value.
     */
    private int noticeType;
    private int periodicType;
    /**
     * No range check, so any int, negative included, is stored.
     */
    private int last;
    /**
     * orgList is one string, not a list, unlike userList below.
     */
    private String orgList;
    private String orid;
    private String userType;
    private String liveNumber;                       // 直播号码
    /**
     * Held as plain text and returned as is by getConfPassword.
     */
    private String confPassword;
    private String supportContent;
    /**
     * The English texts are separate fields; no fallback between the localized and English
     * versions happens here.
     */
    private String supportContentEn;
    private String subSupportContent;
    private String helpContent;
    private String helpContentEn;
    private String liveURL;
    /**
     * Kept apart from liveURL; setting one never changes the other.
     */
    private String liveURL_local;
    private String qrcodeurl;
    /**
     * live and living are two independent flags; neither setter touches the other.
     */
    private boolean live;
    private boolean living;
    private String joinUrl;
    /**
     * An int code with no mapping here; 0 when unset.
     */
    private int status;
    private List<String> userList;
    /**
     * periodicString is a list and periodicStringStr a single string; nothing here derives one
     * from the other, so both must be set if both are read.
     */
    private List<String> periodicString;
    private String periodicStringStr;
    private String filepath;
    private String recording;

    public String getBookingTime() {
        return bookingTime;
    }

    public BookingUser getBookingUser() {
        return bookingUser;
    }

    public String getCloudRoomName() {
        return cloudRoomName;
    }

    public int getCloudRoomType() {
        return cloudRoomType;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfName() {
        return confName;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public String getConfPassword() {
        return confPassword;
    }

    public int getConfType() {
        return confType;
    }

    public String getDuration() {
        return duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getHelpContent() {
        return helpContent;
    }

    public String getHelpContentEn() {
        return helpContentEn;
    }

    public String getJoinUrl() {
        return joinUrl;
    }

    public int getLast() {
        return last;
    }

    public String getLiveNumber() {
        return liveNumber;
    }

    public String getLiveURL() {
        return liveURL;
    }

    public String getLiveURL_local() {
        return liveURL_local;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getOrgList() {
        return orgList;
    }

    public String getOrid() {
        return orid;
    }

    /**
     * Returns the stored list itself, so callers see and share any later changes to it.
     */
    public List<UserInvite> getParticipants() {
        return participants;
    }

    public List<String> getPeriodicString() {
        return periodicString;
    }

    public String getPeriodicStringStr() {
        return periodicStringStr;
    }

    public int getPeriodicType() {
        return periodicType;
    }

    public String getQrcodeurl() {
        return qrcodeurl;
    }

    public String getRecording() {
        return recording;
    }

    public List<?> getRoomList() {
        return roomList;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getSubSupportContent() {
        return subSupportContent;
    }

    public String getSupportContent() {
        return supportContent;
    }

    public String getSupportContentEn() {
        return supportContentEn;
    }

    public String getTenantId() {
        return tenantId;
    }

    public List<String> getUserList() {
        return userList;
    }

    public String getUserType() {
        return userType;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isLiving() {
        return living;
    }

    public boolean isRecord() {
        return record;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public void setBookingUser(BookingUser bookingUser) {
        this.bookingUser = bookingUser;
    }

    public void setCloudRoomName(String cloudRoomName) {
        this.cloudRoomName = cloudRoomName;
    }

    public void setCloudRoomType(int cloudRoomType) {
        this.cloudRoomType = cloudRoomType;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public void setConfPassword(String confPassword) {
        this.confPassword = confPassword;
    }

    public void setConfType(int confType) {
        this.confType = confType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setHelpContent(String helpContent) {
        this.helpContent = helpContent;
    }

    public void setHelpContentEn(String helpContentEn) {
        this.helpContentEn = helpContentEn;
    }

    public void setJoinUrl(String joinUrl) {
        this.joinUrl = joinUrl;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setLiveNumber(String liveNumber) {
        this.liveNumber = liveNumber;
    }

    public void setLiveURL(String liveURL) {
        this.liveURL = liveURL;
    }

    public void setLiveURL_local(String liveURL_local) {
        this.liveURL_local = liveURL_local;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setOrgList(String orgList) {
        this.orgList = orgList;
    }

    public void setOrid(String orid) {
        this.orid = orid;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setParticipants(List<UserInvite> participants) {
        this.participants = participants;
    }

    public void setPeriodicString(List<String> periodicString) {
        this.periodicString = periodicString;
    }

    public void setPeriodicStringStr(String periodicStringStr) {
        this.periodicStringStr = periodicStringStr;
    }

    public void setPeriodicType(int periodicType) {
        this.periodicType = periodicType;
    }

    public void setQrcodeurl(String qrcodeurl) {
        this.qrcodeurl = qrcodeurl;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    /**
     * Accepts a list of any element type.
     */
    public void setRoomList(List<?> roomList) {
        this.roomList = roomList;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubSupportContent(String subSupportContent) {
        this.subSupportContent = subSupportContent;
    }

    public void setSupportContent(String supportContent) {
        this.supportContent = supportContent;
    }

    public void setSupportContentEn(String supportContentEn) {
        this.supportContentEn = supportContentEn;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }


    /**
     * A static nested class, so it can be built without an enclosing invitation and attached
     * through setBookingUser.
     */
    public static class BookingUser{
    /**
     * The booker's identity strings; all start null and have no format checks.
     */
    private String email;
    private String loginName;
    private String  userCode;
    private String userId;
    private String userName;

    public String getEmail() {
        return email;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}



}
