/*
 * Holds one group member's profile, role, photo and presence data as a serializable bean, filled
 * through setters. Three members derive extra values. `setLastSeen` also recomputes `statusEnum`
 * and `showStatusTimeStr`. `setNick` and `setTeamNick` pass text through
 * `EmojiTextHelper.identity`. `getShowName` picks the first non-empty name among an override, the
 * group nickname and the nickname. Equality and hashing use only `uid`, so two snapshots of the
 * same user match in collections.
 */
package com.im.chat.group.model;

import android.text.TextUtils;

import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.constant.GroupOnlineStatus;
import com.im.chat.group.constant.TeamMemberType;
import com.im.common.media.HeadPhoto;
import com.im.contact.utils.LastSeenTimeUtils;

import im.BotCommands;
import im.UserLastSeen;

import java.io.Serializable;

public class IMTeamMember implements Serializable {

    private String appLogicId;
    private BotCommands botCommands;
    private boolean certified;
    private boolean deleted;
    private HeadPhoto highPhoto;
    private long inviterId;
    private String inviterName;
    private long joinTime;
    private int memberType;
    private String newPhotoFilePath;
    private String nick;
    private Integer[] permissions;
    private String photoFileDecryptKey;
    private String photoFileId;
    private String photoFilePath;
    private String photoFileType;
    private int realUserId;
    private String teamNick;
    private int tid;
    private TeamMemberType type;
    private long uid;
    private long updateTime;
    private int userType;
    private boolean isPrivateMode;

    private String showName;
    /**
     * Stays -6 until `setLastSeen` replaces it with `GroupOnlineStatus.toWeight` of the last-seen
     * type.
     */
    private int statusEnum = -6;
    private String showStatusTimeStr;
    /**
     * Starts as an empty built instance, so `getLastSeen()` returns a non-null object before any
     * presence data arrives. `showStatusTimeStr` stays null until `setLastSeen` runs.
     */
    private UserLastSeen lastSeen = UserLastSeen.newBuilder().build();

    public String getAppLogicId() {
        return appLogicId;
    }

    public BotCommands getBotCommands() {
        return botCommands;
    }

    /**
     * Returns the same `tid` value that `getTid()` gives as a string.
     */
    public int getGroupId() {
        return tid;
    }

    public HeadPhoto getHighPhoto() {
        return highPhoto;
    }

    public long getInviterId() {
        return inviterId;
    }

    public String getInviterName() {
        return inviterName;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public UserLastSeen getLastSeen() {
        return lastSeen;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getNewPhotoFilePath() {
        return newPhotoFilePath;
    }

    public String getNick() {
        return nick;
    }

    public Integer[] getPermissions() {
        return permissions;
    }

    public String getPhotoFileDecryptKey() {
        return photoFileDecryptKey;
    }

    public String getPhotoFileId() {
        return photoFileId;
    }

    public String getPhotoFilePath() {
        return photoFilePath;
    }

    public String getPhotoFileType() {
        return photoFileType;
    }

    public int getRealUserId() {
        return realUserId;
    }

    /**
     * Uses the override from `updateShowName` first, then `teamNick`, then `nick`. For example,
     * with no override, an empty team nick and nick "Ann", the result is "Ann". The result can be
     * null when all three are unset.
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(showName)) {
            return this.showName;
        } else if (!TextUtils.isEmpty(teamNick)) {
            return teamNick;
        } else {
            return nick;
        }
    }

    public String getShowStatusTimeStr() {
        return showStatusTimeStr;
    }

    public int getStatusEnum() {
        return statusEnum;
    }

    public String getTeamNick() {
        return teamNick;
    }

    /**
     * Builds the string by concatenation, so a `tid` of 0 gives "0" rather than an empty string.
     */
    public String getTid() {
        return tid + "";
    }

    public TeamMemberType getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isCertified() {
        return certified;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isPrivateMode() {
        return isPrivateMode;
    }

    public void setAppLogicId(String appLogicId) {
        this.appLogicId = appLogicId;
    }

    public void setBotCommands(BotCommands botCommands) {
        this.botCommands = botCommands;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setHighPhoto(HeadPhoto highPhoto) {
        this.highPhoto = highPhoto;
    }

    public void setInviterId(long inviterId) {
        this.inviterId = inviterId;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    /**
     * Presence is stored in three derived forms: the object, a sort weight in `statusEnum`, and
     * display text in `showStatusTimeStr`. Always use this setter so the three stay consistent.
     * `lastSeen` must be non-null, because `getType()` is called on it right away.
     */
    public void setLastSeen(UserLastSeen lastSeen) {
        this.lastSeen = lastSeen;
        statusEnum = GroupOnlineStatus.toWeight(lastSeen.getType());
        showStatusTimeStr = LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType());
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setNewPhotoFilePath(long uid, String newPhotoFilePath) {
        this.newPhotoFilePath = newPhotoFilePath;
    }

    public void setNick(String nick) {
        // The raw nickname is not stored. Only the result of `EmojiTextHelper.identity` is kept.
        this.nick = EmojiTextHelper.identity(nick);
    }

    public void setPermissions(Integer[] permissions) {
        this.permissions = permissions;
    }

    public void setPhotoFileDecryptKey(String photoFileDecryptKey) {
        this.photoFileDecryptKey = photoFileDecryptKey;
    }

    public void setPhotoFileId(String photoFileId) {
        this.photoFileId = photoFileId;
    }

    public void setPhotoFilePath(String photoFilePath) {
        this.photoFilePath = photoFilePath;
    }

    public void setPhotoFileType(String photoFileType) {
        this.photoFileType = photoFileType;
    }

    public void setPrivateMode(boolean privateMode) {
        isPrivateMode = privateMode;
    }

    public void setRealUserId(int realUserId) {
        this.realUserId = realUserId;
    }

    public void setTeamNick(String teamNick) {
        // Goes through the same emoji helper as `setNick`, which also affects the `teamNick`
        // fallback in `getShowName`.
        this.teamNick = EmojiTextHelper.identity(teamNick);
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setType(TeamMemberType type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * An empty or null name is ignored. Once an override is set it can be replaced but never
     * cleared, so `getShowName` keeps returning it.
     */
    public void updateShowName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        this.showName = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares only `uid`. Two instances with different nicknames or group ids but the same
        // `uid` are equal.
        return obj != null && obj instanceof IMTeamMember && ((IMTeamMember) obj).getUid() == this.getUid();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit `uid` into an int the same way `Long.hashCode` does, which keeps it
        // consistent with `equals`.
        return (int) (uid ^ (uid >>> 32));
    }

}
