/*
 * Resumes a GroupSessionDecryptTask once anonymous identities are bound: on success it calls
 * encryptWithBundles with the task's stored arguments, and errors are ignored.
 */
package com.im.chat.signal;

class GroupSessionDecryptCallback implements Callback2 {
    final GroupSessionDecryptTask parent;

    GroupSessionDecryptCallback(GroupSessionDecryptTask groupSessionDecryptTask) {
        this.parent = groupSessionDecryptTask;
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onSuccess(Object result) {
        this.parent.manager.encryptWithBundles(this.parent.event, this.parent.dialogId, ((Long) this.parent.idPair.first()).longValue(), this.parent.devices, this.parent.context);
    }
}
