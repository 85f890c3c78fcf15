/*
 * Receives the result of the dialog key fetch started by InviteRequestCallback. On success it
 * resends the invite with the returned device messages, marked not user initiated and with
 * allowKeyRetry taken from the first request's netFlag. On failure it reports the invite's
 * original error code and packet, not the fetch's code.
 */
package com.im.chat.call;

import com.im.chat.signal.SignalCallback;
import com.im.common.pbManageCenter.Packet;

import im.DeviceMessage;

import java.util.List;

class MissingKeyRetryCallback implements SignalCallback<List<DeviceMessage>> {
    final InviteRequestCallback inviteRequest;
    final int errorCode;
    final Packet packet;

    MissingKeyRetryCallback(
        final InviteRequestCallback inviteRequest,
        final int errorCode,
        final Packet packet
    ) {
        this.inviteRequest = inviteRequest;
        this.errorCode = errorCode;
        this.packet = packet;
    }

    @Override
    public void onError(final int errCode) {
        if (inviteRequest.callback != null) {
            inviteRequest.callback.onError(this.errorCode, packet, null, false);
        }
    }

    @Override
    public void onSuccess(final List<DeviceMessage> deviceMessages) {
        inviteRequest.manager.sendMeetingInvite(
            inviteRequest.userId,
            inviteRequest.meetingId,
            inviteRequest.userIds,
            deviceMessages,
            false,
            inviteRequest.netFlag,
            inviteRequest.callback
        );
    }
}
