/*
 * Resumes a GroupKeyRetryTask after anonymous identities are bound: on success it re-requests the
 * dialog key update, and errors are ignored.
 */
package com.im.chat.signal;

class GroupKeyRetryCallback implements Callback2 {
    final GroupKeyRetryTask parent;

    GroupKeyRetryCallback(GroupKeyRetryTask parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onSuccess(Object result) {
        this.parent.manager.requestDialogKeyUpdate(this.parent.dialogSession, this.parent.groupId, this.parent.event);
    }
}
