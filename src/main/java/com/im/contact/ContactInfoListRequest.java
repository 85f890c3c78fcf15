/*
 * Handles the server reply to a batch user-info request. ContactInfoListTask converts a parsed
 * ListUsersResp to contacts away from the network callback, reading the userId, cacheFlag and
 * notifyFlag stored here. Cancel, error and exception replies go straight to the batch callback in
 * extraDataArray[0], with extraDataArray[1] handed back as caller data.
 */
package com.im.contact;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.utils.ContactUtils;

import im.user.ListUsersResp;

class ContactInfoListRequest extends TcpReqObserver<ListUsersResp> {
    final ContactManager contactManager;
    final long userId;
    /**
     * Both flags are only passed through by the task to convertNewestUserToContactBean.
     */
    final boolean cacheFlag;
    final boolean notifyFlag;

    ContactInfoListRequest(ContactManager contactManager, boolean autoRetry, Object[] extraDataArray, long userId, boolean cacheFlag, boolean notifyFlag) {
        super(autoRetry, extraDataArray);
        this.contactManager = contactManager;
        this.userId = userId;
        this.cacheFlag = cacheFlag;
        this.notifyFlag = notifyFlag;
    }

    @Override
    public ListUsersResp parseFromPB(Packet respPacket) throws InvalidProtocolBufferException {
        ListUsersResp response = ListUsersResp.parseFrom(respPacket.getContent());
        return response;
    }

    @Override
    public void onSuccess(ListUsersResp listUsersResp) {
        ContactInfoListTask task = new ContactInfoListTask(this, listUsersResp);
        // Slot 2 of the extra data is the Boolean first argument of TaskRunner.execute. The
        // response reaches the task as its input data.
        TaskRunner.execute((Boolean) extraDataArray[2], task);
    }

    @Override
    public void onCanceled() {
        // A null callback means no caller is listening, so all three failure paths return quietly.
        ContactManager.ContactBatchCallback cb = (ContactManager.ContactBatchCallback) extraDataArray[0];
        if (cb == null) {
            return;
        }
        try {
            cb.onCanceled();
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    @Override
    public void onError(int errCode, Packet errPacket) {
        // The error code is logged before the callback check, so it is recorded even when no
        // callback is set.
        LogUtils.error(contactManager.tag, "getContactInfoList onError: errCode == " + errCode);
        ContactManager.ContactBatchCallback cb = (ContactManager.ContactBatchCallback) extraDataArray[0];
        if (cb == null) {
            return;
        }
        try {
            cb.onError(ContactUtils.getErrorMessage(errCode), extraDataArray[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onException(Throwable throwable, boolean networkError) {
        LogUtils.error(contactManager.tag, "getContactInfoList onException: netError == " + networkError + " Throwable:" + (throwable != null ? throwable.getMessage() : ""));
        ContactManager.ContactBatchCallback cb = (ContactManager.ContactBatchCallback) extraDataArray[0];
        if (cb == null) {
            return;
        }
        try {
            cb.onError(ContactUtils.getRequestErrorMessage(throwable, networkError), extraDataArray[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
