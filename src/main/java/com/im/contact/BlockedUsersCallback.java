/*
 * Finishes the blocked-list load once the blocked user ids have been resolved to contacts. It
 * flags each contact as blocked, hands an id-to-contact map to the contact manager, then forwards
 * the list to the caller callback kept in the request's extraDataArray[0].
 */
package com.im.contact;

import com.zenlenix.utils.LogUtils;
import com.im.contact.model.ContactBean;

import java.util.HashMap;
import java.util.List;

class BlockedUsersCallback implements ContactManager.ContactBatchCallback {
    final BlockedListRequest request;

    BlockedUsersCallback(BlockedListRequest request) {
        this.request = request;
    }

    @Override
    public void onResult(List<ContactBean> resultList, Object inData) {
        // Stays null when no contacts were resolved, so postOnlineBlackListLoaded receives null
        // rather than an empty map. Slot 4 of the extra data supplies its Long argument.
        HashMap<Long, ContactBean> blackIdContacts = null;
        if (resultList != null && resultList.size() > 0) {
            for (ContactBean contact : resultList) {
                contact.setInBlackList(true);
                if (blackIdContacts == null) blackIdContacts = new HashMap<>();
                blackIdContacts.put(contact.getContactIdL(), contact);
            }
        }
        request.contactManager.postOnlineBlackListLoaded((Long) request.extraDataArray[4], blackIdContacts);

        ContactManager.BlackListReadCallback cb = (ContactManager.BlackListReadCallback) request.extraDataArray[0];
        if (cb != null) {
            try {
                cb.onResult(resultList, inData);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void onComplete(Object extraData) {
        ContactNotifier.onContactRemoved(this, extraData);
    }

    @Override
    public void onError(String msg, Object inData) {
        ContactManager.BlackListReadCallback cb = (ContactManager.BlackListReadCallback) request.extraDataArray[0];

        // The slot 2 cast is only reached when a callback exists. On failure the code falls back
        // to the local black list when slot 2 is true; otherwise the caller gets a null result
        // rather than an error.
        boolean loadLocal = cb != null && (boolean) request.extraDataArray[2];
        if (loadLocal) {
            request.contactManager.getBlackListLocal(cb);
        } else if (cb != null) {
            try {
                cb.onResult(null, request.extraDataArray[1]);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void onCanceled() {
        ContactNotifier.onContactUpdated(this);
    }
}
