/*
 * Holds one call participant's state: status, role, mute codes, shares, hand-raise and
 * speak-invite timestamps, local consumer mute flags and the anonymous-group real id. It is filled
 * from a Meeting.Attendee, from a RowMeeting.RowAttendee, or merged from another Attendee through
 * update, isUpdate or initShare. Each of these paths writes the isUpdated flag, which callers read
 * to learn whether the last merge changed anything. Equality and hashing use only id. Mute codes
 * are small bit fields checked by checkValid, and the declaration order of Status drives
 * isAtLeast.
 */
package com.im.chat.call.model;

import android.text.TextUtils;

import com.zenlenix.database.RowMeeting;
import com.google.gson.annotations.SerializedName;
import com.im.common.string.StringUtils2;

import im.Meeting;

import java.util.List;

public class Attendee {
    private final static int MUTE_BY_SELF = 0b01;   // 1表示自己Mute自己
    private final static int MUTE_BY_HOST = 0b11;   // 3表示会议组织者帮你Mute

    /**
     * Participant user id, and the only input to equals and hashCode.
     */
    private long id;
    private String status;
    private long inviter;
    private int deviceId;
    private String userNick;
    private boolean host;
    private Mute mute;
    private int score;
    @SerializedName("share")
    private List<Share> shares;
    // 是否静音（用户端自身屏蔽音频）
    private boolean isAudioMuteByConsumer = false;
    // 是否屏蔽视频（用户端自身屏蔽视频）
    private boolean isVideoMuteByConsumer = false;
    /**
     * Written by every merge path to report a change. updateWithAttendee only ever sets it to true
     * and never clears it.
     */
    private boolean isUpdated;
    // 是否带有屏幕共享数据
    private boolean isShare;
    /**
     * Copied across only by update; neither initialiser nor initShare touches it.
     */
    private boolean isConnecting;

    // 角色(speaker、listener)
    private String role;
    // 举手的时间戳，0为未举手
    private long raiseHand;
    // 邀请发言时间戳,0为未邀请发言
    private long invitingSpeak;
    // 邀请发言消息-更新发言昵称用
    private String invitingSpeakNickname;

    /**
     * Copied by initShare but not by update or isUpdate.
     */
    private boolean isInvited = false;

    /**
     * These old host-mute flags are only stored and read back through their accessors; no merge
     * method reads or writes them.
     */
    private boolean isOldVideoMuteByHost = false;
    private boolean isOldAudioMuteByHost = false;

    // 匿名群组内的真实用户id
    private long anonymousGroupRealUserId;
    // 是否为匿名群组
    private boolean anonymousGroup;

    // 高位被置位时最低位必须为1
    private void checkValid(int muteStatus) {
        // Masks bits 1 and 2, so values such as 2, 4 or 6 throw because bit 0 is clear, while 0,
        // 1, 3, 5 and 7 pass.
        if ((muteStatus & 0b110) > 0) {
            if ((muteStatus & 0b01) == 0) {
                throw new RuntimeException("error mute status");
            }
        }
    }

