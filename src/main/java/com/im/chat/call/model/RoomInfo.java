/*
 * Holds the shared state of one call or meeting room for the current session user and keeps it in
 * step with three sources: server Meeting messages, partial RoomInfo updates whose JSON names are
 * mapped for Gson, and RowMeeting database rows, which it can also write back. The merge methods
 * rebuild the attendee and pending-attendee lists, reusing already known Attendee objects matched
 * by id, and set the isUpdated flag to say whether anything changed so callers can decide to
 * refresh. Setting the dialog id can resolve anonymous-group membership through GroupManager and
 * register it with CallManager under the meeting id, so the meeting id must be set first.
 * Microphone, camera and screen-sharing checks are derived from the local attendee, the mute-all
 * setting and the share permission.
 */
package com.im.chat.call.model;

import android.text.TextUtils;

import com.zenlenix.database.RowMeeting;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.im.chat.call.CallManager;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.ChatInfoManager;
import com.im.common.string.StringUtils2;
import com.im.contact.GroupManager;

import im.Meeting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 用于回话界面全局状态管理
 */
public class RoomInfo {
    /**
     * Conversation the room belongs to; it should be set through setDialogId, because that setter
     * may switch the room into anonymous-group mode.
     */
    private String dialogId;
    /**
     * Together with dialogId and meetingId this forms the identity used by equals and hashCode;
     * RoomInfo merges and row writes only take positive values.
     */
    private long messageId;
    private String key = "";
    private String name;
    private String nonce;
    private String linkId;
    /**
     * Taken from RoomInfo updates and database rows only when positive, so a zero timestamp never
     * overwrites a known one.
     */
    private long timestamp;
    private String dataUserId;

    /**
     * Gson reads and writes this field as roomId; isValid and isInvalid test only whether it is
     * empty.
     */
    @SerializedName("roomId")
    private String meetingId;//对应后台的roomId
    /**
     * Used to find the local attendee, to compute the meeting dialog id and as the owner of group
     * lookups.
     */
    private long userId; //当前登录的session用户的Id

    private boolean isPrivate;

    private boolean isUpdateServerPush;

    /**
     * Current attendees; updateWithMeeting sets this to null when the server sends none, while
     * both init methods leave an empty list instead.
     */
    private List<Attendee> attendees;
    /**
     * Kept apart from attendees; updateWithRoomInfo only replaces it when called with
     * isPendingUpdate true.
     */
    @SerializedName("pending_attendees")
    private List<Attendee> pendingAttendees;
    /**
     * Copied from every RoomInfo update without a check, so an update without an event type clears
     * it.
     */
    private String eventType;
    /**
     * Starts as a fresh MuteAll, so the mic, camera and unmute checks see a non-null value unless
     * setMuteAll passes null.
     */
    private MuteAll muteAll = new MuteAll();
    private MeetingStatus meetingStatus = MeetingStatus.idle;
    /**
     * Cached number of active attendees; the merge methods reset and recount it, and
     * getActiveCount fills it lazily when it is not positive.
     */
    private int activeCount;
    private boolean isAttendeeUpdated;
    //opened from join meeting link
    private boolean isMeetingLink;
    /**
     * Set by checkPendingAttendeeAdded when the pending list gained someone other than the local
     * user.
     */
    private boolean isPendingAdded;
    private boolean isPendingAttendeeUpdated;
    private boolean isAnonymousGroup;///设置是否是匿名群
    /**
     * Stays zero until setDialogId resolves it; once positive, setDialogId skips the group lookup.
     */
    private long anonymousUserId;///匿名群中属于自己的userId
    @Expose
    private boolean ignoreMediaChange;
    /**
     * Change flag: both init methods set it true, and each merge overwrites it with whether that
     * merge changed anything.
     */
    private boolean isUpdated;
    private boolean revoked;
    /**
     * Number of attendees reporting isSpeaker, recomputed by updateSpeakerCount after every
     * rebuild of the attendee list.
     */
    private int speakerCount;
    private long lastUpdate;

    private long duration;
    private String operator;
    /**
     * Null until a merge supplies or creates it; isDisableSpeaker and getWhoCanShare guard against
     * null, hasSharePermission does not.
     */
    private Permissions permissions;

    /**
     * Call-flow states of the room; meetingStatus starts at idle.
     */
    public enum MeetingStatus {
        //default
        idle,
        waitingAnswer,
        requestJoinLink,
        waitingHandleLink,
        calling,
        closing
    }

    public boolean isUpdateServerPush() {
        return isUpdateServerPush;
    }

    public void setUpdateServerPush(boolean updateServerPush) {
        isUpdateServerPush = updateServerPush;
    }

    /**
     * Room-level sharing and speaker permissions, merged field by field through update.
     */
    public static class Permissions {
        //all 表示所有人都可以共享
        private String whoCanShare;
        private boolean disableSpeaker;

        public String getWhoCanShare() {
            return whoCanShare;
        }

        public boolean isDisableSpeaker() {
            return disableSpeaker;
        }

        public void setDisableSpeaker(boolean disableSpeaker) {
            this.disableSpeaker = disableSpeaker;
        }

