/*
 * Completes adding a blocked contact once its details are loaded by id. A loaded contact is posted
 * to the black list, while a load error triggers a fresh black list fetch from the server for the
 * owner.
 */
package com.im.contact;

import com.im.contact.model.ContactBean;

import java.util.Collections;

class ContactLookupCallback extends ContactManager.ContactLoadCallback<Object> {
    final ContactLookupRequest request;

    ContactLookupCallback(ContactLookupRequest request) {
        this.request = request;
    }

    @Override
    public void onLoaded(ContactBean contact, Object inData) {
        if (contact == null) return;

        request.contactManager.postAddToBlackList(request.userId, Collections.singletonList(contact));
    }

    @Override
    public void onError(String message) {
        request.contactManager.loadBlackListFromServer(request.contactManager.ownerUserId, null, false, false, null);
    }
}
