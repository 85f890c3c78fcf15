/*
 * Handles the server's reply to a meeting invite: a successful response is parsed from the ack
 * content and passed to the caller's callback, and failures are reported as an error code or an
 * exception. When the server answers error code 23201 and key retry is allowed, the error payload
 * is read as DialogKeyMissingErrorData, the missing dialog keys are requested from SignalManager,
 * and MissingKeyRetryCallback resends the invite with the fetched keys. The fields keep the
 * original request so the resend can repeat it.
 */
package com.im.chat.call;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.DialogKeyMissingErrorData;
import im.meeting.MeetingInviteResp;

import java.util.List;

class InviteRequestCallback extends TcpReqObserver<MeetingInviteResp> {
    final MeetingManager manager;
    final CallListeners.ResultCallback callback;
    /**
     * When false, error 23201 goes straight to the callback without a key fetch.
     */
    final boolean allowKeyRetry;
    final String meetingId;
    final List userIds;
    /**
     * Holds the isUserInitiated flag that sendMeetingInvite received; the resend after a key fetch
     * uses it as its allowKeyRetry value.
     */
    final boolean netFlag;

    InviteRequestCallback(
        final MeetingManager manager,
        final boolean isManuallyInitiated,
        final Object[] isUserInitiated,
        final CallListeners.ResultCallback callback,
        final boolean allowKeyRetry,
        final String meetingId,
        final List userIds,
        final boolean netFlag
    ) {
        super(isManuallyInitiated, isUserInitiated);
        this.manager = manager;
        this.callback = callback;
        this.allowKeyRetry = allowKeyRetry;
        this.meetingId = meetingId;
        this.userIds = userIds;
        this.netFlag = netFlag;
    }

    @Override
    public void onSuccess(final MeetingInviteResp data) {
        LogUtils.debug(MeetingManager.logTag, "inviteRequest success");
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public MeetingInviteResp parseFromPB(final Packet ack) throws InvalidProtocolBufferException {
        return MeetingInviteResp.parseFrom(ack.getContent());
    }

    @Override
    public void onError(final int errCode, final Packet ack) {
        LogUtils.error(MeetingManager.logTag, "inviteRequest err: " + errCode);
        if (errCode == 23201 && allowKeyRetry) {
            // Dialog keys are missing: fetch them, then resend the invite
            try {
                // If the payload does not parse, the catch below reports the original 23201 and
                // ack to the callback.
                final DialogKeyMissingErrorData errorData = DialogKeyMissingErrorData.parseFrom(ack.getContent());
                if (errorData != null) {
                    SignalManager.getInstance(userId).getMissingDialogKeys(
                        errorData.getDialogId(),
                        errorData.getKeyVer(),
                        errorData.getKeyIter(),
                        errorData.getMissingUserBundlesList(),
                        new MissingKeyRetryCallback(this, errCode, ack)
                    );
                }
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
                if (callback != null) {
                    callback.onError(errCode, ack, null, false);
                }
            }
        } else if (callback != null) {
            callback.onError(errCode, ack, null, false);
        }
    }

    @Override
    public void onException(final Throwable e, final boolean netError) {
        LogUtils.error(MeetingManager.logTag, "inviteRequest onException: " + e);
        if (callback != null) {
            // Exceptions reach the callback as code 0 with no packet and the throwable.
            callback.onError(0, null, e, netError);
        }
    }
}
