/*
 * Loads a contact for LastSeenManager.requestLastSeen in two stages. run reads the contact from
 * the local database through ContactManager. onResult passes a found contact to the owner's
 * onContactLoaded, or starts a callback-based load whose ContactFetchCallback reports back the
 * same way.
 */
package com.im.contact;

import com.zenlenix.utils.TaskRunner;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

class ContactLoadTask extends TaskRunner.TaskCallback {

    final LastSeenManager owner;
    final int uid;

    ContactLoadTask(LastSeenManager auditor, Object obj, int loadId) {
        super(obj);
        this.owner = auditor;
        this.uid = loadId;
    }

    @Override
    public void onInterrupted(Object result) { }

    @Override
    public Object run(Object arg) {
        return ContactManager.getInstance(owner.accountId).getContactWithDbRead(uid);
    }

    @Override
    public void onResult(Object result) {
        // Results for an account that is no longer accessible are dropped before the owner is
        // touched.
        if (!CurrentUser.isUserAccessible(owner.accountId)) {
            return;
        }
        if (result != null) {
            ContactBean bean = (ContactBean) result;
            owner.onContactLoaded(uid, bean);
            return;
        }
        ContactManager.getInstance(owner.accountId).loadContactWithCallback(
                owner.accountId,
                uid,
                null,
                false,
                new ContactFetchCallback(this));
    }

}
