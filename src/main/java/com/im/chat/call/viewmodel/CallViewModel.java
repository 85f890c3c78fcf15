/*
 * Holds the state of a call in LiveData fields that callers write and observers read. Most setters
 * call setValue when already on the main thread, so a following getter sees the new value at once,
 * and postValue from other threads, so the value lands on a later main-loop pass. The call list
 * holds one entry per attendee plus separate entries for screen or whiteboard shares with the same
 * uid. That list is one CopyOnWriteArrayList changed in place through applyUpdate, ordered by
 * insertSorted, and reposted after each change. updateRoomInfo derives the speaker count, the host
 * flags on entries and the local mode from each room snapshot.
 */
package com.im.chat.call.viewmodel;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.im.chat.call.CallConstants;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.AudioLevel;
import com.im.chat.call.model.Badge;
import com.im.chat.call.model.CallDevice;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallNotification;
import com.im.chat.call.model.Me;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.model.state.ConnectionState;
import com.im.chat.call.model.state.DeviceState;
import com.im.chat.group.model.IMTeam;
import com.im.common.string.StringUtils2;
import com.im.contact.GroupManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallViewModel extends AndroidViewModel {

    /**
     * Starts as an empty list that is never swapped out: applyUpdate and clearCalls change this
     * one object in place, so getCallEntities hands out the live list. CopyOnWriteArrayList lets
     * the loops below iterate a snapshot while another thread adds or removes entries. The
     * overrides only forward to the base class.
     */
    private final UpdatableLiveData<CopyOnWriteArrayList<CallEntity>> callEntityList = new UpdatableLiveData<CopyOnWriteArrayList<CallEntity>>(() -> new CopyOnWriteArrayList<>()) {
        @Override
        public void applyUpdate(@NonNull UpdatableLiveData.Updater<CopyOnWriteArrayList<CallEntity>> updater) {
            super.applyUpdate(updater);
        }

        @Override
        public void setValue(CopyOnWriteArrayList<CallEntity> value) {
            super.setValue(value);
        }

        @Override
        public void postValue(CopyOnWriteArrayList<CallEntity> value) {
            super.postValue(value);
        }

        @Nullable
        @Override
        public CopyOnWriteArrayList<CallEntity> getValue() {
            return super.getValue();
        }
    };

    /**
     * Entry for the local user: setActiveCall copies its device permissions into me, and the
     * share-removal methods repost it when the removed share is the local user's.
     */
    private final MutableLiveData<CallEntity> activeCall = new MutableLiveData<>();
    private volatile boolean disableSpeaker;
    private final MutableLiveData<AudioDevice> audioDevice = new MutableLiveData<>();
    private final MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>();
    private final MutableLiveData<CallConstants.CallStatus> mediaEvent = new MutableLiveData<>();
    /**
     * Seeded with a new Me, so applyUpdate has an object to change from the start.
     */
    private final UpdatableLiveData<Me> me = new UpdatableLiveData<>(Me::new);
    private final MutableLiveData<DeviceState> cameraState = new MutableLiveData<>();
    private final MutableLiveData<DeviceState> micState = new MutableLiveData<>();
    private final MutableLiveData<DeviceState> screenState = new MutableLiveData<>();
    private final MutableLiveData<AudioLevel> audioLevel = new MutableLiveData<>();
    private final MutableLiveData<Boolean> cameraOn = new MutableLiveData<>();
    private final MutableLiveData<Intent> launchIntent = new MutableLiveData<>();
    private final MutableLiveData<String> callId = new MutableLiveData<>();
    private final MutableLiveData<Boolean> speakerphoneOn = new MutableLiveData<>();
    private final MutableLiveData<String> audioRoute = new MutableLiveData<>();
    /**
     * A MainThreadLiveData: each post from a background thread reaches observers through its main
     * handler instead of being merged. The overrides only forward to the base class.
     */
    private final MutableLiveData<RoomInfo> roomInfo = new MainThreadLiveData<RoomInfo>() {
        @Override
        public void setValue(RoomInfo value) {
            super.setValue(value);
        }

        @Override
        public void postValue(RoomInfo value) {
            super.postValue(value);
        }
    };
    private final MutableLiveData<Badge> badge = new MutableLiveData<>();
    /**
     * Also a MainThreadLiveData, so notifications posted back to back are each delivered, not only
     * the last one.
     */
    private final MutableLiveData<CallNotification> callNotificationEvent = new MainThreadLiveData<>();
    private final MutableLiveData<CallNotification> callNotificationAlert = new MainThreadLiveData<>();
    private final MutableLiveData<Boolean> muted = new MutableLiveData<>();
    /**
     * Number of attendees that were both active and speakers in the last room snapshot;
     * canAddSpeaker allows another only below 9.
     */
    private final MutableLiveData<Integer> speakerCount = new MutableLiveData<>();
    // The local attendee's mode: "speaker", "listener" or "raiseHand" (a listener with a raised hand).
    private final MutableLiveData<String> mode = new MutableLiveData<>();

    public CallViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<DeviceState> getCameraStateLiveData() {
        return cameraState;
    }

    public MutableLiveData<DeviceState> getMicStateLiveData() {
        return micState;
    }

    public MutableLiveData<DeviceState> getScreenStateLiveData() {
        return screenState;
    }

    public MutableLiveData<AudioLevel> getAudioLevelLiveData() {
        return audioLevel;
    }

    public MutableLiveData<CallConstants.CallStatus> getMediaEventLiveData() {
        return mediaEvent;
    }

    public MutableLiveData<ConnectionState> getConnectionStateLiveData() {
        return connectionState;
    }

    public MutableLiveData<Boolean> getSpeakerphoneOnLiveData() {
        return speakerphoneOn;
    }

    public MutableLiveData<String> getAudioRouteLiveData() {
        return audioRoute;
    }

    public MutableLiveData<Boolean> getCameraOnLiveData() {
        return cameraOn;
    }

    public MutableLiveData<Intent> getLaunchIntentLiveData() {
        return launchIntent;
    }

    public MutableLiveData<String> getCallIdLiveData() {
        return callId;
    }

    public UpdatableLiveData<Me> getMeLiveData() {
        return me;
    }

    public MutableLiveData<CallEntity> getActiveCallLiveData() {
        return activeCall;
    }

    public UpdatableLiveData<CopyOnWriteArrayList<CallEntity>> getCallEntityListLiveData() {
        return callEntityList;
    }

    public MutableLiveData<AudioDevice> getAudioDeviceLiveData() {
        return audioDevice;
    }

    public MutableLiveData<RoomInfo> getRoomInfoLiveData() {
        return roomInfo;
    }

    public MutableLiveData<Badge> getBadgeLiveData() {
        return badge;
    }

    public MutableLiveData<CallNotification> getCallNotificationLiveData() {
        return callNotificationEvent;
    }

    public MutableLiveData<CallNotification> getCallNotificationAlertLiveData() {
        return callNotificationAlert;
    }

    public MutableLiveData<Integer> getSpeakerCountLiveData() {
        return speakerCount;
    }

    public DeviceState getCameraState() {
        return cameraState.getValue() == DeviceState.OFF ? DeviceState.ON : DeviceState.OFF;
    }

    public boolean isCameraOn() {
        Boolean isCameraOn = cameraOn.getValue();
        return isCameraOn != null ? isCameraOn : false;
    }

    public boolean isConnected() {
        return connectionState.getValue() == ConnectionState.CONNECTED;
    }

    public boolean isSpeakerphoneOn() {
        Boolean isSpeakerphoneOn = speakerphoneOn.getValue();
        return isSpeakerphoneOn != null && isSpeakerphoneOn;
    }

    public boolean isActiveCallHost() {
        CallEntity entity = activeCall.getValue();
        return entity == null ? false : entity.isHost();
    }

    /**
     * Compares the decimal form of uid with each entry's string uid, so 42 matches "42"; share
     * entries with that uid count too. A null or empty list gives false.
     */
    public boolean hasCallWithUid(long uid) {
        List<CallEntity> calls = getCallEntities();
        if (calls != null && !calls.isEmpty()) {
            for (CallEntity call : calls) {
                if (TextUtils.equals(String.valueOf(uid), call.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<CallEntity> getCallEntities() {
        return callEntityList.getValue();
    }

    public CallEntity getActiveCall() {
        return activeCall.getValue();
    }

    public AudioDevice getAudioDevice() {
        return audioDevice.getValue();
    }

    /**
     * setValue on the main thread updates synchronously, so getAudioDevice right after sees the
     * new device; from any other thread postValue defers it to the main loop. setCameraState,
     * setMicState, setAudioRoute, setSpeakerphoneOn, postRoomInfo and postSpeakerCount make the
     * same choice.
     */
    public void setAudioDevice(AudioDevice event) {
        if (isMainThread()) {
            audioDevice.setValue(event);
        } else {
            audioDevice.postValue(event);
        }
    }

    /**
     * Always posts, so isConnected returns the old state until the main loop dispatches it, even
     * when called from the main thread.
     */
    public void setConnectionState(ConnectionState event) {
        connectionState.postValue(event);
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread; other threads use
     * postScreenState.
     */
    public void setScreenState(DeviceState event) {
        screenState.setValue(event);
    }

    public void postScreenState(DeviceState event) {
        screenState.postValue(event);
    }

    public void setCameraState(DeviceState event) {
        if (isMainThread()) {
            cameraState.setValue(event);
        } else {
            cameraState.postValue(event);
        }
    }

    /**
     * Posted, so isCameraOn returns the old value until dispatch.
     */
    public void setCameraOn(boolean enabled) {
        cameraOn.postValue(enabled);
    }

    public void setMicState(DeviceState event) {
        if (isMainThread()) {
            micState.setValue(event);
        } else {
            micState.postValue(event);
        }
    }

    public void setAudioRoute(String route) {
        if (isMainThread()) {
            audioRoute.setValue(route);
        } else {
            audioRoute.postValue(route);
        }
    }

    public void setCallId(String id) {
        callId.postValue(id);
    }

    /**
     * A route that was never set counts as the speaker; the match ignores case, so "Speaker"
     * counts too.
     */
    public boolean isAudioRouteSpeaker() {
        String route = audioRoute.getValue();
        return route == null ? true : "speaker" .equalsIgnoreCase(route);
    }

    /**
     * Copies the entry's camera and microphone send permissions into the current Me object in
     * place; only activeCall and the call list are posted here. The list update replaces a match
     * by equals, else the first entry with the same device, and otherwise appends.
     */
    public void setActiveCall(CallEntity entity) {
        Me me = this.me.getValue();
        if (me != null && entity != null && entity.getDevice() != null) {
            me.setCanSendCam(entity.getDevice().isCanSendCam());
            me.setCanSendMic(entity.getDevice().isCanSendMic());
        }

        activeCall.postValue(entity);

        callEntityList.applyUpdate(list -> replaceOrAddDevice(entity, list));
    }

    /**
     * Returns early when the stored value already equals enabled, so observers aren't notified
     * twice for the same state; a value never set is always written.
     */
    public void setSpeakerphoneOn(boolean enabled) {
        Boolean isSpeakerphoneOn = speakerphoneOn.getValue();
        if (isSpeakerphoneOn != null && isSpeakerphoneOn == enabled) {
            return;
        }

        if (isMainThread()) {
            speakerphoneOn.setValue(enabled);
        } else {
            speakerphoneOn.postValue(enabled);
        }
    }

    /**
     * Changes the current Me in place and reposts that same object.
     */
    public void updateMeSendPermissions(boolean isCanSendMic, boolean isCanSendCam) {
        me.applyUpdate(me -> updateMeSendPermission(isCanSendMic, isCanSendCam, me));
    }

    /**
     * Taken from the room's permissions: while set, attendees may not turn their speaker on.
     */
    public void setDisableSpeaker(boolean disableSpeaker) {
        this.disableSpeaker = disableSpeaker;
    }

    public void setCamInProgress(boolean inProgress) {
        me.applyUpdate(me -> updateMeCamProgress(inProgress, me));
    }

    /**
     * No-op when there is no active call; stopLocalAudio behaves the same way.
     */
    public void stopLocalVideo() {
        CallEntity active = activeCall.getValue();
        if (active != null) {
            active.removeVideoProducer();
        }
    }

    public void stopLocalAudio() {
        CallEntity active = activeCall.getValue();
        if (active != null) {
            active.removeAudioProducer();
        }
    }

    public void setMuted(boolean isMuted) {
        muted.postValue(isMuted);
    }

    public boolean isMuted() {
        Boolean isMuted = muted.getValue();
        return isMuted != null ? isMuted : false;
    }

    /**
     * Returns the first entry, in list order, whose uid equals the decimal form of uid; this may
     * be a share entry rather than the attendee's own.
     */
    public CallEntity findCallByNumericUid(long uid) {
        List<CallEntity> list = getCallEntities();
        if (list != null && !list.isEmpty()) {
            for (CallEntity entity : list) {
                if (TextUtils.equals(entity.getUid(), "" + uid)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * An entry matches when its uid equals the attendee id as text, or its anonymous user id
     * equals the id, and its isShareReal() equals the attendee's isShare(). The first match is
     * updated in place and the list is not reposted. With no match, a new entry with a fresh
     * CallDevice goes through addOrUpdateCall, which sorts the list and posts it.
     */
    public void syncAttendee(Attendee attendee) {
        if (attendee == null) {
            return;
        }

        List<CallEntity> callEntities = getCallEntities();
        if (callEntities == null) return;

        boolean hasCall = false;
        Iterator<CallEntity> iterator = callEntities.iterator();
        while (iterator.hasNext()) {
            CallEntity entity = iterator.next();
            if (TextUtils.equals(String.valueOf(attendee.getId()), entity.getUid()) || attendee.getId() == entity.getAnonymousUserId()) {
                if (attendee.isShare() == entity.isShareReal()) {
                    entity.updateAttendee(attendee);
                    hasCall = true;
                    break;
                }
            }
        }
        if (!hasCall) {
            CallEntity newEntity = new CallEntity(String.valueOf(attendee.getId()));
            newEntity.setDevice(new CallDevice());
            newEntity.setAttendee(attendee);
            addOrUpdateCall(newEntity);
        }
    }

    /**
     * True while fewer than 9 speakers are counted, or none has been counted yet, and the room
     * does not disable speakers: a count of 8 allows one more, 9 does not.
     */
    public boolean canAddSpeaker() {
        RoomInfo roomInfo = getRoomInfo();
        Integer speakerCount = this.speakerCount.getValue();
        return (speakerCount == null || speakerCount < 9) && !roomInfo.isDisableSpeaker();
    }

    /**
     * Ignores null; insertSorted places the entry next to others with the same uid and re-sorts
     * the whole list by priority before it is posted.
     */
    public void addOrUpdateCall(CallEntity entity) {
        if (entity == null) {
            return;
        }

        callEntityList.applyUpdate(list -> insertSorted(entity, list));
    }

    /**
     * removeEntity closes the entry even when it was not in the list.
     */
    public void removeCall(CallEntity entity) {
        if (entity == null) {
            return;
        }
        callEntityList.applyUpdate(list -> removeEntity(entity, list));
    }

    /**
     * Counts each attendee that is both active and a speaker, and copies its host flag onto the
     * matching entry. Attendees A (active speaker), B (inactive speaker) and C (active listener)
     * give a count of 1. The count is posted before the room info, and postRoomInfo also turns the
     * room info into the local mode.
     */
    public void updateRoomInfo(RoomInfo roomInfos) {
        if (roomInfos == null) {
            return;
        }
        List<CallEntity> callEntities = getCallEntities();
        // With no attendees, the count is reset to 0. With no entities, host flags are left
        // unchanged.
        if (roomInfos.getAttendees() == null || roomInfos.getAttendees().isEmpty()) {
            postSpeakerCount(0);
            postRoomInfo(roomInfos);
            return;
        }
        int speakerCount = 0;
        for (Attendee attendee : roomInfos.getAttendees()) {
            if (attendee.isActive() && attendee.isSpeaker()) {
                speakerCount++;
            }
            if (callEntities == null) {
                continue;
            }
            for (CallEntity callEntity : callEntities) {
                if (StringUtils2.isEqual(callEntity.getUid(), attendee.getId())) {
                    callEntity.getDevice().setHost(attendee.isHost());
                    // Stops at the first match in list order, so only one entry per attendee gets
                    // the host flag.
                    break;
                }
            }
        }
        postSpeakerCount(speakerCount);
        postRoomInfo(roomInfos);
    }

    /**
     * Empties the live list in place without posting it and, unlike removeCall, without closing
     * the entries.
     */
    public void clearCalls() {
        List<CallEntity> callEntities = callEntityList.getValue();
        if (callEntities != null && !callEntities.isEmpty()) {
            callEntities.clear();
        }
    }

    public CallEntity getCallEntity(String uid, boolean isScreenShare) {
        return findCallEntity(uid, isScreenShare, false);
    }

    /**
     * Skips null entries and entries without a device, and needs both flags to match exactly. With
     * isScreenShare false and isWebShare false it finds the attendee's plain entry; with true and
     * false it finds a screen share but not a whiteboard. An empty uid or an empty list gives
     * null.
     */
    public CallEntity findCallEntity(String uid, boolean isScreenShare, boolean isWebShare) {
        List<CallEntity> callEntities = callEntityList.getValue();
        if (!TextUtils.isEmpty(uid) && callEntities != null && !callEntities.isEmpty()) {
            for (CallEntity entity : callEntities) {
                if (entity == null || entity.getDevice() == null) {
                    continue;
                }
                if (TextUtils.equals(entity.getUid(), uid) && isScreenShare == entity.isScreen() && isWebShare == entity.isWhiteBoard()) {
                    return entity;
                }
            }
        }
        return null;
    }

    public CallEntity getCallEntityByUid(String uid) {
        return getCallEntity(uid, false);
    }

    public CallEntity getScreenShareByUid(String uid) {
        return getCallEntity(uid, true);
    }

    /**
     * Unlike findCallEntity, takes the first entry for uid that is a screen share or a whiteboard,
     * whichever comes first in list order.
     */
    public CallEntity findScreenShareEntity(String uid) {
        List<CallEntity> list = callEntityList.getValue();
        if (!TextUtils.isEmpty(uid) && list != null && !list.isEmpty()) {
            for (CallEntity entity : list) {
                if (entity == null || entity.getDevice() == null) {
                    continue;
                }
                if (TextUtils.equals(entity.getUid(), uid) && (entity.isScreen() || entity.isWhiteBoard())) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Finds only a screen entry that is not a whiteboard. It strips the share, reposts activeCall
     * when the entry is the local user's, then removes and closes the entry.
     */
    public void removeScreenShareByUid(String uid) {
        CallEntity entity = getCallEntity(uid, true);
        if (entity == null) {
            return;
        }
        entity.removeScreenAndWhiteBoard();
        if (entity.isMe()) {
            activeCall.postValue(entity);
        }
        removeCall(entity);
    }

    /**
     * Same steps as removeScreenShareByUid, but the entry may be either a screen share or a
     * whiteboard.
     */
    public void removeShareByUid(String uid) {
        CallEntity entity = findScreenShareEntity(uid);
        if (entity == null) {
            return;
        }
        entity.removeScreenAndWhiteBoard();
        if (entity.isMe()) {
            activeCall.postValue(entity);
        }
        removeCall(entity);
    }

    /**
     * Removes in this order: the plain entry, then a screen share, then any remaining screen or
     * whiteboard entry. Each lookup runs after the previous removal, and each removal posts the
     * list; a missing entry is skipped at each step.
     */
    public void removeCallByUid(String uid) {
        removeCall(getCallEntityByUid(uid));
        removeScreenShareByUid(uid);
        removeShareByUid(uid);
    }

    /**
     * Strips the share from the uid's screen entry, and from the active call when its uid matches,
     * but removes nothing from the list and posts nothing.
     */
    public void clearScreenAndWhiteBoardByUid(String uid) {
        CallEntity callEntity1 = getCallEntity(uid, true);
        if (callEntity1 != null) {
            callEntity1.removeScreenAndWhiteBoard();
        }
        CallEntity entity = getActiveCall();
        if (entity != null && TextUtils.equals(entity.getUid(), uid)) {
            entity.removeScreenAndWhiteBoard();
        }
    }

    public String getAudioRoute() {
        return audioRoute.getValue();
    }

    /**
     * Used with Collections.sort, which is stable, so entries tied on all three flags keep their
     * current order; a new entry inserted after its uid stays there unless a flag moves it.
     */
    private static int compareByPriority(CallEntity entity1, CallEntity entity2) {
        // 1: shares first
        if (entity1.isShare() != entity2.isShare()) {
            return entity1.isShare() ? -1 : 1;
        }

        // 2: then whiteboards
        if (entity1.isWhiteBoard() != entity2.isWhiteBoard()) {
            return entity1.isWhiteBoard() ? -1 : 1;
        }

        // 3: then video attendees
        if (entity1.isVideo() != entity2.isVideo()) {
            return entity1.isVideo() ? -1 : 1;
        }

        // 4: otherwise keep the original order
        return 0;
    }

    private static void updateMeSendPermission(boolean isCanSendMic, boolean isCanSendCam, Me me) {
        if (me != null) {
            me.setCanSendMic(isCanSendMic);
            me.setCanSendCam(isCanSendCam);
        }
    }

    private static void updateMeCamProgress(boolean inProgress, Me me) {
        if (me != null) {
            me.setCamInProgress(inProgress);
        }
    }

    /**
     * Matches by equals first, then takes the first entry with the same device, and otherwise
     * appends. Unlike insertSorted, no re-sort follows, so an appended entry stays last until a
     * later insertSorted.
     */
    private static void replaceOrAddDevice(CallEntity entity, CopyOnWriteArrayList<CallEntity> list) {
        int position = list.indexOf(entity);
        if (position >= 0) {
            list.set(position, entity);
        } else {
            for (int i = 0; i < list.size(); i++) {
                CallEntity item = list.get(i);

                if (item.isSameDevice(entity)) {
                    list.set(i, entity);
                    return;
                }
            }

            list.add(entity);
        }
    }

    /**
     * Replaces an equal entry in place; otherwise inserts right after the first entry with the
     * same uid. For example, list [A uid 1, B uid 2] and a new entry with uid 1 gives [A, new, B].
     * A new uid 3 finds no match, so position stays at the size 2 and Math.min keeps the insert
     * index at 2, an append. In every case the whole list is then re-sorted.
     */
    private static void insertSorted(CallEntity entity, CopyOnWriteArrayList<CallEntity> list) {
        //check exist
        int index = list.indexOf(entity);
        if (index >= 0) {
            list.set(index, entity);
        } else {
            int position = list.size();
            for (int i = 0; i < list.size(); i++) {
                CallEntity callEntity = list.get(i);
                if (TextUtils.equals(callEntity.getUid(), entity.getUid())) {
                    position = i;
                    break;
                }
            }
            //insert after the entry with the same uid, or append when none
            int insertPos = Math.min(list.size(), position + 1);
            // 插入新元素
            list.add(insertPos, entity);
        }

        // 对数组进行排序
        Collections.sort(list, CallViewModel::compareByPriority);
    }

    private static void removeEntity(CallEntity entity, CopyOnWriteArrayList<CallEntity> list) {
        list.remove(entity);
        entity.close();
    }

    /**
     * Goes through the MainThreadLiveData, so a post made on the main thread is delivered at once.
     */
    public void postCallNotification(CallNotification notification) {
        callNotificationEvent.postValue(notification);
    }

    /**
     * Clears the updated flag on every attendee of the current room info in place, without
     * reposting; null room info or no attendees makes it a no-op.
     */
    public void resetAttendeesUpdated() {
        if (roomInfo == null || roomInfo.getValue() == null) return;
        List<Attendee> attendees = roomInfo.getValue().getAttendees();
        if (attendees == null || attendees.isEmpty()) {
            return;
        }

        //reset info
        for (Attendee attendee : attendees) {
            attendee.setUpdated(false);
        }
    }

    public MutableLiveData<String> getModeData() {
        return mode;
    }

    public String getMode() {
        return mode.getValue();
    }

    /**
     * False without room info or without a local attendee in it; isOnStage behaves the same way
     * for the speaker flag.
     */
    public boolean isAdmin() {
        RoomInfo info = getRoomInfo();
        Attendee self = info == null ? null : info.getMe();
        return self != null && self.isHost();
    }

    public boolean isOnStage() {
        RoomInfo info = getRoomInfo();
        Attendee self = info == null ? null : info.getMe();
        return self != null && self.isSpeaker();
    }

    /**
     * First entry with isMe() true in list order; null when there is none.
     */
    public CallEntity getMeCallEntity() {
        List<CallEntity> calls = getCallEntities();
        if (calls != null) {
            for (CallEntity call : calls) {
                if (call.isMe()) {
                    return call;
                }
            }
        }
        return null;
    }

    /**
     * The group of a group call, whose name titles an unnamed meeting; null for other dialogs.
     */
    public IMTeam getChatInfo() {
        RoomInfo info = getRoomInfo();
        if (info == null || !StringUtils2.isGroupDialog(info.getDialogId())) {
            return null;
        }
        return GroupManager.getInstance().getGroupWithOption(info.getUserId(), StringUtils2.parseTeamId(info.getDialogId()), true);
    }

    /**
     * Returns a fresh Badge on each call while none is set; the new Badge is not stored.
     */
    public Badge getBadge() {
        Badge badgeValue = this.badge.getValue();
        return badgeValue == null ? new Badge() : badgeValue;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo.getValue();
    }

    /**
     * Publishes the room info, then derives the local mode from its me attendee. A missing
     * attendee or a speaker gives ROLE_SPEAKER; otherwise a raised hand gives ACTION_RAISE_HAND
     * and anything else ROLE_LISTENER.
     */
    private void postRoomInfo(RoomInfo roomInfos) {
        if (isMainThread()) {
            roomInfo.setValue(roomInfos);
        } else {
            roomInfo.postValue(roomInfos);
        }
        Attendee self = roomInfos.getMe();
        String newMode = self == null || self.isSpeaker() ? CallConstants.ROLE_SPEAKER
                : self.isRaisingHand() ? CallConstants.ACTION_RAISE_HAND : CallConstants.ROLE_LISTENER;
        // Writes mode only when it differs from the stored value, so observers don't get the same
        // mode again.
        if (!TextUtils.equals(newMode, mode.getValue())) {
            if (isMainThread()) {
                mode.setValue(newMode);
            } else {
                mode.postValue(newMode);
            }
        }
    }

    private void postSpeakerCount(int count) {
        if (isMainThread()) {
            speakerCount.setValue(count);
        } else {
            speakerCount.postValue(count);
        }
    }

    /**
     * Compares the calling thread with the main looper's thread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
