/*
 * Background task that gathers the current user's identity and key material into a PrepareLinkData
 * message. It hands that message and the QR content to PrepareLinkHelper.buildEncryptedLink, whose
 * result comes back through PrepareLinkReqCallback into this task's callback. Constructor inputs
 * are fixed, while account, device, server time and key state are read from CurrentUser when run
 * executes, not when the task is created.
 */
package com.im.user;

import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.qrcode.ParseQrcodeResultActivity;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import app.crypto.RegisteredIdentity;

import im.DialogKey;
import im.ReservedKeyBundles;
import im.SecureKey;
import im.account.PrepareLinkData;

import java.util.List;

class PrepareLinkRequestTask extends TaskRunner.ThreadTask{
    final String linkCode;
    final int mode;
    final boolean byFile;
    final ParseQrcodeResultActivity.QRCodeContent content;
    /**
     * Raw callback type; it ends up receiving either an error code or the built PrepareLinkReq.
     */
    final CallbackUtils.CodeResultCallback callback;
    /**
     * Read only by PrepareLinkReqCallback, which adds password only when this is true.
     */
    final boolean hasPassword;
    final String password;

    PrepareLinkRequestTask(String linkCode, int mode, boolean byFile, ParseQrcodeResultActivity.QRCodeContent content, boolean hasPassword, String password,
                        CallbackUtils.CodeResultCallback callback) {
        this.linkCode = linkCode;
        this.mode = mode;
        this.byFile =  byFile;
        this.content = content;
        this.hasPassword = hasPassword;
        this.password =password;
        this.callback = callback;
    }
    @Override
    public void run() {
        LogUtils.debug(PrepareLinkHelper.TAG, "getPrepareLinkReq :"+ CurrentUser.getUserAccount()+" phone:"+
                UserAccountManager2.getInstance().getPhone2());
        // The paper-key session supplies both the serialized identity key pair and the
        // registration id sent below.
        RegisteredIdentity identity =
                SignalManager.getInstance(CurrentUser.getUserId()).getPaperKeySession();
        // The (int) casts keep only the low 32 bits of the sid and user id. The phone field joins
        // account and phone with an underscore, e.g. "acc" and "123" give "acc_123"; offset is the
        // TCP client's server time.
        PrepareLinkData.Builder deviceDetails =
                PrepareLinkData.newBuilder().setIkeyPair(
                                ByteString.copyFrom(identity.identityKeyPair.serialize()))
                        .setIkeyVer(identity.registrationId)
                        .setInviterDeviceId((int)CurrentUser.getUserSid())
                        .setLinkCode(this.linkCode)
                        .setOffset(
                                TcpClient.getInstance(CurrentUser.getUserId()).getServerTime())
                        .setUserId((int)CurrentUser.getUserId())
                        .setPhone(CurrentUser.getUserAccount() + "_" + UserAccountManager2.getInstance().getPhone2());
        // Email is sent only when a login email is present; an empty or null one leaves the field
        // unset.
        if (!TextUtils.isEmpty(UserAccountManager2.getInstance().getLoginEmail2())) {
            deviceDetails.setEmail(UserAccountManager2.getInstance().getLoginEmail2());
        }

        // Mode 5 sends only the self dialog keys; every other mode sends the user's dialog keys
        // plus the reserved key bundles and the secure key list.
        if (mode == 5) {
            List<DialogKey> selfDialogKeys =
                    SignalManager.getInstance(CurrentUser.getUserId())
                            .getSelfDialogKeys();
            deviceDetails.addAllDialogKeys(selfDialogKeys);
        }
        else {
            List<DialogKey> dialogKeys =
                    UserSessionHelper.getDialogKeys(CurrentUser.getUserId());
            ReservedKeyBundles reservedKeyBundles =
                    SignalManager.getInstance(CurrentUser.getUserId()).getReservedKeyBundles();
            List<SecureKey> secureKeys =
                    SignalManager.getInstance(CurrentUser.getUserId()).getSecureKeyList();
            deviceDetails.addAllDialogKeys(dialogKeys)
                    .setReservedKeyBundles(reservedKeyBundles).addAllSecureKeys(secureKeys);
        }
        // Passing this task to the callback gives it byFile, content, password and the final
        // callback.
        PrepareLinkHelper.buildEncryptedLink(byFile, deviceDetails.build(),
                content, new PrepareLinkReqCallback(this));
    }
}
