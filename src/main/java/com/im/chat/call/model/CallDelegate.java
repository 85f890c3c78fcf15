/*
 * Holds the state of one call (options, room info, view model, controller and meeting id) and
 * keeps the view model's copy of the room info in step with the cached one. init creates the view
 * model first, then a controller built from the current options and that view model, so
 * setCallOptions must run before init for the controller to receive them. Room info is built from
 * a Meeting or MeetingLink, reusing the cached object when one exists. release closes the
 * controller and releases the options, but keeps room info and view model.
 */
package com.im.chat.call.model;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.chat.call.CallController;
import com.im.chat.call.CallManager2;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.main.MyApplication;
import com.lorrotor.ApplicationLoader;

import im.Meeting;
import im.MeetingLink;

public class CallDelegate {

    private final String TAG = "CALL_DEBUG_TAG_" + CallDelegate.class.getSimpleName();

    private CallOptions callOptions;
    private RoomInfo roomInfo;
    private CallViewModel viewModel;
    private CallController roomClient;
    private String meetingId;


    public CallOptions getCallOptions() {
        return callOptions;
    }
    /**
     * Resolves the id in order: the explicit id, then the options' id, then the room info's id.
     * The room-info source is consulted only when a view model also exists. The first non-empty
     * value found is cached in meetingId, so later calls return it even if the options change. If
     * none is found, whatever meetingId already holds is returned.
     */
    public String getMeetingId() {
        if (!TextUtils.isEmpty(meetingId)) {
            return meetingId;
        } else if (callOptions != null && !TextUtils.isEmpty(callOptions.getMeetingId())) {
            meetingId = callOptions.getMeetingId();
        } else if (getViewModel() != null && getRoomInfo() != null &&
                !TextUtils.isEmpty(getRoomInfo().getMeetingId())) {
            meetingId = getRoomInfo().getMeetingId();
        }
        return meetingId;
    }
    public CallController getRoomClient() {
        return roomClient;
    }
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }
    public CallViewModel getViewModel() {
        return viewModel;
    }

    public void init(CallManager2 delegate) {
        initViewModel();

        // Repeated init calls reuse a live controller; a new one is built only when there is none
        // or the old one is closed.
        if (this.roomClient == null || this.roomClient.isClosed()) {
            this.roomClient = new CallController(ApplicationLoader.getContext(), callOptions, viewModel, delegate);
        }
    }
    public void initRoomInfoWithMeeting(long userId, Meeting meeting) {
        RoomInfo roomInfo = getRoomInfo();
        if (roomInfo == null) {
            roomInfo = new RoomInfo(userId);
        }
        roomInfo.initWithMeeting(meeting);
        setRoomInfo(roomInfo);
    }
    public void initViewModel() {
        if (this.viewModel == null) {
            this.viewModel = new CallViewModel(MyApplication.getInstance4());
        }
        // Pushes room info cached before the view model existed, since setRoomInfo skips the view
        // model while it is null.
        if (roomInfo != null) {
            viewModel.updateRoomInfo(roomInfo);
        }
    }
    public void initWithMeetingLink(long userId, MeetingLink meetingLink) {
        RoomInfo roomInfo = getRoomInfo();
        if (roomInfo == null) {
            roomInfo = new RoomInfo(userId);
        }
        // Reuses the cached room info, so its user id stays the old one rather than the given
        // userId.
        roomInfo.initWithMeeting(meetingLink.getCurrentMeeting());
        roomInfo.setMeetingLink(true);
        roomInfo.setLinkId(meetingLink.getId());
        setRoomInfo(roomInfo);
        // Requires callOptions to be set before this call.
        callOptions.initWithMeetingLink(meetingLink);
    }
    public void release() {
        if (roomClient != null) {
            roomClient.close(Boolean.FALSE);
            // Clearing the reference makes the next init build a fresh controller.
            roomClient = null;
        }
        if (callOptions != null) {
            callOptions.release();
        }
    }
    public void setCallOptions(CallOptions callOptions) {
        this.callOptions = callOptions;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
    public void setRoomInfo(RoomInfo roomInfo) {
        // The view model gets the new object before the field changes; with no view model, only
        // the field is stored.
        if (viewModel != null) {
            viewModel.updateRoomInfo(roomInfo);
        }
        this.roomInfo = roomInfo;
    }
    public void updateCallOptionWithRoomInfo(RoomInfo roomInfo) {
        callOptions.updateWithRoomInfo(roomInfo);
    }
    public void updateMeetingStatus(RoomInfo.MeetingStatus status) {
        RoomInfo roomInfo = getRoomInfo();
        if (roomInfo != null) {
            roomInfo.setMeetingStatus(status);
        }
    }
    public void updateRoomInfoToViewModel(RoomInfo roomInfo) {
        this.setRoomInfo(roomInfo);
    }
    public void updateRoomInfoWithMeeting(Meeting meeting, boolean updateToVM) {
        RoomInfo roomInfo = getRoomInfo();
        if (roomInfo == null) {
            if (callOptions != null) {
                roomInfo = new RoomInfo(callOptions.getUserId());
                roomInfo.initWithMeeting(meeting);
                // Stored directly here; it reaches the view model only through the updateToVM
                // check below.
                this.roomInfo = roomInfo;
            } else {
                LogUtils.error(TAG, "updateRoomInfoWithMeeting error,roomInfoCache & callOptions is null");
                return;
            }
        } else {
            // The event type is cleared before merging, so a meeting update never carries over the
            // previous event.
            roomInfo.setEventType("");
            roomInfo.updateWithMeeting(meeting);
        }
        // Pushes to the view model only when the caller asks and the merge reports a change.
        if (updateToVM  && roomInfo.isUpdated()) {
            setRoomInfo(roomInfo);
        }
    }
    public void updateRoomInfoWithRoomInfo(RoomInfo newRoomInfo, boolean updateToVM) {
        RoomInfo roomInfoCache = getRoomInfo();
        // Does nothing when no room info is cached; updateToVM is passed on for the room info to
        // handle.
        if (roomInfoCache != null) {
            roomInfoCache.updateWithRoomInfo(newRoomInfo, updateToVM);
        }
    }
}
