/*
 * Holds the client-side state of one group: its id and names, avatar file data, settings flags,
 * counters, a member map, the self member and timestamps for member-list syncing. It implements
 * RankedSearchItem, so SearchResultComparator can order teams in search results using matchType,
 * orderWeight and selfUid. A few getters derive values instead of returning a field: getName
 * prefers the remark, getDialogId builds an id when none is stored, and two settings are
 * overridden by flags in GroupConstants. The volatile fields and memberOffsetLock are exposed for
 * callers that update the member list from several threads; the class itself takes no lock.
 */
package com.im.chat.group.model;

import android.text.TextUtils;

import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.constant.GroupConstants;
import com.im.chat.group.util.TeamUtils;
import com.im.common.media.HeadPhoto;
import com.im.search.SearchResultComparator;
import com.im.search.RankedSearchItem;

import im.Group;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IMTeam implements Serializable, RankedSearchItem {
    private String id;
    private String name;
    private String newPhotoFilePath;
    private String photoFilePath;
    private String photoFileId;
    private String photoFileDecryptKey;
    private String photoFileType;
    private HeadPhoto highPhoto;
    /**
     * This starts as an empty string rather than null, so getCreator returns a non-null value
     * before setCreator is called.
     */
    private String creator = "";
    private int groupType;
    private String remark;
    private Group.Verification verification;
    private long leftTime;
    /**
     * volatile makes each single read and write of these timestamps visible across threads, but a
     * read-then-set sequence is not atomic and needs memberOffsetLock or another lock.
     */
    private volatile long memberOffsets;
    private volatile long memberUpdateTime;
    private boolean hideMembers;
    private boolean disallowViewHistory;
    private boolean isProtected;
    private boolean antiSpam;
    private boolean anonymous;
    private boolean allIsAdmin;
    private long dismissAt;
    private int memberCount;
    /**
     * This starts at -1 until setGlobalPermissions is called, the same default as
     * Permissions.permissions.
     */
    private int globalPermissions = -1;
    /**
     * This is volatile like memberUpdateTime but is a separate value, so setting one leaves the
     * other unchanged.
     */
    private volatile long memberUpdateTimeWaitToDB;

    private boolean deleted;
    private long createTime;
    private String bio;
    private String dialogId;
    private boolean showAdmins;
    private String localNoteName;
    private boolean restricted;
    private boolean forMeeting;
    //是否支持话题
    private boolean supportTopic;
    //是否允许表情反应
    private boolean allowReaction;
    //是否允许打码
    private boolean faceBlur;
    //发言间隔
    private int sendMessageInterval;
    private int visibleRangeForMemberJoin;
    private int visibleRangeForMemberLeft;
    /**
     * This starts at -1 rather than 0, unlike memberCount, which defaults to 0; onlineCount and
     * botsCount below also start at -1.
     */
    private int totalCount = -1;

    private long pendingMembersUpdateTime;
    private long pendingMembersUpdateTimeOnline;

    // 是否可疑群聊
    private boolean suspicious;

    /**
     * An empty array serves as the monitor because Object[] is Serializable and a plain new
     * Object() is not, so serializing an IMTeam still works. Each instance has its own lock, and a
     * deserialized copy gets a new array, so the copy does not share a lock with the original.
     */
    private Object memberOffsetLock = new Object[0];
    private IMTeamMember selfMember;
    private int selfUid;
    private volatile long lastUpdateTime;
    /**
     * The flag is volatile, so other threads see a change at once, but checking it and then
     * setting it are two separate steps.
     */
    private volatile boolean isUpdatingMemberList;
    private boolean certified;//是否是认证群标志
    private boolean partialAnonymous;//是否是半匿名

    public boolean isAllIsAdmin() {
        return allIsAdmin;
    }

    @Override
    public int compareRank(RankedSearchItem o) {
        // Ranking is delegated to SearchResultComparator.compareByRank, which reads getMatchType,
        // getWeight and getOrderId through the RankedSearchItem interface.
        return SearchResultComparator.compareByRank(this, o);
    }

    @Override
    public int compareTo(Object another) {
        // The raw Object parameter means any argument type reaches
        // SearchResultComparator.compareWith, which decides how to handle it.
        return SearchResultComparator.compareWith(this, another);
    }

    public int getBotsCount() {
        return botsCount;
    }

    /**
     * This field and botsCount are declared after getBotsCount; Java allows a method to use a
     * field declared later in the class.
     */
    private int onlineCount = -1;
    private int botsCount = -1;

    public int getSendMessageInterval() {
        // While GroupConstants.isDebugEnabled is true this returns 0, whatever interval was
        // stored. For example, a stored 30 reads as 0 in debug, and the stored 30 is kept and
        // returned again once the flag is off.
        if (GroupConstants.isDebugEnabled) {
            return 0;
        }
        return sendMessageInterval;
    }

    public boolean isAllowReaction() {
        // While GroupConstants.isRecentLoaded is true this returns false even if reactions were
        // enabled with setAllowReaction(true).
        if (GroupConstants.isRecentLoaded) return false;
        return allowReaction;
    }

    public String getBio() {
        return bio;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    /**
     * A non-empty stored dialogId is returned as is. Otherwise the id is parsed with
     * Integer.valueOf, which throws NumberFormatException when it is not a decimal int. For
     * example, a null dialogId with id "123" gives TeamUtils.buildGroupDialogId(123). The built
     * value is not stored, so each call builds it again. With both fields empty the result is "".
     */
    public String getDialogId() {
        if (!TextUtils.isEmpty(dialogId))
            return dialogId;
        if (!TextUtils.isEmpty(id))
            return TeamUtils.buildGroupDialogId(Integer.valueOf(id));
        return "";
    }

    public long getDismissAt() {
        return dismissAt;
    }

    public int getGlobalPermissions() {
        return globalPermissions;
    }

    /**
     * This returns the name as stored, while getName returns the remark instead when one is set.
     */
    public String getGroupName() {
        return name;
    }

    public int getGroupType() {
        return groupType;
    }

    public HeadPhoto getHighPhoto() {
        return highPhoto;
    }

    public String getId() {
        return id;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public String getLocalNoteName() {
        return localNoteName;
    }

    /**
     * This starts at Integer.MAX_VALUE until setMatchType is called; IMTeamItem uses -1 as its
     * default.
     */
    private int matchType = Integer.MAX_VALUE;

    @Override
    public int getMatchType() {
        return matchType;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public Object getMemberOffsetLock() {
        return memberOffsetLock;
    }

    public long getMemberOffsets() {
        return memberOffsets;
    }

    public long getMemberUpdateTime() {
        return memberUpdateTime;
    }

    public long getMemberUpdateTimeWaitToDB() {
        return memberUpdateTimeWaitToDB;
    }

    /**
     * The map is keyed by Long and is concurrent by default; setMembers can replace it with any
     * Map implementation.
     */
    private Map<Long, IMTeamMember> members = new ConcurrentHashMap<>();

    public Map<Long, IMTeamMember> getMembers() {
        return members;
    }

    /**
     * A non-empty remark wins; otherwise the name is returned, and it may be null. For example,
     * remark "" and name "Team" give "Team", while remark "Work" gives "Work".
     */
    public String getName() {
        return !TextUtils.isEmpty(remark) ? remark : name;
    }

    @Deprecated
    public String getNewPhotoFilePath() {
        return newPhotoFilePath;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    /**
     * getWeight returns this field, which setOrderWeight sets; no method is named after the field
     * itself.
     */
    private int orderWeight = Integer.MAX_VALUE;

    @Override
    public int getOrderId() {
        return getSelfUid();
    }

    public long getPendingMembersUpdateTime() {
        return pendingMembersUpdateTime;
    }

    public long getPendingMembersUpdateTimeOnline() {
        return pendingMembersUpdateTimeOnline;
    }

    public String getPhotoFileDecryptKey() {
        return photoFileDecryptKey;
    }

    public String getPhotoFileId() {
        return photoFileId;
    }

    @Deprecated
    public String getPhotoFilePath() {
        return photoFilePath;
    }

    public String getPhotoFileType() {
        return photoFileType;
    }

    public String getRemark() {
        return remark;
    }

    public IMTeamMember getSelfMember() {
        return selfMember;
    }

    public int getSelfUid() {
        return selfUid;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public Group.Verification getVerification() {
        return verification;
    }

    @Override
    public int getWeight() {
        return orderWeight;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isAntiSpam() {
        return antiSpam;
    }

    public boolean isCertified() {
        return certified;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDisallowViewHistory() {
        return disallowViewHistory;
    }

    public boolean isFaceBlur() {
        return faceBlur;
    }

    public boolean isForMeeting() {
        return forMeeting;
    }

    public boolean isHideMembers() {
        return hideMembers;
    }

    public boolean isPartialAnonymous() {
        return partialAnonymous;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isShowAdmins() {
        return showAdmins;
    }

    public boolean isSupportTopic() {
        return supportTopic;
    }

    public boolean isSuspicious() {
        return suspicious;
    }

    public boolean isUpdatingMemberList() {
        return isUpdatingMemberList;
    }

    public void setAllIsAdmin(boolean allIsAdmin) {
        this.allIsAdmin = allIsAdmin;
    }

    public void setAllowReaction(boolean allowReaction) {
        this.allowReaction = allowReaction;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setAntiSpam(boolean antiSpam) {
        this.antiSpam = antiSpam;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setBotsCount(int botsCount) {
        this.botsCount = botsCount;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setDisallowViewHistory(boolean disallowViewHistory) {
        this.disallowViewHistory = disallowViewHistory;
    }

    public void setDismissAt(long dismissAt) {
        this.dismissAt = dismissAt;
    }

    public void setFaceBlur(boolean faceBlur) {
        this.faceBlur = faceBlur;
    }

    public void setForMeeting(boolean forMeeting) {
        this.forMeeting = forMeeting;
    }

    public void setGlobalPermissions(int globalPermissions) {
        this.globalPermissions = globalPermissions;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setHideMembers(boolean hideMembers) {
        this.hideMembers = hideMembers;
    }

    public void setHighPhoto(HeadPhoto highPhoto) {
        this.highPhoto = highPhoto;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public void setLocalNoteName(String localNoteName) {
        this.localNoteName = localNoteName;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberOffsets(long memberOffsets) {
        this.memberOffsets = memberOffsets;
    }

    public void setMemberUpdateTime(long memberUpdateTime) {
        this.memberUpdateTime = memberUpdateTime;
    }

    public void setMemberUpdateTimeWaitToDB(long memberUpdateTimeWaitToDB) {
        this.memberUpdateTimeWaitToDB = memberUpdateTimeWaitToDB;
    }

    public void setMembers(Map<Long, IMTeamMember> members) {
        this.members = members;
    }

    /**
     * The name passes through EmojiTextHelper.identity before it is stored, while setRemark stores
     * its value unchanged, so getName may return either a processed name or a raw remark.
     */
    public void setName(String value) {
        name = EmojiTextHelper.identity(value);
    }

    @Deprecated
    public void setNewPhotoFilePath(String newPhotoFilePath) {
        this.newPhotoFilePath = newPhotoFilePath;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setOrderWeight(int orderWeight) {
        this.orderWeight = orderWeight;
    }

    public void setPartialAnonymous(boolean partialAnonymous) {
        this.partialAnonymous = partialAnonymous;
    }

    public void setPendingMembersUpdateTime(long pendingMembersUpdateTime) {
        this.pendingMembersUpdateTime = pendingMembersUpdateTime;
    }

    public void setPendingMembersUpdateTimeOnline(long pendingMembersUpdateTimeOnline) {
        this.pendingMembersUpdateTimeOnline = pendingMembersUpdateTimeOnline;
    }

    public void setPhotoFileDecryptKey(String photoFileDecryptKey) {
        this.photoFileDecryptKey = photoFileDecryptKey;
    }

    public void setPhotoFileId(String photoFileId) {
        this.photoFileId = photoFileId;
    }

    @Deprecated
    public void setPhotoFilePath(String photoFilePath) {
        this.photoFilePath = photoFilePath;
    }

    public void setPhotoFileType(String photoFileType) {
        this.photoFileType = photoFileType;
    }

    /**
     * The parameter is stored in the isProtected field, which isProtected() reads.
     */
    public void setProtected(boolean aProtected) {
        isProtected = aProtected;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setSelfMember(IMTeamMember selfMember) {
        this.selfMember = selfMember;
    }

    public void setSelfUid(int selfUid) {
        this.selfUid = selfUid;
    }

    public void setSendMessageInterval(int sendMessageInterval) {
        this.sendMessageInterval = sendMessageInterval;
    }

    public void setShowAdmins(boolean showAdmins) {
        this.showAdmins = showAdmins;
    }

    public void setSupportTopic(boolean supportTopic) {
        this.supportTopic = supportTopic;
    }

    public void setSuspicious(boolean suspicious) {
        this.suspicious = suspicious;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUpdatingMemberList(boolean updatingMemberList) {
        isUpdatingMemberList = updatingMemberList;
    }

    public void setVerification(Group.Verification verification) {
        this.verification = verification;
    }

    public int getVisibleRangeForMemberJoin() {
        return visibleRangeForMemberJoin;
    }

    public void setVisibleRangeForMemberJoin(int visibleRangeForMemberJoin) {
        this.visibleRangeForMemberJoin = visibleRangeForMemberJoin;
    }

    public int getVisibleRangeForMemberLeft() {
        return visibleRangeForMemberLeft;
    }

    public void setVisibleRangeForMemberLeft(int visibleRangeForMemberLeft) {
        this.visibleRangeForMemberLeft = visibleRangeForMemberLeft;
    }
}
