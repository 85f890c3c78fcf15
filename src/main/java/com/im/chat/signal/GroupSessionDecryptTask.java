/*
 * A group-info callback that continues encrypting an event for a dialog once the group type is
 * known. Non-anonymous groups go straight to encryptWithBundles. Anonymous groups first get the
 * sender set to the group's self uid with device 1 and key version 1. If no identity key pair
 * exists for that address, anonymous identities are bound, and GroupSessionDecryptCallback resumes
 * encryptWithBundles on success. Group-info failures end the flow without any callback.
 */
package com.im.chat.signal;

import com.im.chat.group.model.IMTeam;
import com.im.chat.signal.core.SignalProtocolStoreImpl;
import com.im.chat.signal.core.SignalStore;
import com.im.contact.GroupManager;

import java.util.List;

import org.whispersystems.libsignal.util.Pair;

class GroupSessionDecryptTask extends GroupManager.GroupInfoCallback {
    final SignalManager manager;
    final String dialogId;
    final SignalEvents.EncryptEvent event;
    final List devices;
    /**
     * Every path casts and unboxes its first element as a Long, so it must hold a non-null Long.
     */
    final Pair idPair;
    final SignalEvents.MessageContext context;

    GroupSessionDecryptTask(SignalManager signalManager, SignalEvents.EncryptEvent encryptEvent, String dialogId, Pair pair, List list,
                            SignalEvents.MessageContext messageContext) {
        this.manager = signalManager;
        this.event = encryptEvent;
        this.dialogId = dialogId;
        this.idPair = pair;
        this.devices = list;
        this.context = messageContext;
    }

    @Override
    public void onGroupInfoGetError(String error) {
    }

    @Override
    public void onGroupInfoGetSuccess(IMTeam team, Object extra) {
        if (!team.isAnonymous()) {
            this.manager.encryptWithBundles(this.event, this.dialogId, ((Long) this.idPair.first()).longValue(),
                    this.devices, this.context);
            return;
        }
        // Set before the identity lookup, which builds the address from these sender fields.
        this.event.setSenderInfo(team.getSelfUid(), 1L, 1L);
        // Without an identity for the anonymous sender, bind one first and retry afterwards
        if (SignalProtocolStoreImpl.getInstance(this.manager.userInfo.getUserId())
                .getIdentityKeyPair(SignalStore.getInstance(this.manager.userInfo.getUserId())
                        .getAddress(this.event.senderUid, this.event.senderDeviceId,
                                this.event.senderKeyVer)) == null) {
            // Parsing the event's session id throws NumberFormatException if it isn't numeric.
            AnonymousKeyManager.bindAnonymousIdentities(this.manager.userInfo.getUserId(), Long.parseLong(this.event.sessionId),
                    team.getSelfUid(), new GroupSessionDecryptCallback(this));
            return;
        }
        this.manager.encryptWithBundles(this.event, this.dialogId,
                ((Long)this.idPair.first()).longValue(), this.devices, this.context);
    }
}
