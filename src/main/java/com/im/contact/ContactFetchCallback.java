/*
 * Hands a contact loaded by ContactManager to the owning task's LastSeenManager through
 * onContactLoaded with the task's uid; load errors are ignored.
 */
package com.im.contact;

import com.im.contact.model.ContactBean;

class ContactFetchCallback extends ContactManager.ContactLoadCallback<Object> {

    final ContactLoadTask task;

    ContactFetchCallback(ContactLoadTask task) {
        this.task = task;
    }

    @Override
    public void onLoaded(ContactBean bean, Object extraData) {
        task.owner.onContactLoaded(task.uid, bean);
    }

    @Override
    public void onError(String errmsg) { }

}
