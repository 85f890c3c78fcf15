/*
 * Finishes the dialog-key fetch begun by DialogKeyFetchCallback. From the fetched user key
 * bundles, it builds device messages carrying the serialized ContentKeyPatch. These are reported
 * in a DeviceMessageBundle with the newest key's version and iteration and the start message id. A
 * fetch error passes through with its code. Any exception while building the messages is reported
 * as code 204.
 */
package com.im.chat.signal;

import im.DeviceMessage;
import im.user.GetKeyBundleResp;

import java.util.List;

class SignalKeyBundleCallback implements Callback2<GetKeyBundleResp> {
    final int keyIter;
    final DeviceMessage.ContentKeyPatch patch;
    final DialogKeyFetchCallback parent;
    final long minMessageId;
    final int keyVer;

    SignalKeyBundleCallback(DialogKeyFetchCallback dialogKeyFetchCallback, DeviceMessage.ContentKeyPatch patch, int keyVer, int keyIter, long minMessageId) {
        this.parent = dialogKeyFetchCallback;
        this.patch = patch;
        this.keyVer = keyVer;
        this.keyIter = keyIter;
        this.minMessageId = minMessageId;
    }

    @Override
    public void onError(int code) {
        this.parent.callback.onError(code);
    }

    @Override
    public void onSuccess(GetKeyBundleResp getKeyBundleResp) {
        try {
            // For another user, device 1 and identity key version 1 are used
            List<DeviceMessage> createKeyPatchMessages = SignalKeyHelper.createKeyPatchMessages(this.parent.manager.userInfo.getUserId(), this.parent.targetUserId != this.parent.manager.userInfo.getUserId() ? this.parent.targetUserId : this.parent.manager.userInfo.getUserId(), this.parent.targetUserId != this.parent.manager.userInfo.getUserId() ? 1L : this.parent.manager.userInfo.getDevice(), this.parent.targetUserId != this.parent.manager.userInfo.getUserId() ? 1L : this.parent.manager.userInfo.getIv(), getKeyBundleResp.getUserBundlesList(), this.patch.toByteArray());
            this.parent.callback.onSuccess(new SignalManager.DeviceMessageBundle(this.parent.dialogId, this.keyVer, this.keyIter, this.minMessageId, createKeyPatchMessages));
        } catch (Exception e) {
            this.parent.callback.onError(204);
        }
    }
}
