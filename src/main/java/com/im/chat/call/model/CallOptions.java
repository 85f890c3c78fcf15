/*
 * Holds the settings and live state of one audio or video call for the local user whose id is
 * given to the constructor. It is filled from a Meeting, a MeetingLink or a RoomInfo, and each of
 * these paths runs through setDialogId. That setter derives a numeric group id and, for an
 * anonymous team, records the user's member id within that team. Toggles and setters then carry
 * camera, microphone, audio route and participant counts while the call runs, and release puts the
 * device and creation flags back to their starting values. Invites are kept as fresh BaseUser
 * copies built by the addInvite overloads.
 */
package com.im.chat.call.model;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.common.string.StringUtils2;
import com.im.contact.GroupManager;
import com.im.contact.model.IContact;
import com.im.user.uinfo.BaseUser;

import im.Meeting;
import im.MeetingLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 对话框参数
 */

public class CallOptions implements Serializable {


    /**
     * Starting device state: camera off, front lens chosen, microphone on, audio routed to the
     * speaker; release restores the same values for all four.
     */
    private boolean mCamera = false;
    private boolean mIsCameraFront = true;
    private boolean mMic = true;
    private AudioDevice audioDevice = AudioDevice.SPEAKER;
    /**
     * Id of the local user; attendee lists are compared against it to find the other party, and
     * getAnonymousUserId falls back to it.
     */
    private long userId;
    private String dialogId;
    private String mGroupId;
    private SessionTypeEnum mSessionTypeEnum;
    private String name;
    private String key;
    private String nonce;
    private String meetingId;
    private long messageId;
    private String mediaServerUrl;
    /**
     * Final and handed out as the live list by getInvites, so callers that change the returned
     * list change this one; addInvite appends without checking for duplicates.
     */
    private final List<BaseUser> invites = new ArrayList<>();
    private boolean isMeCreate;
    private long toUserId;
    private boolean isPrivate;
    private String linkId;
    private String mainViewUserId;                //记录主界面正在展示的用户id
    private boolean showRate = true;               //是否显示质量调查界面
    private int noticeId;
    private boolean disableSpeaker;
    private boolean chooseListener;
    private boolean isCallOptimizedLine;        //是否线路优化
    private boolean isMeetingLink;                  //是否是会议链接
    private String meetingLinkToken;            //会议链接

    private int activeCount;
    private int speakerCount;
    private boolean isAnonymousGroup;
    /**
     * Stays 0 unless setDialogId resolves an anonymous team, and neither setDialogId nor release
     * ever clears it afterwards.
     */
    private long anonymousUserId;
    private boolean isHasScreen;
    private boolean isHasVideo;
    private boolean isAllConnected;
    private String shareId;
    private boolean isMeConnected;
    private boolean isUserChangeSpeaker;
    private String clientMessageId;
    private boolean isCreatePrivate;
    private long playReconnectTime;     //播放重连时间
    private boolean isCameraOpen;       //当前是否已打开摄像头

    public CallOptions(long userId) {
        this.userId = userId;
    }

    public int getActiveCount() {
        return activeCount;
    }

    /**
     * Returns the member id inside an anonymous group when one was recorded; a stored value of 0
     * or below yields the plain userId instead.
     */
    public long getAnonymousUserId() {
        return anonymousUserId <= 0 ? userId : anonymousUserId;
    }

    public AudioDevice getAudioDevice() {
        return audioDevice;
    }

