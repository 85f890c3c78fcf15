/*
 * Groups callback interfaces for handing back results: a generic one-value listener, a
 * success-or-error callback, loaders for room and meeting lists or a single room, and hooks for
 * permission results and release.
 */
package com.im.chat.call;

import com.im.chat.call.model.RoomInfo;

import com.im.common.pbManageCenter.Packet;

import im.Meeting;

import java.util.List;

public class CallListeners {
    public interface ResultListener<T> {
        void onResult(T t);
    }

    public interface ResultCallback<T> {
        void onSuccess(T t);

        /**
         * Reports a failure as a numeric code, a Packet, a Throwable and a flag that separates
         * timeouts from other errors.
         */
        void onError(int errorCode, Packet packet, Throwable exception, boolean isTimeout);

    }

    public interface RoomListListener {
        void onRoomsLoaded(List<RoomInfo> rooms);
    }

    public interface MeetingListListener {
        void onMeetingsLoaded(List<Meeting> meetings);
    }

    public interface RoomInfoListener {
        void onRoomLoaded(RoomInfo room);
    }

    public interface LongStringListener {
        void onLongString(long l, String s);
    }

    public interface PermissionResultListener {
        /**
         * The four flags arrive together in one call, so one callback covers both the room case
         * and the capture case.
         */
        void onPermissionResult(boolean permissionGranted,
                                boolean isRoomMode,
                                boolean shouldRequestCapture,
                                boolean grantedSystemCaptureInMeeting);
    }

    public interface ReleaseListener {
        void onReleased();
    }
}
