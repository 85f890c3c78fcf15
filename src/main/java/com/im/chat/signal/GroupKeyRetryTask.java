/*
 * A group-info callback that retries a dialog key update for an encryption event. Anonymous groups
 * get the sender set to the group's self uid with device 1 and key version 1. When no identity key
 * pair exists for that address, anonymous identities are bound first, and GroupKeyRetryCallback
 * issues the request on success. Non-anonymous groups, and anonymous ones that already have an
 * identity, request the update directly. Group-info failures are dropped.
 */
package com.im.chat.signal;

import com.im.chat.group.model.IMTeam;
import com.im.chat.signal.core.SignalProtocolStoreImpl;
import com.im.chat.signal.core.SignalStore;
import com.im.contact.GroupManager;

class GroupKeyRetryTask extends GroupManager.GroupInfoCallback {
    final SignalManager.DialogSession dialogSession;
    final SignalEvents.EncryptEvent event;
    final long groupId;
    final SignalManager manager;

    GroupKeyRetryTask(SignalManager signalManager, SignalEvents.EncryptEvent encryptEvent, SignalManager.DialogSession session, long groupId) {
        this.manager = signalManager;
        this.event = encryptEvent;
        this.dialogSession = session;
        this.groupId = groupId;
    }

    @Override
    public void onGroupInfoGetError(String error) {
    }

    @Override
    public void onGroupInfoGetSuccess(IMTeam team, Object extra) {
        if (team.isAnonymous()) {
            // The sender fields must be set before the address lookup below, which reads them.
            this.event.setSenderInfo(team.getSelfUid(), 1L, 1L);
            // Without an identity for the anonymous sender, bind one first and retry afterwards
            if (SignalProtocolStoreImpl.getInstance(this.manager.userInfo.getUserId()).getIdentityKeyPair(SignalStore.getInstance(this.manager.userInfo.getUserId()).getAddress(this.event.senderUid, this.event.senderDeviceId, this.event.senderKeyVer)) == null) {
                AnonymousKeyManager.bindAnonymousIdentities(this.manager.userInfo.getUserId(), Long.parseLong(this.event.sessionId), team.getSelfUid(), new GroupKeyRetryCallback(this));
                return;
            }
        }
        this.manager.requestDialogKeyUpdate(this.dialogSession, this.groupId, this.event);
    }
}
