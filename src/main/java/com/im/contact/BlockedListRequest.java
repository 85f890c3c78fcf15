/*
 * Handles the server reply that lists blocked users and reconciles it with the local black list. A
 * non-empty reply has its user ids resolved to contacts through loadContactsByIds, and
 * BlockedUsersCallback finishes the work. An empty reply reports a null result to the caller and
 * clears the local list. Every failure path reads the caller callback from extraDataArray[0]. When
 * the boolean at extraDataArray[2] is true, it answers from the local black list instead of
 * reporting an error.
 */
package com.im.contact;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.utils.ContactUtils;

import im.User;
import im.user.ListBlockedUsersResp;

import java.util.ArrayList;
import java.util.List;

class BlockedListRequest extends TcpReqObserver<ListBlockedUsersResp> {
    /**
     * BlockedUsersCallback and BlackListLoadCallback reach the manager and user id through these
     * fields of the request.
     */
    final ContactManager contactManager;
    final long userId;

    BlockedListRequest(ContactManager contactManager, boolean autoRetry, Object[] extraDataArray, long userId) {
        super(autoRetry, extraDataArray);
        this.contactManager = contactManager;
        this.userId = userId;
    }

    @Override
    public ListBlockedUsersResp parseFromPB(Packet respPacket) throws InvalidProtocolBufferException {
        ListBlockedUsersResp response = ListBlockedUsersResp.parseFrom(respPacket.getContent());
        return response;
    }

    @Override
    public void onSuccess(ListBlockedUsersResp listBlackList) {
        try {
            // Slot 0 holds the caller's black list callback and may be null. Slot 1 is caller data
            // handed back with results.
            ContactManager.BlackListReadCallback cb = (ContactManager.BlackListReadCallback) extraDataArray[0];
            if (listBlackList.getBlockedUsersCount() > 0) {
                List<Integer> listIds = new ArrayList<>();
                for (User user : listBlackList.getBlockedUsersList()) {
                    listIds.add(user.getUserId());
                }
                // Slot 3 is passed through as the Boolean argument of loadContactsByIds. The ids
                // are int user ids from the server, so users 5 and 9 give [5, 9].
                contactManager.loadContactsByIds(userId, listIds, extraDataArray[1], (Boolean) extraDataArray[3], new BlockedUsersCallback(this));
            } else {
                // An empty server list gives the caller a null result, then every contact still in
                // the local black list is taken off it through BlackListLoadCallback.
                if (cb != null) {
                    try {
                        cb.onResult(null, extraDataArray[1]);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                contactManager.getBlackListLocal(new BlackListLoadCallback(this));
            }
        } catch (Exception e) {
            ContactManager.BlackListReadCallback cb = (ContactManager.BlackListReadCallback) extraDataArray[0];
            if (cb != null) {
                boolean loadLocal = (boolean) extraDataArray[2];
                if (loadLocal) {
                    try {
                        contactManager.getBlackListLocal(cb);
                    } catch (Exception e1) {
                        LogUtils.logException(e1);
                    }
                } else {
                    try {
                        cb.onError(null);
                    } catch (Exception e1) {
                        LogUtils.logException(e1);
                    }
                }
            }
            LogUtils.logException(contactManager.tag, e);
        }
    }

    @Override
    public void onError(int errCode, Packet errPacket) {
        ContactManager.BlackListReadCallback cb = (ContactManager.BlackListReadCallback) extraDataArray[0];

        if (cb != null) {
            boolean loadLocal = (boolean) extraDataArray[2];
            // Error replies use the same fallback as an exception in onSuccess, but pass a
            // readable message built from the error code.
            if (loadLocal) {
                try {
                    contactManager.getBlackListLocal(cb);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    cb.onError(ContactUtils.getErrorMessage(errCode));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    @Override
    public void onException(Throwable throwable, boolean networkError) {
        ContactManager.BlackListReadCallback cb = (ContactManager.BlackListReadCallback) extraDataArray[0];

        if (cb != null) {
            boolean loadLocal = (boolean) extraDataArray[2];
            if (loadLocal) {
                try {
                    contactManager.getBlackListLocal(cb);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    cb.onError(ContactUtils.getRequestErrorMessage(throwable, networkError));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }
}
