/*
 * Turns the encrypted link payload built for a PrepareLinkRequestTask into a PrepareLinkReq for
 * that task's callback. It carries the QR content's uuid as the link token, the cipher bytes and
 * the by-file flag. Error codes pass through to the same callback unchanged.
 */
package com.im.user;

import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.google.protobuf.ByteString;

import im.account.PrepareLinkReq;

class PrepareLinkReqCallback implements CallbackUtils.CodeResultCallback<byte[]> {
    final PrepareLinkRequestTask task;

    PrepareLinkReqCallback(PrepareLinkRequestTask task) {
        this.task = task;
    }

    @Override
    public void onError(int error) {
        task.callback.onError(error);
    }

    @Override
    public void onResult(byte[] cipher) {
        PrepareLinkReq.Builder req =
                PrepareLinkReq.newBuilder().setLinkToken(task.content.getUuid())
                        .setCipher(ByteString.copyFrom(cipher))
                        .setByFile(task.byFile);
        // The password is sent only when the task says one is used and it is non-empty; otherwise
        // the field is left unset.
        if (task.hasPassword && !TextUtils.isEmpty(task.password)) {
            req.setPassword(task.password);
        }

        task.callback.onResult(req.build());
    }

}
