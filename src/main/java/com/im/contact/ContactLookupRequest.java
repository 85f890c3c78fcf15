/*
 * Handles the server's acknowledgement for a single contact whose id sits in extraDataArray[1]. On
 * success it notifies the finish callback and marks that contact as recent for the owner. It then
 * adds the contact to the local black list, first loading the contact's details through
 * ContactLookupCallback when the manager does not hold it.
 */
package com.im.contact;

import com.zenlenix.utils.LogUtils;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactUtils;

import java.util.Collections;

class ContactLookupRequest extends TcpReqObserver<Object> {
    final ContactManager contactManager;
    final long userId;

    ContactLookupRequest(ContactManager contactManager, boolean autoRetry, Object[] extraDataArray, long userId) {
        super(autoRetry, extraDataArray);
        this.contactManager = contactManager;
        this.userId = userId;
    }

    @Override
    public Object parseFromPB(Packet respPacket) {
        // The reply body is never read, so onSuccess receives null and relies only on the extra
        // data.
        return null;
    }

    @Override
    public void onSuccess(Object resp) {
        // The caller is told of success before the local black list is updated.
        ContactManager.FinishCallback cb = (ContactManager.FinishCallback) extraDataArray[0];
        if (cb != null) {
            try {
                cb.onSuccess();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // Slot 1 must hold a Long, because the cast unboxes it to long.
        long contactId = (long) extraDataArray[1];

        ContactUtils.updateRecentContact(contactManager.ownerUserId, contactId);

        ContactBean contact = contactManager.getContactByUserId(contactId);
        if (contact == null) {
            contactManager.loadContactById(userId, contactId, null, false, true, new ContactLookupCallback(this));
        } else {
            contactManager.postAddToBlackList(userId, Collections.singletonList(contact));
        }
    }

    @Override
    public void onError(int errCode, Packet errPacket) {
        ContactManager.FinishCallback cb = (ContactManager.FinishCallback) extraDataArray[0];
        if (cb != null) {
            cb.onError(ContactUtils.getErrorMessage(errCode));
        }
    }

    @Override
    public void onException(Throwable throwable, boolean networkError) {
        ContactManager.FinishCallback cb = (ContactManager.FinishCallback) extraDataArray[0];
        if (cb != null) {
            cb.onError(ContactUtils.getRequestErrorMessage(throwable, networkError));
        }
    }
}