    /**
     * Two Attendee objects for the same user compare equal even when their status, mute or role
     * differ. Collection lookups therefore match by user alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Attendee attendee = (Attendee) o;
        return id == attendee.id;
    }

    /**
     * Falls back to id when no positive real id was set, so the result is always a user id.
     * getRealUserId returns the raw field instead, which may be 0.
     */
    public long getAnonymousGroupRealUserId() {
        return anonymousGroupRealUserId > 0 ? anonymousGroupRealUserId : id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public long getId() {
        return id;
    }

    public long getInviter() {
        return inviter;
    }

    public long getInvitingSpeak() {
        return invitingSpeak;
    }

    /**
     * A null or empty nickname is replaced by a run of spaces, so callers always receive non-empty
     * text. getOrgInvitingSpeakNickname returns the raw value.
     */
    public String getInvitingSpeakNickname() {
        if (TextUtils.isEmpty(invitingSpeakNickname)) {
            return "       ";
        }
        return invitingSpeakNickname;
    }

    public Mute getMute() {
        return mute;
    }

    public String getOrgInvitingSpeakNickname() {
        return invitingSpeakNickname;
    }

    public long getRaiseHand() {
        return raiseHand;
    }

    public long getRealUserId() {
        return anonymousGroupRealUserId;
    }

    /**
     * @return speaker:发言  listener：听众
     */
    public String getRole() {
        return role;
    }

    public int getScore() {
        return score;
    }

    /**
     * Only the first share's id is used; the result is null when there are no shares.
     */
    public String getShareId() {
        if (shares == null || shares.isEmpty()){
            return null;
        }
        return shares.get(0).getId();
    }

    public List<Share> getShares() {
        return shares;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A null status maps to UNKNOWN. A status string that is not an enum constant name makes
     * valueOf throw IllegalArgumentException.
     */
    public Status getStatusEnum() {
        if (status == null) return Status.UNKNOWN;
        return Status.valueOf(status);
    }

    public String getUserNick() {
        return userNick;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    /**
     * Acts only when update carries at least one share; otherwise it returns without touching
     * anything. On success it copies most fields and marks isShare. The consumer mute flags, the
     * connecting state, the anonymous fields and the old host-mute flags are not copied, and the
     * shares list reference is taken as is.
     */
    public void initShare(Attendee update) {
        if (update.getShares() == null || update.getShares().isEmpty()) {
            return;
        }
        id = update.getId();
        status = update.status;
        inviter = update.inviter;
        deviceId = update.deviceId;
        userNick = update.userNick;
        host = update.host;
        mute = update.mute;
        score = update.score;
        setUpdated(update.isUpdated);
        isInvited = update.isInvited;
        role = update.role;
        raiseHand = update.raiseHand;
        invitingSpeak = update.invitingSpeak;
        invitingSpeakNickname = update.invitingSpeakNickname;

        shares = update.getShares();
        isShare = true;
    }

    /**
     * Overwrites id, status, inviter, nickname, device and role unconditionally and marks the
     * object updated. Mute, shares, raise-hand and speak-invite fields are left untouched.
     */
    public void initWithAttendee(Meeting.Attendee attendee) {
        if (attendee == null) return;
        id = attendee.getUserId();
        setUpdated(true);
        // INVITING becomes CALLING, REJECTED becomes REJECT, USER_BUSY becomes BUSY and
        // UNRECOGNIZED becomes RECONNECT. Any other constant becomes UNKNOWN.
        switch (attendee.getStatus()) {
            case ACTIVE:
                status = Status.ACTIVE.name();
                break;
            case INVITING:
                status = Status.CALLING.name();
                break;
            case REJECTED:
                status = Status.REJECT.name();
                break;
            case USER_BUSY:
                status = Status.BUSY.name();
                break;
            case TIMEOUT:
                status = Status.TIMEOUT.name();
                break;
            case UNRECOGNIZED:
                status = Status.RECONNECT.name();
                break;
            default:
                status = Status.UNKNOWN.name();
                break;
        }
        inviter = attendee.getInviter();
        userNick = attendee.getUserNick();
        deviceId = attendee.getActiveDeviceId();
        // Requires a non-null role on the incoming attendee, because name() is called on it
        // directly.
        setRole(attendee.getRole().name());
    }

    public boolean isActive() {
        return TextUtils.equals(status, Status.ACTIVE.name());
    }

    public boolean isAnonymousGroup() {
        return anonymousGroup;
    }

    /**
     * Compares enum ordinals. For example, CONNECTING (6) is at least CALLING (4), but REJECT (1)
     * is not at least BUSY (2).
     */
    public boolean isAtLeast(Status status) {
        if (status == null) return false;
        return getStatusEnum().compareTo(status) >= 0;
    }

    /**
     * Any positive code counts, so both the self code 1 and the host code 3 report muted.
     */
    public boolean isAudioMute() {
        return mute != null && mute.audio > 0;
    }

    public boolean isAudioMuteByConsumer() {
        return isAudioMuteByConsumer;
    }

    // 被主持人静音
    public boolean isAudioMuteByHost() {
        // No checkValid call is made here, so a code such as 2 simply yields false instead of
        // throwing.
        if (mute == null) return false;
        return mute.audio == MUTE_BY_HOST;
    }

    // 自己静音
    public boolean isAudioMuteBySelf() {
        if (mute == null) return false;
        // Throws RuntimeException for codes like 2 or 6 before the comparison is made.
        checkValid(mute.audio);
        return mute.audio == MUTE_BY_SELF;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public boolean isHost() {
        return host;
    }

    public boolean isInvited() {
        return isInvited;
    }

    /**
     * Because isSpeaker treats a null or empty role as speaker, an attendee without a role never
     * counts as invited to speak.
     */
    public boolean isInvitedSpeak() {
        //非发言者且邀请时间戳>0
        return !isSpeaker() && invitingSpeak > 0;
    }

    /**
     * Matches only the word listener, in any case. Since isSpeaker accepts only an empty role or
     * "speaker", an attendee can never be both; a role such as "host" is neither.
     */
    public boolean isListener() {
        return !TextUtils.isEmpty(role) && "listener".equalsIgnoreCase(role);
    }

    /**
     * Matches either the group-visible id or the anonymous real id.
     */
    public boolean isMe(long meUserId) {
        return id == meUserId || anonymousGroupRealUserId == meUserId;
    }

    public boolean isOldAudioMuteByHost() {
        return isOldAudioMuteByHost;
    }

    public boolean isOldVideoMuteByHost() {
        return isOldVideoMuteByHost;
    }

    public boolean isRaisingHand() {
        return raiseHand > 0;
    }

    /**
     * Applies only to the caller's own attendee: it returns true when myUserId matches id per
     * StringUtils2.isEqual and there are no shares. Any other attendee yields false.
     */
    public boolean isScreenMute(String myUserId) {
        if (StringUtils2.isEqual(myUserId, id)) {
            if (shares == null || shares.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShare() {
        return isShare;
    }

    /**
     * null、空和"speaker"都是发言者
     */
    public boolean isSpeaker() {
        return TextUtils.isEmpty(role) || "speaker".equalsIgnoreCase(role);
    }

    public boolean isUpdate(Attendee old) {
        // A positive id that differs from old's means a different participant, so the method
        // returns false. With id 0 this check is skipped, and the id mismatch below then counts as
        // a change.
        if (getId() > 0 && old != null && old.getId() != getId()) {
            setUpdated(false);
            return false;
        }
        boolean update = false;
        if (old != null) {
            // A null old yields false. Identity and role fields are compared first; raise-hand,
            // speak-invite and shares are never compared here.
            if (old.getId() != getId()
                    || !TextUtils.equals(status, old.getStatus())
                    || !TextUtils.equals(role, old.getRole())
                    || inviter != old.getInviter()
                    || deviceId != old.getDeviceId()
                    || !TextUtils.equals(userNick, old.getUserNick())
                    || host != old.isHost()) {
                update = true;
            } else {
                // Reached only when every identity field matches. A mute change counts only when
                // both this.mute and old.mute are non-null and any channel differs.
                if (mute != null && mute.isUpdate(old.mute) ||
                        isAudioMuteByConsumer != old.isAudioMuteByConsumer ||
                        isVideoMuteByConsumer != old.isVideoMuteByConsumer) {
                    update = true;
                }
            }
        }
        setUpdated(update);
        return isUpdated;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public boolean isVideoMute() {
        // A missing mute object counts as video off. isAudioMute and isVideoMuteReal treat null as
        // not muted.
        return mute == null || mute.video > 0;
    }

    public boolean isVideoMuteByConsumer() {
        return isVideoMuteByConsumer;
    }

    // 被主持人关闭视频
    public boolean isVideoMuteByHost() {
        if (mute == null) return false;
        checkValid(mute.video);
        return mute.video == MUTE_BY_HOST;
    }

    // 自己关闭视频
    public boolean isVideoMuteBySelf() {
        if (mute == null) return false;
        checkValid(mute.video);
        return mute.video == MUTE_BY_SELF;
    }

    /**
     * Strict variant of isVideoMute: a null mute means video is not muted.
     */
    public boolean isVideoMuteReal() {
        return mute != null && mute.video > 0;
    }

    public void setAnonymousGroup(boolean anonymousGroup) {
        this.anonymousGroup = anonymousGroup;
    }

    public void setAnonymousGroupRealUserId(long anonymousGroupRealUserId) {
        this.anonymousGroupRealUserId = anonymousGroupRealUserId;
    }

    public void setAudioMuteByConsumer(boolean audioMuteConsumer) {
        isAudioMuteByConsumer = audioMuteConsumer;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInvited(boolean invited) {
        isInvited = invited;
    }

    public void setInviter(long inviter) {
        this.inviter = inviter;
    }

    public void setInvitingSpeak(long invitingSpeak) {
        this.invitingSpeak = invitingSpeak;
    }

    public void setInvitingSpeakNickname(String invitingSpeakNickname) {
        this.invitingSpeakNickname = invitingSpeakNickname;
    }

    public void setMute(Mute mute) {
        this.mute = mute;
    }

    public void setOldAudioMuteByHost(boolean oldAudioMuteByHost) {
        this.isOldAudioMuteByHost = oldAudioMuteByHost;
    }

    public void setOldVideoMuteByHost(boolean oldVideoMuteByHost) {
        this.isOldVideoMuteByHost = oldVideoMuteByHost;
    }

    public void setRaiseHand(long raiseHand) {
        this.raiseHand = raiseHand;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public void setShares(List<Share> shares) {
        this.shares = shares;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void setVideoMuteByConsumer(boolean videoMuteConsumer) {
        isVideoMuteByConsumer = videoMuteConsumer;
    }

    @Override
    public String toString() {
        return "Attendee{" +
                "id=" + id +
                ", status='" + status + '\'' +
                ", inviter=" + inviter +
                ", deviceId=" + deviceId +
                ", userNick='" + userNick + '\'' +
                ", host=" + host +
                ", mute=" + mute +
                ", score=" + score +
                ", shares=" + shares +
                ", isAudioMuteByConsumer=" + isAudioMuteByConsumer +
                ", isVideoMuteByConsumer=" + isVideoMuteByConsumer +
                ", isUpdated=" + isUpdated +
                ", isInvited=" + isInvited +
                ", isOldAudioMuteByHost=" + isOldAudioMuteByHost +
                ", isOldVideoMuteByHost=" + isOldVideoMuteByHost +
                ", role='" + role + '\'' +
                ", raiseHand=" + raiseHand +
                ", invitingSpeak=" + invitingSpeak +
                '}';
    }

    /**
     * Merges update into this object, returns whether anything changed, and stores the same result
     * in isUpdated. A null update, or one for a different positive id, is rejected with false.
     * Status, nickname, inviter and device are taken only when the incoming value is non-empty or
     * positive, so a partial update cannot blank them. Host, role, raise-hand, speak-invite and
     * connecting are copied whenever they differ, so an incoming null role does overwrite the
     * current one.
     */
    public boolean update(Attendee update) {
        boolean change = false;
        if (update == null || (getId() > 0 && update.getId() != getId())) {
            setUpdated(false);
            return false;
        }
        if (!TextUtils.isEmpty(update.getStatus()) && !TextUtils.equals(status, update.getStatus())) {
            status = update.getStatus();
            change = true;
        }

        if (update.getInviter() > 0 && inviter != update.getInviter()) {
            inviter = update.getInviter();
            change = true;
        }
        if (update.getDeviceId() > 0 && deviceId != update.getDeviceId()) {
            deviceId = update.getDeviceId();
            change = true;
        }
        if (!TextUtils.isEmpty(update.getUserNick()) && !TextUtils.equals(userNick, update.getUserNick())) {
            userNick = update.getUserNick();
            change = true;
        }
        if (host != update.isHost()) {
            host = update.isHost();
            change = true;
        }

        // Takes update.mute whenever no mute is held yet; this counts as a change even if
        // update.mute is also null. Otherwise it takes update.mute only when a channel differs. A
        // null incoming mute over an existing one is ignored, because Mute.isUpdate(null) is
        // false.
        if (mute == null || mute.isUpdate(update.mute)) {
            mute = update.mute;
            change = true;
        }

        // Shares are compared only by presence and size. For example, one share replaced by one
        // different share leaves the old list in place.
        if ((shares == null && update.shares != null) || (shares != null && update.shares == null)
                || (shares != null && shares.size() != update.shares.size())) {
            shares = update.shares;
            change = true;
        }
        if (!TextUtils.equals(role, update.role)) {
            setRole(update.role);
            change = true;
        }
        if (raiseHand != update.raiseHand) {
            raiseHand = update.raiseHand;
            change = true;
        }
        if (invitingSpeak != update.invitingSpeak) {
            invitingSpeak = update.invitingSpeak;
            change = true;
        }

        if (isConnecting != update.isConnecting) {
            isConnecting = update.isConnecting;
            change = true;
        }

        setUpdated(change);
        return change;
    }

    /**
     * Changes each field only when it differs and sets isUpdated to true on a change, but never
     * clears it. A caller that wants a per-call result must clear the flag before calling. Id is
     * overwritten without counting as a change, an empty nickname keeps the current one, and a
     * non-null role is required.
     */
    public void updateWithAttendee(Meeting.Attendee attendee) {
        if (attendee == null) return;

        id = attendee.getUserId();

        String _status;
        // Uses the same mapping as initWithAttendee, but computes the result into a local first so
        // it can be compared before assigning.
        switch (attendee.getStatus()) {
            case ACTIVE:
                _status = Status.ACTIVE.name();
                break;
            case INVITING:
                _status = Status.CALLING.name();
                break;
            case REJECTED:
                _status = Status.REJECT.name();
                break;
            case USER_BUSY:
                _status = Status.BUSY.name();
                break;
            case TIMEOUT:
                _status = Status.TIMEOUT.name();
                break;
            case UNRECOGNIZED:
                _status = Status.RECONNECT.name();
                break;
            default:
                _status = Status.UNKNOWN.name();
                break;
        }

        if (!TextUtils.equals(_status, status)) {
            status = _status;
            setUpdated(true);
        }
        if (inviter != attendee.getInviter()) {
            inviter = attendee.getInviter();
            setUpdated(true);
        }
        if (!TextUtils.isEmpty(attendee.getUserNick()) && !TextUtils.equals(userNick, attendee.getUserNick())) {
            userNick = attendee.getUserNick();
            setUpdated(true);
        }
        if (deviceId != attendee.getActiveDeviceId()) {
            deviceId = attendee.getActiveDeviceId();
            setUpdated(true);
        }
        if (!StringUtils2.isEqual(role, attendee.getRole().name())) {
            setRole(attendee.getRole().name());
            setUpdated(true);
        }
    }

    // 顺序用于isAtLeast比较
    public enum Status {
        UNKNOWN("UNKNOWN"), // 未知
        REJECT("REJECT"), // 拒绝
        BUSY("BUSY"), // 占线
        TIMEOUT("TIMEOUT"), // 超时
        CALLING("CALLING"), // 呼叫中
        RECONNECT("RECONNECT"), // 重连
        CONNECTING("CONNECTING"), // 连接中
        ACTIVE("ACTIVE");    // 通话中

        /**
         * The string argument is discarded; name() is what gets stored in status and parsed back
         * by valueOf.
         */
        Status(String value) {
        }
    }

    /**
     * Numeric form of the String overload: returns true only for the caller's own attendee when it
     * has no shares.
     */
    public boolean isScreenMute(long myUserId) {
        if (myUserId == id) {
            return shares == null || shares.isEmpty();
        }
        return false;
    }

    /**
     * Initialiser for database rows. A missing row status leaves status unchanged, and any status
     * other than ACTIVE, INVITING, REJECTED or TIMEOUT becomes UNKNOWN. A missing role defaults to
     * speaker. The inviter field receives the row's invite time.
     */
    public void initWithAttendee(RowMeeting.RowAttendee attendee) {
        if (attendee == null) return;
        this.id = attendee.getAttendeeId();
        setUpdated(true);
        if (attendee.getStatus() != null) {
            switch (attendee.getStatus()) {
                case ACTIVE:
                    status = Status.ACTIVE.name();
                    break;
                case INVITING:
                    status = Status.CALLING.name();
                    break;
                case REJECTED:
                    status = Status.REJECT.name();
                    break;
                case TIMEOUT:
                    status = Status.TIMEOUT.name();
                    break;
                default:
                    status = Status.UNKNOWN.name();
                    break;
            }
        }
        if (attendee.getRole() != null) {
            setRole(attendee.getRole().name());
        } else {
            setRole("speaker");
        }
        inviter = attendee.getInviteTime();
        userNick = attendee.getName();
    }

    /**
     * Per-channel mute codes using the MUTE_BY_SELF and MUTE_BY_HOST scheme, where 0 reads as not
     * muted. Screen and whiteBoard are only compared in isUpdate and printed.
     */
    public static class Mute {
        private int audio;
        private int screen;
        private int video;
        private int whiteBoard;

        public int getAudio() {
            return audio;
        }

        public int getScreen() {
            return screen;
        }

        public int getVideo() {
            return video;
        }

        public int getWhiteBoard() {
            return whiteBoard;
        }

        /**
         * Returns true only when the other Mute is non-null and at least one of the four channels
         * differs; a null argument reports no change.
         */
        public boolean isUpdate(Mute mute) {
            return mute != null &&
                    (audio != mute.audio ||
                            video != mute.video ||
                            screen != mute.screen ||
                            whiteBoard != mute.whiteBoard);
        }

        public void setAudio(int audio) {
            this.audio = audio;
        }

        public void setScreen(int screen) {
            this.screen = screen;
        }

        public void setVideo(int video) {
            this.video = video;
        }

        public void setWhiteBoard(int whiteBoard) {
            this.whiteBoard = whiteBoard;
        }

        @Override
        public String toString() {
            return "Mute{" +
                    "audio=" + audio +
                    ", video=" + video +
                    ", screen=" + screen +
                    ", whiteBoard=" + whiteBoard +
                    '}';
        }
    }

    /**
     * A share entry. This class reads only the first entry's id, through getShareId.
     */
    public static class Share {

        private String shareTime;
        private String id;
        private String type;

        public String getId() {
            return id;
        }

        public String getShareTime() {
            return shareTime;
        }

        public String getType() {
            return type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setShareTime(String shareTime) {
            this.shareTime = shareTime;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Share{" +
                    "shareTime='" + shareTime + '\'' +
                    ", id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
