/*
 * Receives the locally stored black list and asks the contact manager to delete every listed
 * contact id from it for the request's user. Read errors are ignored.
 */
package com.im.contact;

import com.im.contact.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

class BlackListLoadCallback extends ContactManager.BlackListReadCallback {
    final BlockedListRequest request;

    BlackListLoadCallback(BlockedListRequest request) {
        this.request = request;
    }

    @Override
    public void onError(String errMsg) {
    }

    @Override
    public void onResult(List<ContactBean> results, Object outInput) {
        // A null or empty list posts nothing.
        if (results != null && results.size() > 0) {
            List<Long> contactIds = new ArrayList<>();
            for (ContactBean contact : results) {
                contactIds.add(contact.getContactIdL());
            }
            request.contactManager.postDeleteFromBlackListIds(request.userId, contactIds);
        }
    }
}