    public String getClientMessageId() {
        return clientMessageId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getGroupId() {
        return String.valueOf(getGroupIdL());
    }

    /**
     * Looks for a positive id in three places in turn: mGroupId, then sessionId, then dialogId,
     * and stops at the first positive one. A value starting with "g" or "G" has its first two
     * characters dropped before parsing, so "G_42" gives 42. If mGroupId and sessionId yield
     * nothing positive, whatever dialogId parses to is returned, and 0 when all three are empty.
     */
    public long getGroupIdL() {
        long groupId = 0;
        if (!TextUtils.isEmpty(mGroupId)) {
            if (mGroupId.toLowerCase().startsWith("g")) {
                groupId = StringUtils2.toLong(mGroupId.substring(2));
            } else
                groupId = StringUtils2.toLong(mGroupId);
        }
        if (groupId > 0)
            return groupId;
        if (!TextUtils.isEmpty(sessionId))
            groupId = StringUtils2.toLong(sessionId);
        if (groupId > 0)
            return groupId;
        if (!TextUtils.isEmpty(dialogId)) {
            if (dialogId.toLowerCase().startsWith("g")) {
                groupId = StringUtils2.toLong(dialogId.substring(2));
            } else
                groupId = StringUtils2.toLong(dialogId);
        }
        return groupId;
    }

    public List<BaseUser> getInvites() {
        return invites;
    }

    public String getKey() {
        return key;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getMainViewUserId() {
        return mainViewUserId;
    }

    public String getMediaServerUrl() {
        return mediaServerUrl;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getMeetingLinkToken() {
        return meetingLinkToken;
    }

    public long getMsgId() {
        return messageId;
    }

    public String getName() {
        return name;
    }

    /**
     * Creates an 8-character random string on first read when none is set and stores it, so every
     * later call returns the same value until setNonce or updateWithRoomInfo replaces it.
     */
    public String getNonce() {
        if (TextUtils.isEmpty(nonce)) {
            this.nonce = CallUtils.generateRandomString(8);
        }
        return nonce;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public long getPlayReconnectTime() {
        return playReconnectTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionTypeEnum() {
        return mSessionTypeEnum;
    }

    public String getShareId() {
        return shareId;
    }

    public int getSpeakerCount() {
        return speakerCount;
    }

    public long getToUserId() {
        return toUserId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Copies the meeting's identifiers and flags; setDialogId is used instead of a plain
     * assignment so the anonymous-group lookup runs. A null meeting leaves everything untouched.
     */
    public void initWithMeeting(Meeting meeting) {
        if (meeting == null) {
            return;
        }
        setMeetingId(meeting.getMeetingId());
        setDialogId(CallUtils.getMeetingDialogId(userId, meeting));
        setMsgId(meeting.getMessageId());
        setName(meeting.getName());
        setPrivate(meeting.getPrivate());
        isMeetingLink = meeting.getFromLink();
        setDisableSpeaker(meeting.getDisableSpeaker());
        // isPrivate was set just above, so the attendee scan only runs for private meetings. Each
        // attendee other than the local user overwrites toUserId, so the last one in list order
        // wins; with two attendees that is the other party.
        if (isPrivate) {
            if (meeting.getAttendeesList() != null) {
                for (Meeting.Attendee attendee : meeting.getAttendeesList()) {
                    if (attendee.getUserId() != userId) {
                        setToUserId(attendee.getUserId());
                    }
                }
            }
        }
    }

    public void initWithMeetingLink(MeetingLink meetingLink) {
        if (meetingLink == null) {
            return;
        }
        // The link fields go in first and the current meeting then fills the rest. initWithMeeting
        // overwrites isMeetingLink with the meeting's own flag, so the true set here remains only
        // when the link carries no current meeting.
        setMeetingLinkToken(meetingLink.getToken());
        setMeetingLink(true);
        setLinkId(meetingLink.getId());
        initWithMeeting(meetingLink.getCurrentMeeting());
    }

    public boolean isAllConnected() {
        return isAllConnected;
    }

    public boolean isAnonymousGroup() {
        return isAnonymousGroup;
    }

    public boolean isCallOptimizedLine() {
        return isCallOptimizedLine;
    }

    public boolean isCamera() {
        return mCamera;
    }

    public boolean isCameraOpen() {
        return isCameraOpen;
    }

    /**
     * Constant answers with no backing field: isConsume and isProduce always return true, and
     * isForceTcp always returns false.
     */
    public boolean isConsume() {
        return true;
    }

    public boolean isCreatePrivate() {
        return isCreatePrivate;
    }

    public boolean isDisableSpeaker() {
        return disableSpeaker;
    }

    public boolean isCameraFront() {
        return mIsCameraFront;
    }

    public boolean isForceTcp() {
        return false;
    }

    /**
     * Decided from dialogId alone; mGroupId and sessionId do not affect it.
     */
    public boolean isGroup() {
        return StringUtils2.isGroupDialog(dialogId);
    }

    public boolean isHasScreen() {
        return isHasScreen;
    }

    public boolean isHasVideo() {
        return isHasVideo;
    }

    /**
     * The user counts as a listener either by choosing so or when the meeting disables speaking.
     */
    public boolean isListener() {
        return chooseListener || disableSpeaker;
    }

    public boolean isMeConnected() {
        return isMeConnected;
    }

    public boolean isMeCreate() {
        return isMeCreate;
    }

    public boolean isMeetingLink() {
        return isMeetingLink;
    }

    public boolean isMic() {
        return mMic;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isProduce() {
        return true;
    }

    public boolean isShowRate() {
        return showRate;
    }

    public boolean isUserChangeSpeaker() {
        return this.isUserChangeSpeaker;
    }

    /**
     * Puts camera, lens, mic and audio route back to their field initial values and clears
     * dialogId, mediaServerUrl, isMeCreate and disableSpeaker. Meeting ids, key, nonce, invites,
     * anonymous-group data and counters keep their values.
     */
    public void release() {
        mCamera = false;
        mIsCameraFront = true;
        mMic = true;
        audioDevice = AudioDevice.SPEAKER;
        dialogId = null;
        mediaServerUrl = null;
        isMeCreate = false;
        disableSpeaker = false;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public void setAllConnected(boolean allConnected) {
        isAllConnected = allConnected;
    }

    public void setAudioDevice(AudioDevice audioDevice) {
        this.audioDevice = audioDevice;
    }

    public void setCallOptimizedLine(boolean callOptimizedLine) {
        isCallOptimizedLine = callOptimizedLine;
    }

    public void setCamera(boolean camera) {
        mCamera = camera;
    }

    public void setCameraFront(boolean mIsCameraFront) {
        this.mIsCameraFront = mIsCameraFront;
    }

    public void setCameraOpen(boolean cameraOpen) {
        isCameraOpen = cameraOpen;
    }

    public void setChooseListener(boolean chooseListener) {
        this.chooseListener = chooseListener;
    }

    public void setClientMessageId(String clientMessageId) {
        this.clientMessageId = clientMessageId;
    }

    public void setCreatePrivate(boolean createPrivate) {
        isCreatePrivate = createPrivate;
    }

    /**
     * Sets dialogId before deriving the group id, because getGroupIdL reads it as its last
     * fallback. The team lookup runs only for a group dialog with a positive id, and only an
     * anonymous team changes state, so a non-anonymous team keeps any anonymous values recorded
     * earlier.
     */
    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
        long groupId = getGroupIdL();
        if (isGroup() && groupId > 0) {
            IMTeam team = GroupManager.getInstance().getGroupWithOption(userId, groupId, true);
            if (team != null && team.isAnonymous()) {
                IMTeamMember member = GroupMemberUtils.findSelfMember(userId, team);
                anonymousUserId = member.getUid();
                isAnonymousGroup = true;
            }
        }
    }

    public void setDisableSpeaker(boolean disableSpeaker) {
        this.disableSpeaker = disableSpeaker;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public void setHasScreen(boolean hasScreen) {
        isHasScreen = hasScreen;
    }

    public void setHasVideo(boolean hasVideo) {
        isHasVideo = hasVideo;
    }

    /**
     * An empty or null key is logged as an error but is still stored.
     */
    public void setKey(String key) {
        if (TextUtils.isEmpty(key)) {
            LogUtils.error("CALL_DEBUG_TAG_TEMPLE_");
        }
        this.key = key;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void setMainViewUserId(String mainViewUserId) {
        this.mainViewUserId = mainViewUserId;
    }

    public void setMeConnected(boolean meConnected) {
        isMeConnected = meConnected;
    }

    public void setMeCreate(boolean meCreate) {
        isMeCreate = meCreate;
    }

    public void setMediaServerUrl(String mediaServerUrl) {
        this.mediaServerUrl = mediaServerUrl;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMeetingLink(boolean meetingLink) {
        isMeetingLink = meetingLink;
    }

    public void setMeetingLinkToken(String meetingLinkToken) {
        this.meetingLinkToken = meetingLinkToken;
    }

    public void setMic(boolean mic) {
        mMic = mic;
    }

    public void setMsgId(long messageId) {
        this.messageId = messageId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setPlayReconnectTime(long playReconnectTime) {
        this.playReconnectTime = playReconnectTime;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionTypeEnum(SessionTypeEnum sessionTypeEnum) {
        this.mSessionTypeEnum = sessionTypeEnum;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setShowRate(boolean showRate) {
        this.showRate = showRate;
    }

    public void setSpeakerCount(int speakerCount) {
        this.speakerCount = speakerCount;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public void setUserChangeSpeaker(boolean userChangeSpeaker) {
        isUserChangeSpeaker = userChangeSpeaker;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Labels the output "CreateOptions" and includes the hash code so two instances can be told
     * apart in logs; only a subset of the fields is printed.
     */
    @Override
    public String toString() {
        return "CreateOptions{" +
                "code=" + this.hashCode() +
                ", mCamera=" + mCamera +
                ", mIsCameraFront=" + mIsCameraFront +
                ", mMic=" + mMic +
                ", audioDevice=" + audioDevice +
                ", mDialogId='" + dialogId + '\'' +
                ", mGroupId='" + mGroupId + '\'' +
                ", mSessionTypeEnum=" + mSessionTypeEnum +
                ", name='" + name + '\'' +
                ", mKey='" + key + '\'' +
                ", mNonce='" + nonce + '\'' +
                ", mMeetingId='" + meetingId + '\'' +
                ", mMsgId=" + messageId +
                ", mMediaServerUrl='" + mediaServerUrl + '\'' +
                ", mInvites=" + invites +
                ", isMeCreate=" + isMeCreate +
                ", toUserId=" + toUserId +
                ", isPrivate=" + isPrivate +
                ", disableSpeaker=" + disableSpeaker +
                '}';
    }

    public void toggleCamera() {
        mCamera = !mCamera;
    }

    public void toggleMic() {
        mMic = !mMic;
    }

    /**
     * Refreshes from the server room state. meetingId, key and nonce are assigned directly,
     * bypassing the empty-key log in setKey, while dialogId goes through setDialogId for the
     * anonymous lookup. A null roomInfo changes nothing.
     */
    public void updateWithRoomInfo(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        meetingId = roomInfo.getMeetingId();
        key = roomInfo.getKey();
        nonce = roomInfo.getNonce();
        setDialogId(roomInfo.getDialogId());
        messageId = roomInfo.getMessageId();
        setPrivate(roomInfo.isPrivate());
        isMeetingLink = roomInfo.isMeetingLink();
        Attendee me = roomInfo.getMe();
        // Camera and mic change only when the local attendee and its mute info are present; the
        // camera follows isVideoMuteReal and the mic isAudioMute, each inverted.
        if (me != null && me.getMute() != null) {
            setCamera(!me.isVideoMuteReal());
            setMic(!me.isAudioMute());
        }
        // Same rule as in initWithMeeting: the last attendee that is not the local user becomes
        // toUserId.
        if (isPrivate) {
            if (roomInfo.getAttendeesSize() > 0) {
                for (Attendee attendee : roomInfo.getAttendees()) {
                    if (attendee.getId() != userId) {
                        setToUserId(attendee.getId());
                    }
                }
            }
        }
        // Without a permissions object the earlier disableSpeaker value stays.
        if (roomInfo.getPermissions() != null) {
            setDisableSpeaker(roomInfo.getPermissions().isDisableSpeaker());
        }
    }

    /**
     * Each overload builds a new BaseUser holding only an id and a display name taken from its
     * source, so the stored invite is a separate object from the one passed in.
     */
    public void addInvite(BaseUser user) {
        BaseUser baseUser = new BaseUser();
        baseUser.setUserId(user.getUserId());
        baseUser.setUserName(user.getUserName());
        this.invites.add(baseUser);
    }

    public void addInvite(IContact contact) {
        BaseUser baseUser = new BaseUser();
        baseUser.setUserId(contact.getContactId());
        baseUser.setUserName(contact.getDisplayName());
        this.invites.add(baseUser);
    }

    public void addInvite(IMTeamMember member) {
        BaseUser baseUser = new BaseUser();
        baseUser.setUserId(member.getUid());
        baseUser.setUserName(member.getShowName());
        this.invites.add(baseUser);
    }

    /**
     * Second source in getGroupIdL, tried after mGroupId and before dialogId.
     */
    private String sessionId;

}