        public void setWhoCanShare(String whoCanShare) {
            this.whoCanShare = whoCanShare;
        }

        /**
         * Copies each field of dif that differs and returns true if at least one changed; null
         * returns false. Example: this holds whoCanShare null and disableSpeaker false, dif holds
         * "all" and true, so both are copied and the result is true.
         */
        public boolean update(Permissions dif) {
            if (dif == null) return false;
            boolean update = false;
            if (!TextUtils.equals(this.whoCanShare, dif.getWhoCanShare())) {
                this.whoCanShare = dif.getWhoCanShare();
                update = true;
            }
            if (this.disableSpeaker != dif.isDisableSpeaker()) {
                this.disableSpeaker = dif.isDisableSpeaker();
                update = true;
            }
            return update;
        }

        @Override
        public String toString() {
            return "Permissions{" +
                    "whoCanShare='" + whoCanShare + '\'' +
                    "disableSpeaker='" + disableSpeaker + '\'' +
                    '}';
        }
    }

    /**
     * Only the session user id is required here; every other field comes from the init, merge or
     * setter methods.
     */
    public RoomInfo(long userId) {
        this.userId = userId;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public List<Attendee> getPendingAttendees() {
        return pendingAttendees;
    }

    public void setPendingAttendees(List<Attendee> pendingAttendees) {
        this.pendingAttendees = pendingAttendees;
    }

    /**
     * Null-safe size: a missing list counts as 0, the same as an empty one.
     */
    public int getPendingAttendeesSize() {
        return this.pendingAttendees == null ? 0 : this.pendingAttendees.size();
    }

    public int getAttendeesSize() {
        return this.attendees == null ? 0 : this.attendees.size();
    }

    /**
     * Counts attendees whose status is CONNECTING, ACTIVE or CALLING. Example: statuses ACTIVE,
     * CALLING and any other value give 2.
     */
    public int getValidAttendeeNum() {
        if (this.attendees == null || this.attendees.isEmpty()) return 0;
        int count = 0;
        for (Attendee attendee : this.attendees) {
            Attendee.Status status = attendee.getStatusEnum();
            if (status == Attendee.Status.CONNECTING || status == Attendee.Status.ACTIVE || status == Attendee.Status.CALLING) {
                count++;
            }
        }
        return count;
    }

    /**
     * False while no permissions have been received.
     */
    public boolean isDisableSpeaker() {
        return this.permissions != null && this.permissions.isDisableSpeaker();
    }

    /**
     * A room is valid once it has a non-empty meeting id; isInvalid is the exact negation.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.meetingId);
    }

    /**
     * Duration is shown once at least two attendees are active, counted through getActiveCount,
     * which may recount.
     */
    public boolean isShowDuration() {
        return this.getActiveCount() >= 2;
    }

    public String getWhoCanShare() {
        return this.permissions == null ? null : this.permissions.getWhoCanShare();
    }

    public boolean isInvalid() {
        return TextUtils.isEmpty(this.meetingId);
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    /**
     * Only ever sets the flag; it is cleared only when a merge method overwrites it with false.
     */
    public void setUpdated() {
        this.isUpdated = true;
    }

    public boolean isIgnoreMediaChange() {
        return ignoreMediaChange;
    }

    public void setIgnoreMediaChange(boolean ignoreMediaChange) {
        this.ignoreMediaChange = ignoreMediaChange;
    }

    public String getDialogId() {
        return dialogId;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    /**
     * Stores the dialog id and, for a group dialog whose parsed team id is positive, loads the
     * group; if that group is anonymous it takes the local member's uid as anonymousUserId, marks
     * the room anonymous and registers the team with CallManager under the current meetingId. The
     * lookup is skipped once anonymousUserId is positive, and the meeting id must already be set
     * because the relation is keyed by it.
     */
    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
        if (anonymousUserId > 0 || !StringUtils2.isGroupDialog(dialogId))
            return;
        int teamId = StringUtils2.parseTeamId(dialogId);
        if (teamId <= 0)
            return;

        IMTeam groupInfo = GroupManager.getInstance().getGroupWithOption(userId, teamId, true);
        if (groupInfo != null && groupInfo.isAnonymous()) {
            IMTeamMember teamMember = GroupMemberUtils.findSelfMember(userId, groupInfo);
            this.anonymousUserId = teamMember.getUid();
            this.isAnonymousGroup = true;
            CallManager.getInstance().setAnonymousRelation(this.meetingId, teamId);
        }
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMeetingLink(boolean meetingLink) {
        isMeetingLink = meetingLink;
    }

    /**
     * When the cached count is not positive and a list exists, counts isActive attendees into the
     * field and returns it. Example: three attendees with two active return 2, and later calls
     * return 2 without recounting until a merge resets it; with none active, every call recounts.
     */
    public int getActiveCount() {
        if (activeCount <= 0 && this.attendees != null) {
            for (Attendee attendee : attendees) {
                if (attendee.isActive()) activeCount++;
            }
        }
        return activeCount;
    }

    public List<Attendee> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<Attendee> attendees) {
        this.attendees = attendees;
    }

    public MuteAll getMuteAll() {
        return muteAll;
    }

    public void setMuteAll(MuteAll muteAll) {
        this.muteAll = muteAll;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isAttendeeUpdated() {
        return isAttendeeUpdated;
    }

    public boolean isMeetingLink() {
        return isMeetingLink;
    }

    public boolean isPendingAdded() {
        return isPendingAdded;
    }

    public void setPendingAdded(boolean pendingAdded) {
        isPendingAdded = pendingAdded;
    }

    public MeetingStatus getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(MeetingStatus meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public boolean isPendingAttendeeUpdated() {
        return isPendingAttendeeUpdated;
    }

    public void setPendingAttendeeUpdated(boolean pendingAttendeeUpdated) {
        isPendingAttendeeUpdated = pendingAttendeeUpdated;
    }

    public String getDataUserId() {
        return dataUserId;
    }

    public void setDataUserId(String dataUserId) {
        this.dataUserId = dataUserId;
    }

    public boolean isAnonymousGroup() {
        return isAnonymousGroup;
    }

    /**
     * Returns the resolved anonymous uid, or the session user id when none is resolved, so callers
     * always get the local user's id for this room.
     */
    public long getAnonymousUserId() {
        return anonymousUserId <= 0 ? this.userId : this.anonymousUserId;
    }

    private boolean needUpdateAnonymousId() {
        return anonymousUserId == userId;
    }

    public int getSpeakerCount() {
        return speakerCount;
    }

    /**
     * Replaces the room state from a server Meeting and marks it updated; null is ignored.
     * meetingId is assigned before setDialogId so an anonymous relation is registered under the
     * right meeting. Each attendee becomes a new Attendee, but invited, host and mute flags are
     * copied from any previous attendee with the same id, and pending attendees keep only invited.
     * Empty lists become empty ArrayLists, not null.
     */
    public void initWithMeeting(Meeting meeting) {
        if (meeting == null) return;
        isUpdated = true;
        this.meetingId = meeting.getMeetingId();
        setDialogId(CallUtils.getMeetingDialogId(this.userId, meeting));
        this.messageId = meeting.getMessageId();
        this.lastUpdate = meeting.getLastUpdated();
        this.name = meeting.getName();
        setPrivate(meeting.getPrivate());
        this.isMeetingLink = meeting.getFromLink();
        if (meeting.getAttendeesCount() > 0) {
            List<Attendee> attendees = new ArrayList<>();
            for (Meeting.Attendee attendee : meeting.getAttendeesList()) {
                Attendee temp = new Attendee();
                temp.initWithAttendee(attendee);
                checkAttendAnonymous(temp);
                // keep the flags of an attendee that is already known
                Attendee exist = getTargetAttendee(attendee.getUserId());
                if (exist != null) {
                    temp.setInvited(exist.isInvited());
                    temp.setHost(exist.isHost());
                    temp.setMute(exist.getMute());
                }
                attendees.add(temp);
            }
            this.attendees = attendees;
        } else {
            this.attendees = new ArrayList<>();
        }
        // Must follow the assignment above, since the count is taken from this.attendees.
        updateSpeakerCount();
        if (meeting.getPendingAttendeesCount() > 0) {
            List<Attendee> pendingAttendees = new ArrayList<>();
            for (Meeting.Attendee attendee : meeting.getPendingAttendeesList()) {
                Attendee temp = new Attendee();
                temp.initWithAttendee(attendee);
                checkAttendAnonymous(temp);
                // Same idea for pending entries: the stored pending list is still the old one
                // while this loop runs.
                Attendee exist = getPendingAttendee(attendee.getUserId());
                if (exist != null)
                    temp.setInvited(exist.isInvited());
                pendingAttendees.add(temp);
            }
            this.pendingAttendees = pendingAttendees;
        } else {
            this.pendingAttendees = new ArrayList<>();
        }
    }

    /**
     * Linear search by id; returns null when the list is missing, empty or has no match.
     */
    public Attendee getPendingAttendee(long userId) {
        if (this.pendingAttendees != null && !this.pendingAttendees.isEmpty()) {
            for (Attendee attendee : this.pendingAttendees) {
                if (attendee.getId() == userId) {
                    return attendee;
                }
            }
        }
        return null;
    }

    /**
     * Only acts for anonymous rooms. Loads the group from the parsed dialog id to set the
     * attendee's display nickname and, when the group is anonymous, its real user id; if that
     * gives no positive id, the CallManager relation for this meeting supplies the mapping. The
     * real id and anonymous flag are written only when that relation exists and marks an anonymous
     * group; otherwise only the nickname may change.
     */
    private void checkAttendAnonymous(Attendee temp) {
        if (temp != null && this.isAnonymousGroup()) {
            long userId = 0;
            int groupId = StringUtils2.parseTeamId(this.dialogId);
            if (groupId > 0) {
                IMTeam groupInfo = GroupManager.getInstance().getGroupWithOption(this.userId, groupId, true);
                if (groupInfo != null) {
                    // The attendee id is narrowed to int for the member lookup.
                    IMTeamMember teamMember = GroupMemberUtils.findMemberByUid(groupInfo, (int) temp.getId());
                    if (teamMember != null) {
                        temp.setUserNick(teamMember.getShowName());
                        if (groupInfo.isAnonymous()) userId = teamMember.getRealUserId();
                    }
                }
            }
            AnonymousRelation relation = CallManager.getInstance().getAnonymousRelation(this.meetingId);
            if (relation != null && relation.isAnonymousGroup) {
                if (userId <= 0) {
                    userId = relation.getRealUserId(temp.getId());
                }
                temp.setAnonymousGroupRealUserId(userId);
                temp.setAnonymousGroup(true);
            }

        }
    }

    /**
     * Merges a server Meeting only when its meeting id equals this room's; otherwise nothing
     * changes. Known Attendee objects are updated in place and kept, so references held elsewhere
     * see the new values. isUpdated ends as whether any compared field or attendee changed.
     */
    public void updateWithMeeting(Meeting meeting) {
        if (meeting != null && TextUtils.equals(this.meetingId, meeting.getMeetingId())) {
            boolean update = false;
            // lastUpdate is taken when positive but does not count as a change.
            if (meeting.getLastUpdated() > 0) {
                this.lastUpdate = meeting.getLastUpdated();
            }

            if (!TextUtils.equals(meeting.getName(), name)) {
                this.name = meeting.getName();
                update = true;
            }
            // The dialog id is recomputed from the session user and the meeting; setDialogId runs
            // only when it differs, which limits repeated group lookups.
            String tempDialogId = CallUtils.getMeetingDialogId(this.userId, meeting);

            if (!TextUtils.equals(dialogId, tempDialogId)) {
                setDialogId(tempDialogId);
                update = true;
            }
            if (this.messageId != meeting.getMessageId()) {
                this.messageId = meeting.getMessageId();
                update = true;
            }

            if (this.isMeetingLink != meeting.getFromLink()) {
                this.isMeetingLink = meeting.getFromLink();
                update = true;
            }
            if (!TextUtils.equals(this.name, meeting.getName())) {
                this.name = meeting.getName();
                update = true;
            }

            // Privacy is synced without counting as a change.
            if (this.isPrivate != meeting.getPrivate())
                setPrivate(meeting.getPrivate());
            // Reset here and recounted from the server's ACTIVE statuses in the loop, so
            // getActiveCount returns this fresh value.
            this.activeCount = 0;

            int count = meeting.getAttendeesCount();
            if (count > 0) {
                List<Attendee> attendees = new ArrayList<>(count);
                for (Meeting.Attendee attendee : meeting.getAttendeesList()) {
                    if (attendee.getStatus() == Meeting.Attendee.Status.ACTIVE)
                        activeCount++;

                    // Searches the previous list, which is still assigned while the loop runs.
                    Attendee existAttendee = getTargetAttendee(attendee.getUserId());

                    if (existAttendee == null) {
                        existAttendee = new Attendee();
                        existAttendee.initWithAttendee(attendee);
                    } else {
                        existAttendee.updateWithAttendee(attendee);
                    }
                    checkAttendAnonymous(existAttendee);
                    // Any attendee that reports itself updated marks the whole room updated.
                    if (existAttendee.isUpdated())
                        update = true;
                    attendees.add(existAttendee);
                }
                this.attendees = attendees;
            } else {
                // No attendees from the server clears the list to null; this counts as a change
                // only if a list existed before.
                if (this.attendees != null) update = true;
                this.attendees = null;
            }
            updateSpeakerCount();
            // Must run before the pending list is replaced, because it compares the stored pending
            // list with the incoming one.
            checkPendingAttendeeAdded(meeting);
            count = meeting.getPendingAttendeesCount();
            if (count > 0) {
                List<Attendee> attendees = new ArrayList<>(count);
                for (Meeting.Attendee attendee : meeting.getPendingAttendeesList()) {
                    Attendee existAttendee = getPendingAttendee(attendee.getUserId());
                    if (existAttendee == null) {
                        existAttendee = new Attendee();
                        existAttendee.initWithAttendee(attendee);
                    } else {
                        existAttendee.updateWithAttendee(attendee);
                    }
                    checkAttendAnonymous(existAttendee);
                    if (existAttendee.isUpdated())
                        update = true;
                    attendees.add(existAttendee);
                }
                this.pendingAttendees = attendees;
            } else {
                if (this.pendingAttendees != null) update = true;
                this.pendingAttendees = null;
            }
            // A missing permissions object is created with default values and counted as a change;
            // an existing one only has disableSpeaker synced from the meeting.
            if (this.permissions == null) {
                this.permissions = new Permissions();
                update = true;
            } else if (meeting.getDisableSpeaker() != this.permissions.isDisableSpeaker()) {
                this.permissions.setDisableSpeaker(meeting.getDisableSpeaker());
                update = true;
            }
            this.isUpdated = update;
        }
    }

    /**
     * Sets isPendingAdded when the incoming pending list holds someone not already pending. With
     * both lists present: if the stored list is at least as long, any incoming id missing from it
     * sets the flag; if the incoming list is longer, it is set directly. Example: stored A,B and
     * incoming A,C give true because C is new; incoming A alone gives false. Otherwise one
     * incoming entry counts only if it is not the local user, and two or more always count.
     */
    public void checkPendingAttendeeAdded(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        boolean update = false;
        if (this.pendingAttendees != null && roomInfo.pendingAttendees != null) {
            if (this.pendingAttendees.size() >= roomInfo.pendingAttendees.size()) {
                for (Attendee attendee : roomInfo.pendingAttendees) {
                    if (this.getPendingAttendee(attendee.getId()) == null) {
                        update = true;
                        break;
                    }
                }
            } else {
                update = true;
            }
        } else {
            isPendingAdded = roomInfo.getPendingAttendees() != null && roomInfo.getPendingAttendees().size() > 1;
            if (roomInfo.getPendingAttendeesSize() == 1) {
                Attendee attendee = roomInfo.getPendingAttendees().get(0);
                if (attendee.getId() != userId && attendee.getId() != anonymousUserId) {
                    update = true;
                }
            } else if (roomInfo.getPendingAttendeesSize() > 1) {
                update = true;
            }
        }
        isPendingAdded = update;
        // A detected addition raises isUpdated, but this method never lowers it.
        if (update)
            isUpdated = true;
    }

    /**
     * Same rule as the RoomInfo overload, applied to the server message's pending list. When the
     * stored list is missing, a single incoming entry counts only if it is neither the session id
     * nor the anonymous id, two or more always count, and none gives false.
     */
    public void checkPendingAttendeeAdded(Meeting roomInfo) {
        if (roomInfo == null) {
            return;
        }
        boolean update = false;
        if (this.pendingAttendees != null && roomInfo.getPendingAttendeesList() != null) {
            if (this.pendingAttendees.size() >= roomInfo.getPendingAttendeesList().size()) {
                for (Meeting.Attendee attendee : roomInfo.getPendingAttendeesList()) {
                    if (this.getPendingAttendee(attendee.getUserId()) == null) {
                        update = true;
                        break;
                    }
                }
            } else {
                update = true;
            }
        } else if (roomInfo.getPendingAttendeesList() != null && roomInfo.getPendingAttendeesCount() == 1) {
            Meeting.Attendee attendee = roomInfo.getPendingAttendees(0);
            if (attendee.getUserId() != userId && attendee.getUserId() != anonymousUserId) {
                update = true;
            }
        } else if (roomInfo.getPendingAttendeesCount() > 1) {
            update = true;
        }
        isPendingAdded = update;
        if (update)
            isUpdated = true;
    }

    /**
     * Recounts from the current list; a null list leaves 0.
     */
    private void updateSpeakerCount() {
        speakerCount = 0;
        if (this.attendees != null) {
            for (Attendee attendee : this.attendees) {
                if (attendee.isSpeaker()) speakerCount++;
            }
        }
    }

    /**
     * Merges a partial RoomInfo. Most scalar fields are taken only when present, meaning non-empty
     * or positive, and usually only when they differ; a present dialog id, message id or nonce
     * counts as a change even when equal. Attendees are merged by id, pending attendees only when
     * isPendingUpdate is true, and isUpdated ends as whether anything counted.
     */
    public void updateWithRoomInfo(RoomInfo roomInfo, boolean isPendingUpdate) {
        if (roomInfo == null) {
            return;
        }
        boolean isUpdated = false;

        if (!TextUtils.equals(this.meetingId, roomInfo.getMeetingId())) {
            this.meetingId = roomInfo.getMeetingId();
            isUpdated = true;
        }
        if (!TextUtils.isEmpty(roomInfo.getDialogId())) {
            this.setDialogId(roomInfo.getDialogId());
            isUpdated = true;
        }
        if (roomInfo.getMessageId() > 0) {
            this.messageId = roomInfo.getMessageId();
            isUpdated = true;
        }
        if (!TextUtils.isEmpty(roomInfo.getNonce())) {
            this.nonce = roomInfo.getNonce();
            isUpdated = true;
        }
        // Key and name are replaced only by non-empty values that differ from the stored ones.
        if (!TextUtils.isEmpty(roomInfo.getKey()) && !TextUtils.equals(roomInfo.getKey(), key)) {
            this.key = roomInfo.getKey();
            isUpdated = true;
        }

        if (!TextUtils.isEmpty(roomInfo.getName()) && !TextUtils.equals(roomInfo.getName(), name)) {
            this.name = roomInfo.getName();
            isUpdated = true;
        }
        if (roomInfo.isRevoked() != this.revoked) {
            this.revoked = roomInfo.isRevoked();
            isUpdated = true;
        }
        if (roomInfo.getTimestamp() > 0 && roomInfo.getTimestamp() != timestamp) {
            this.timestamp = roomInfo.getTimestamp();
            isUpdated = true;
        }
        // lastUpdate is copied whenever it differs, including zero.
        if (roomInfo.getLastUpdate() != lastUpdate) {
            lastUpdate = roomInfo.getLastUpdate();
            isUpdated = true;
        }
        if (!TextUtils.equals(this.operator, roomInfo.getOperator())) {
            this.operator = roomInfo.getOperator();
            isUpdated = true;
        }
        // Only true is propagated, so privacy can be switched on here but not off.
        if (roomInfo.isPrivate()) {
            setPrivate(roomInfo.isPrivate());
            isUpdated = true;
        }
        // Any difference sets the link flag to true, so once true it stays true through this path.
        if (roomInfo.isMeetingLink != this.isMeetingLink) {
            this.isMeetingLink = true;
            isUpdated = true;
        }
        if (!TextUtils.isEmpty(roomInfo.getDataUserId()) && !TextUtils.equals(roomInfo.getDataUserId(), this.dataUserId)) {
            this.dataUserId = roomInfo.getDataUserId();
            isUpdated = true;
        }
        // With no stored permissions, the incoming object itself is kept, even if null, and
        // counted as a change; otherwise its fields are merged.
        if (this.permissions == null) {
            this.permissions = roomInfo.getPermissions();
            isUpdated = true;
        } else {
            if (this.permissions.update(roomInfo.getPermissions())) isUpdated = true;
        }
        this.eventType = roomInfo.getEventType();
        // Must run before the pending list is replaced below, as it compares stored and incoming
        // pending lists.
        checkPendingAttendeeAdded(roomInfo);
        // The list is rebuilt in incoming order: known attendees are updated in place and kept,
        // new ones are the incoming objects marked updated, and stored attendees absent from the
        // update are dropped.
        List<Attendee> attendees = new ArrayList<>();
        this.activeCount = 0;
        if (roomInfo.getAttendees() != null && !roomInfo.getAttendees().isEmpty()) {
            for (Attendee dif : roomInfo.getAttendees()) {
                if (dif.isActive()) activeCount++;
                Attendee target = this.getTargetAttendee(dif.getId());
                if (target != null) {
                    // For the local attendee, the host-mute flags are saved before update so later
                    // code can compare old and new host mute state.
                    if (target.getId() == this.userId || target.getId() == this.anonymousUserId) {
                        target.setOldVideoMuteByHost(target.isVideoMuteByHost());
                        target.setOldAudioMuteByHost(target.isAudioMuteByHost());
                    }
                    // Computed before update because update may change the stored invitingSpeak
                    // value.
                    boolean need_update_invite_name = dif.getInvitingSpeak() != target.getInvitingSpeak();
                    boolean diffRet = target.update(dif);
                    // The nickname of whoever invited the attendee to speak is resolved when that
                    // id changed, or when it is positive and no original nickname is stored yet.
                    if ((dif.getInvitingSpeak() > 0 && TextUtils.isEmpty(target.getOrgInvitingSpeakNickname())) || need_update_invite_name) {
                        ChatInfoManager.UserSimpleInfo userInfo = null;
                        // Single-chat user info is used only when neither the incoming nor the
                        // stored dialog is a group; otherwise group info is used, preferring the
                        // incoming dialog id.
                        if (!StringUtils2.isGroupDialog(roomInfo.getDialogId()) && !StringUtils2.isGroupDialog(this.dialogId)) {
                            userInfo = ChatInfoManager.getInstance().getUserInfoFromSingleChat(getAnonymousUserId(), this.dialogId, (int) dif.getInvitingSpeak(), false);
                        } else {
                            String dialogId = TextUtils.isEmpty(roomInfo.getDialogId()) ? this.dialogId : roomInfo.getDialogId();
                            userInfo = ChatInfoManager.getInstance().getUserInfoMapFromGroup(getAnonymousUserId(), TeamUtils.parseGroupId(dialogId), (int) dif.getInvitingSpeak(), false);
                        }
                        if (userInfo == null || TextUtils.isEmpty(userInfo.getName())) {
                            // placeholder of spaces, as long as the user id
                            StringBuilder sb = new StringBuilder();
                            // The length counts the decimal digits of the session user id; for
                            // example 1234567 gives seven spaces.
                            int invitingSpeakNum = ("" + this.userId).length();
                            for (int i = 0; i < invitingSpeakNum; i++) {
                                sb.append(" ");
                            }
                            target.setInvitingSpeakNickname(sb.toString());
                        } else {
                            target.setInvitingSpeakNickname(userInfo.getName());
                        }
                    }
                    if (diffRet) isUpdated = true;
                    attendees.add(target);
                } else {
                    dif.setUpdated(true);
                    attendees.add(dif);
                    isUpdated = true;
                }
            }
        }
        this.attendees = attendees;
        updateSpeakerCount();
        // Without isPendingUpdate the stored pending list is kept as it is.
        if (isPendingUpdate) {
            List<Attendee> pendingAttendees = new ArrayList<>();
            if (roomInfo.getPendingAttendees() != null && !roomInfo.getPendingAttendees().isEmpty()) {
                for (Attendee dif : roomInfo.getPendingAttendees()) {
                    Attendee target = getPendingAttendee(dif.getId());
                    if (target != null) {
                        if (target.update(dif))
                            isUpdated = true;
                    } else {
                        target = dif;
                        target.setUpdated(true);
                        isUpdated = true;
                    }
                    pendingAttendees.add(target);
                }
            }
            this.pendingAttendees = pendingAttendees;
        }
        // A null incoming mute-all leaves the setting alone; otherwise it is replaced when
        // isUpdate reports a difference, and a null stored one counts as a change without storing
        // the incoming value.
        if (roomInfo.getMuteAll() != null) {
            if (this.muteAll != null) {
                if (muteAll.isUpdate(roomInfo.getMuteAll())) {
                    this.muteAll = roomInfo.getMuteAll();
                    isUpdated = true;
                }
            } else {
                isUpdated = true;
            }
        }
        // Both attendee-update flags are copied from the update whenever they differ.
        if (this.isAttendeeUpdated != roomInfo.isAttendeeUpdated()) {
            this.isAttendeeUpdated = roomInfo.isAttendeeUpdated;
            isUpdated = true;
        }
        if (this.isPendingAttendeeUpdated != roomInfo.isPendingAttendeeUpdated()) {
            this.isPendingAttendeeUpdated = roomInfo.isPendingAttendeeUpdated;
            isUpdated = true;
        }
        this.isUpdated = isUpdated;
    }

    /**
     * Returns the first attendee with the given id, or null when there is no list or no match.
     */
    public Attendee getTargetAttendee(long userId) {
        if (this.attendees != null && !this.attendees.isEmpty()) {
            for (Attendee attendee : attendees) {
                if (attendee.getId() == userId)
                    return attendee;
            }
        }
        return null;
    }

    /**
     * Matches the given id, not the room's session user.
     */
    public boolean containsMe(long userId) {
        if (this.attendees != null && !this.attendees.isEmpty()) {
            for (Attendee attendee : this.attendees) {
                if (attendee.getId() == userId)
                    return true;
            }
        }
        return false;
    }

    /**
     * The local attendee is the first one whose id equals either the session id or the anonymous
     * id.
     */
    public Attendee getMe() {
        if (this.attendees != null && !this.attendees.isEmpty()) {
            for (Attendee attendee : this.attendees) {
                if (attendee.getId() == this.userId || attendee.getId() == this.anonymousUserId)
                    return attendee;
            }
        }
        return null;
    }

    /**
     * Host or no local attendee gives true. When the mute-all setting forbids attendees to operate
     * their own audio, the mic may open only if the user is neither self-muted nor muted by the
     * host; when the setting is absent or allows it, the else branch's condition cannot hold and
     * the result is true.
     */
    public boolean isCanOpenMicWithSelf() {
        Attendee me = getMe();
        if (me == null || me.isHost()) return true;
        if (this.muteAll != null && !this.muteAll.isThemselvesOperationAudio()) {
            return !me.isAudioMute() && !me.isAudioMuteByHost();
        } else {
            if (!me.isHost() && me.isAudioMuteByHost() && this.muteAll != null && !muteAll.isThemselvesOperationAudio())
                return false;
            else return true;
        }
    }

    /**
     * Both unmute checks read the same isThemselvesOperation flag and rely on muteAll being
     * non-null.
     */
    public boolean canUnMuteAudioSelves() {
        return this.muteAll.isThemselvesOperation();
    }

    public boolean canUnMuteVideoSelves() {
        return this.muteAll.isThemselvesOperation();
    }

    /**
     * Same rule as the microphone check, applied to the video mute flags.
     */
    public boolean isCanOpenCameraWithSelf() {
        Attendee me = getMe();
        if (me == null || me.isHost()) return true;
        if (this.muteAll != null && !this.muteAll.isThemselvesOperationVideo()) {
            return !me.isVideoMute() && !me.isVideoMuteByHost();
        } else {
            if (me.isVideoMuteByHost() && this.muteAll != null && !muteAll.isThemselvesOperationVideo())
                return false;
            else return true;
        }
    }

    /**
     * whoCanShare equal to "all" lets everyone share; otherwise only the host may, and permissions
     * must already be set.
     */
    public boolean hasSharePermission() {
        if (TextUtils.equals("all", permissions.getWhoCanShare())) return true;
        Attendee attendee = getMe();
        return attendee != null && attendee.isHost();
    }

    /**
     * Compares the argument with the meeting id, not the dialog id.
     */
    public boolean isCurrentMeeting(String dialogId) {
        return TextUtils.equals(dialogId, getMeetingId());
    }

    /**
     * Matches only when both the dialog id and the message id are equal.
     */
    public boolean isCurrentMeeting(String dialogId, long messageId) {
        return TextUtils.equals(dialogId, getDialogId()) && this.getMessageId() == messageId;
    }

    /**
     * Writes into the given row, or a new one when null. Only non-empty or positive fields are
     * written, so existing row values survive; revoked is written only when true, while privacy
     * and the link flag are always written. Each attendee list is written only when non-empty, so
     * an emptied list leaves the row's previous list; status and role go through statusOfValue and
     * roleOfValue.
     */
    public RowMeeting convertToRowMeeting(RowMeeting target) {
        if (target == null) {
            target = new RowMeeting();
        }
        if (!TextUtils.isEmpty(this.dialogId)) target.setDialogId(dialogId);
        if (this.messageId > 0) target.setMessageId(messageId);
        if (!TextUtils.isEmpty(this.meetingId)) target.setMeetingId(meetingId);
        if (!TextUtils.isEmpty(this.nonce)) target.setNonce(nonce);
        if (!TextUtils.isEmpty(this.key)) target.setKey(key);
        if (!TextUtils.isEmpty(this.name)) target.setName(name);
        if (this.timestamp > 0) target.setTimestamp(timestamp);
        if (this.revoked) target.setRevoked(revoked);
        target.setPrivate(isPrivate);
        target.setMeetingLink(isMeetingLink);
        if (this.attendees != null && !this.attendees.isEmpty()) {
            List<RowMeeting.RowAttendee> rowAttendees = new ArrayList<>();
            for (int i = 0; i < this.attendees.size(); i++) {
                Attendee temp = this.attendees.get(i);
                rowAttendees.add(new RowMeeting.RowAttendee(temp.getId(), temp.getInviter(), temp.getDeviceId(), RowMeeting.RowAttendee.Status.statusOfValue(temp.getStatus()), RowMeeting.RowAttendee.Role.roleOfValue(temp.getRole())));
            }
            target.setAttendees(rowAttendees);
        }
        // Recomputes the speaker count as a side effect; the count itself is not stored in the
        // row.
        updateSpeakerCount();
        if (this.pendingAttendees != null && !this.pendingAttendees.isEmpty()) {
            List<RowMeeting.RowAttendee> rowAttendees = new ArrayList<>();
            for (int i = 0; i < this.pendingAttendees.size(); i++) {
                Attendee temp = this.pendingAttendees.get(i);
                rowAttendees.add(new RowMeeting.RowAttendee(temp.getId(), temp.getInviter(), temp.getDeviceId(), RowMeeting.RowAttendee.Status.statusOfValue(temp.getStatus()), RowMeeting.RowAttendee.Role.roleOfValue(temp.getRole())));
            }
            target.setPendingAttendees(rowAttendees);
        }
        return target;
    }

    /**
     * Restores the room from a database row and marks it updated; meetingId is set before
     * setDialogId for the anonymous relation. Key and nonce are copied even when null, timestamp
     * only when positive, and duration is read from no other source. Attendees are rebuilt fresh
     * with anonymous details but no carried flags, and both lists end non-null.
     */
    public void initWithMeeting(RowMeeting meeting) {
        if (meeting == null) return;
        isUpdated = true;
        this.meetingId = meeting.getMeetingId();
        setDialogId(meeting.getDialogId());
        this.messageId = meeting.getMessageId();
        this.key = meeting.getKey();
        this.nonce = meeting.getNonce();
        this.name = meeting.getName();
        this.revoked = meeting.isRevoked();
        if (meeting.getTimestamp() > 0)
            this.timestamp = meeting.getTimestamp();
        setPrivate(meeting.isPrivate());
        this.duration = meeting.getDuration();
        this.isMeetingLink = meeting.isMeetingLink();
        List<RowMeeting.RowAttendee> list = meeting.getAttendees();
        this.attendees = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (RowMeeting.RowAttendee rowAttendee : list) {
                Attendee temp = new Attendee();
                temp.initWithAttendee(rowAttendee);
                checkAttendAnonymous(temp);
                this.attendees.add(temp);
            }
        }
        updateSpeakerCount();
        list = meeting.getPendingAttendees();
        this.pendingAttendees = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (RowMeeting.RowAttendee rowAttendee : list) {
                Attendee temp = new Attendee();
                temp.initWithAttendee(rowAttendee);
                checkAttendAnonymous(temp);
                this.pendingAttendees.add(temp);
            }
        }
    }

    /**
     * Equality uses only dialogId, messageId and meetingId; attendees, status and permissions are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        RoomInfo roomInfo = (RoomInfo) obj;
        if (messageId != roomInfo.messageId) return false;
        if (!Objects.equals(dialogId, roomInfo.dialogId)) return false;
        return Objects.equals(meetingId, roomInfo.meetingId);
    }

    /**
     * Combines the same three fields with the usual 31 multiplier; the long is folded by xoring
     * its high and low halves, e.g. messageId 0x100000001 folds to 0.
     */
    @Override
    public int hashCode() {
        int result = dialogId != null ? dialogId.hashCode() : 0;
        result = 31 * result + (int) (messageId ^ (messageId >>> 32));
        result = 31 * result + (meetingId != null ? meetingId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RoomInfo{ meetingId='" + meetingId + '\'' +
                ", key=" + key +
                ", nonce=" + nonce +
                ", name=" + name +
                ", attendeeSize=" + (attendees != null ? attendees.size() : 0) +
                ", attendee=" + attendees +
                ", eventType=" + eventType +
                ", muteAll=" + muteAll +
                ", pendingAttendees=" + pendingAttendees +
                ", timestamp=" + timestamp +
                '}';
    }
}
